/*
 * Hosts a Python code editor. onCreate fills the editor from an incoming content URI, the autosave
 * copy or a built-in sample, then starts a one-second autosave loop. It also starts Python and
 * TextMate highlighting on background threads. Code runs in one of two ways: in full-screen mode
 * runCode passes it to OutputActivity; otherwise it calls the runner module's run_code on a worker
 * thread and writes the result to the output panel. onActivityResult takes request 1001 as a file
 * picked in FileListActivity and request 1002 as an output log synced back from OutputActivity.
 * Text size, theme and full-screen mode are stored in the "AppSettings" preferences and applied
 * again in onResume.
 */
package com.torravo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.chaquo.python.Python
import com.chaquo.python.android.AndroidPlatform
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.navigation.NavigationView

import io.github.rosemoe.sora.event.ClickEvent
import io.github.rosemoe.sora.langs.textmate.TextMateColorScheme
import io.github.rosemoe.sora.langs.textmate.TextMateLanguage
import io.github.rosemoe.sora.langs.textmate.registry.FileProviderRegistry
import io.github.rosemoe.sora.langs.textmate.registry.GrammarRegistry
import io.github.rosemoe.sora.langs.textmate.registry.ThemeRegistry
import io.github.rosemoe.sora.langs.textmate.registry.model.ThemeModel
import io.github.rosemoe.sora.langs.textmate.registry.provider.AssetsFileResolver
import io.github.rosemoe.sora.widget.CodeEditor

import java.io.File

import kotlin.math.abs

import org.eclipse.tm4e.core.registry.IThemeSource

class MainActivity : AppCompatActivity() {

    private lateinit var editor: CodeEditor
    private lateinit var tvPath: TextView
    private lateinit var tvOutput: TextView
    /**
     * Private copy in filesDir that the autosave loop overwrites every second and that onCreate
     * reads back when no URI supplies the text.
     */
    private lateinit var autoSaveFile: File
    private lateinit var outputPanel: LinearLayout
    private lateinit var tvSaveTime: TextView
    /**
     * Name of the theme file under the textmate/ assets that was last applied; onResume compares
     * the saved preference against it so an unchanged theme is not reloaded.
     */
    private var currentThemeFile = "2026-light.json"
    /**
     * Mirrors the preference read in onResume; runCode uses it to choose between OutputActivity
     * and printing into tvOutput.
     */
    private var isFullScreenMode = false
    /**
     * Path shown above the output; it stays null until a file is opened or saved, and runCode then
     * falls back to filesDir plus currentFileName.
     */
    private var currentRealPath: String? = null

    /**
     * Used only to build runCode's fallback path; opening, picking or saving a file replaces it
     * with that file's name.
     */
    private var currentFileName = "autosave.py"
    /**
     * Bound to the main looper, so the autosave runnable runs on the UI thread and can read the
     * editor text directly.
     */
    private val autoSaveHandler = Handler(Looper.getMainLooper())
    @Volatile private var isRunning = false

    // 默认示例代码：在下载目录生成一个测试文本文件
    private val defaultCode = """import os
target_dir = "/storage/emulated/0/Download/我爱Python"
if not os.path.exists(target_dir): os.makedirs(target_dir)
file_path = os.path.join(target_dir, "测试笔记.txt")
with open(file_path, "w", encoding="utf-8") as f:
    f.write("Hello TXT!")
print("文件生成成功: " + file_path)"""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // 启动时申请存储权限
        checkAndRequestStoragePermission()

        // Creates the same folder that performSaveAs writes to on older versions and that the
        // shown paths point into; a failed mkdirs only returns false, and the catch logs anything
        // thrown.
        try {
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val appFolder = File(downloadsDir, "我爱Python")
            if (!appFolder.exists()) {
                appFolder.mkdirs()
            }
        } catch (e: Exception) {
            Log.e("DirCreate", "创建文件夹失败", e)
        }

        // 1. 侧滑菜单
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        toolbar.setNavigationOnClickListener { drawerLayout.openDrawer(navigationView) }
        // The listener returns true for every item, so the selection is always consumed, and the
        // drawer closes even for ids that are not listed.
        navigationView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.nav_scale -> showScaleDialog()
                R.id.nav_save -> saveCodeAsPy()
                R.id.nav_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            }
            drawerLayout.closeDrawer(navigationView)
            true
        }
        // 2. 绑定控件
        editor = findViewById(R.id.editor)
        // Word wrap is turned off here and again in loadAndApplyTheme, because that method
        // reapplies editor settings after each theme load.
        editor.isWordwrap = false
        tvPath = findViewById(R.id.tvPath)
        tvOutput = findViewById(R.id.tvOutput)
        tvSaveTime = findViewById(R.id.tvSaveTime)
        outputPanel = findViewById(R.id.outputPanel)
        autoSaveFile = File(filesDir, "autosave.py")

        // 3. 读代码
        var isUserFile = false
        // A recreated screen (after a rotation) keeps its edits from the autosave copy.
        if (savedInstanceState == null) intent.data?.let { uri ->
            try {
                // The name comes from OpenableColumns.DISPLAY_NAME first, then from the URI path,
                // and otherwise stays as this placeholder.
                var originalName = "未知文件.py"
                contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (nameIndex != -1 && cursor.moveToFirst()) {
                        originalName = cursor.getString(nameIndex)?.takeIf { it.isNotEmpty() } ?: "未知文件.py"
                    }
                }
                // Path fallback example: a URI path ending in "/scripts/a.py" gives "a.py", which
                // is accepted because it contains a dot and is shorter than 50 characters; a last
                // segment with no dot keeps the placeholder.
                if ((originalName == "未知文件.py" || originalName.isEmpty()) && uri.path != null && uri.path!!.contains("/")) {
                    val fromPath = uri.path!!.substringAfterLast("/")
                    if (fromPath.contains(".") && fromPath.length < 50) {
                        originalName = fromPath
                    }
                }
                // Editor text and path state change only inside this block; a null stream or a
                // read error leaves isUserFile false, so the autosave or sample text loads below.
                // readText decodes the stream as UTF-8.
                contentResolver.openInputStream(uri)?.use { stream ->
                    val codeText = stream.bufferedReader().readText()
                    editor.setText(codeText)
                    currentFileName = originalName
                    // The displayed path is built from the app folder and the display name, not
                    // from the URI, so runCode later reports this path for the opened content.
                    currentRealPath = "/storage/emulated/0/Download/我爱Python/$originalName"
                    tvPath.text = currentRealPath
                    tvOutput.text = ""
                    isUserFile = true
                    Toast.makeText(this, "已打开: $originalName", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this, "读取失败: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
        // With no readable URI, the autosave copy wins over the sample, so the last edits survive
        // a restart.
        if (!isUserFile) {
            if (autoSaveFile.exists()) editor.setText(autoSaveFile.readText())
            else editor.setText(defaultCode)
        }

        // 启动自动保存循环
        startAutoSaveLoop()

        // Clears only the output text; tvPath keeps the last run or file path.
        findViewById<TextView>(R.id.btnClear).setOnClickListener {
            tvOutput.text = ""
        }
        // Packs the path and output as "path|||output" for OutputActivity. For example,
        // "/x/a.py|||hello" comes back through request 1002, and onActivityResult keeps only
        // "hello".
        tvOutput.setOnClickListener {
            val path = tvPath.text.toString()
            val output = tvOutput.text.toString()
            val intent = Intent(this, OutputActivity::class.java)
            intent.putExtra("output_text", if (path.isNotEmpty()) "$path|||$output" else output)
            startActivityForResult(intent, 1002)
        }

        // 5. 后台线程初始化语法高亮
        Thread { initTextMate() }.start()

        // 后台启动 Python 环境
        Thread {
            // Python can be started only once per process, so a recreated activity finds it
            // already running and skips the start.
            if (!Python.isStarted()) {
                Python.start(AndroidPlatform(applicationContext))
            }
            // Imports requests once so a later run does not pay the import cost; a failure is
            // ignored and the ready message is still shown.
            try { Python.getInstance().getModule("requests") } catch (e: Exception) {}
            runOnUiThread { tvOutput.append("Python 环境已就绪\n") }
        }.start()
    }

    /**
     * Also runs right after onCreate, so text size and full-screen mode from the preferences are
     * applied on the first start as well as after returning from SettingsActivity.
     */
    override fun onResume() {
        super.onResume()
        val prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        val savedSize = prefs.getFloat("editor_text_size", 14f)
        editor.setTextSize(savedSize)
        isFullScreenMode = prefs.getBoolean("isFullScreenMode", false)
        outputPanel.visibility = if (isFullScreenMode) View.GONE else View.VISIBLE

        val savedTheme = prefs.getString("currentTheme", "2026-light.json") ?: "2026-light.json"
        // 主题有变化时才重新加载
        if (savedTheme != currentThemeFile) {
            loadAndApplyTheme(savedTheme, isInit = false)
        }
    }

    /**
     * Returns true only if storage access is already granted. On Android R and later it opens the
     * all-files access settings page, falling back to the general page if the package-specific
     * intent throws, and returns false. Below R it requests WRITE_EXTERNAL_STORAGE with request
     * code 100. onCreate ignores the result.
     */
    private fun checkAndRequestStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) return true
            try {
                val intent = Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
                Toast.makeText(this, "请开启“允许管理所有文件”权限", Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                startActivity(Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
            }
            return false
        } else {
            val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(permission), 100)
                return false
            }
        }
        return true
    }

    /**
     * Request 1001 changes state only when the file_content extra is present; the file name and
     * path are each applied only if they are sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val codeText = data?.getStringExtra("file_content")
            val fileName = data?.getStringExtra("file_name")
            val filePath = data?.getStringExtra("file_path")
            codeText?.let {
                editor.setText(it)
                fileName?.let { name -> currentFileName = name }
                filePath?.let { path ->
                    currentRealPath = path
                    tvPath.text = path
                }
                tvOutput.text = ""
                Toast.makeText(this, "已加载: $fileName", Toast.LENGTH_SHORT).show()
            }
        }
        // Only the log after the first "|||" is restored; the path prefix is dropped and tvPath
        // keeps its current text.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            val syncLog = data?.getStringExtra("sync_output")
            syncLog?.let {
                if (it.contains("|||")) {
                    val parts = it.split("|||", limit = 2)
                    tvOutput.text = parts[1]
                } else {
                    tvOutput.text = it
                }
            }
        }
    }

    /**
     * Writes on the main looper every 1000 ms and reschedules itself until the screen is
     * destroyed. A failed write leaves the last saved time as it is.
     */
    private fun startAutoSaveLoop() {
        // Each pass writes the whole editor text, and the reschedule below happens whether or not
        // the write succeeded, so one failure does not stop later saves.
        val task = object : Runnable {
            override fun run() {
                val saved = try { autoSaveFile.writeText(editor.text.toString()); true } catch (e: Exception) { false }
                val currentTime = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date())
                // The handler already runs on the main looper, so runOnUiThread updates the label
                // at once.
                if (saved) runOnUiThread {
                    tvSaveTime.text = "已保存: $currentTime"
                    tvSaveTime.setTextColor(Color.parseColor("#00FF00"))
                    tvSaveTime.visibility = View.VISIBLE
                }
                autoSaveHandler.postDelayed(this, 1000)
            }
        }
        autoSaveHandler.post(task)
    }

    override fun onDestroy() {
        // Removing every callback and message stops the self-posting runnable; without this it
        // would keep writing the editor text after the activity is gone.
        autoSaveHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Both action items use their TextView action views as buttons with their own click listeners;
     * onOptionsItemSelected handles the same two ids when an item is selected as a plain menu
     * item.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        val greenColor = Color.parseColor("#00FF00")
        menu?.findItem(R.id.action_run)?.actionView?.let { if (it is TextView) { it.text = "运行"; it.setTextColor(greenColor); it.setOnClickListener { runCode() } } }
        menu?.findItem(R.id.action_files)?.actionView?.let { if (it is TextView) { it.text = "文件"; it.setTextColor(greenColor); it.setOnClickListener { startActivityForResult(Intent(this, FileListActivity::class.java), 1001) } } }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_run) { runCode(); return true }
        if (item.itemId == R.id.action_files) { startActivityForResult(Intent(this, FileListActivity::class.java), 1001); return true }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Lets the user choose one of seven preset sizes. Each change is applied to the editor and the
     * preview at once, OK stores it in the preferences, and Cancel puts the editor back to the
     * size it had when the dialog opened.
     */
    private fun showScaleDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_font_size, null)
        val tvPreview = view.findViewById<TextView>(R.id.tvPreview)
        val sliderLayout = view.findViewById<android.widget.FrameLayout>(R.id.sliderLayout)
        val labels = arrayOf(
            view.findViewById<TextView>(R.id.tvLabel0), view.findViewById<TextView>(R.id.tvLabel1),
            view.findViewById<TextView>(R.id.tvLabel2), view.findViewById<TextView>(R.id.tvLabel3),
            view.findViewById<TextView>(R.id.tvLabel4), view.findViewById<TextView>(R.id.tvLabel5),
            view.findViewById<TextView>(R.id.tvLabel6)
        )
        val dots = arrayOf(
            view.findViewById<View>(R.id.dot0), view.findViewById<View>(R.id.dot1),
            view.findViewById<View>(R.id.dot2), view.findViewById<View>(R.id.dot3),
            view.findViewById<View>(R.id.dot4), view.findViewById<View>(R.id.dot5),
            view.findViewById<View>(R.id.dot6)
        )
        val sizeList = floatArrayOf(10f, 12f, 14f, 16f, 19f, 23f, 28f)
        val prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        val originalSize = prefs.getFloat("editor_text_size", 14f)
        // Finds the preset within 0.5 of the saved size; for example, 18.8 matches 19f at index 4.
        // A saved size near no preset starts at index 2, which is 14f.
        var initialIdx = 2
        for (i in sizeList.indices) {
            if (abs(sizeList[i] - originalSize) < 0.5f) { initialIdx = i; break }
        }
        // Starts at -1 so the first updateUI call is never skipped by the same-index check.
        var currentIdx = -1
        fun updateUI(idx: Int) {
            if (idx == currentIdx) return
            currentIdx = idx; val size = sizeList[idx]
            editor.setTextSize(size); tvPreview.textSize = size
            for (i in labels.indices) {
                labels[i].setTextColor(if (i == idx) Color.parseColor("#4CAF50") else Color.parseColor("#888888"))
            }
            for (i in dots.indices) {
                val params = dots[i].layoutParams
                // The selected dot is drawn green at 48 px and the others gray at 36 px; these
                // sizes are raw pixels, not dp.
                if (i == idx) { dots[i].setBackgroundResource(R.drawable.dot_green); params.width = 48; params.height = 48 }
                else { dots[i].setBackgroundResource(R.drawable.dot_gray); params.width = 36; params.height = 36 }
                if (params is android.widget.FrameLayout.LayoutParams) params.gravity = Gravity.CENTER
                dots[i].layoutParams = params
            }
        }
        updateUI(initialIdx)
        for (i in labels.indices) { labels[i].setOnClickListener { updateUI(i) } }
        sliderLayout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                val realStartX = sliderLayout.paddingLeft
                val realWidth = sliderLayout.width - sliderLayout.paddingLeft - sliderLayout.paddingRight
                if (realWidth > 0) {
                    // 按触点在滑条中的比例映射到 0..6 档
                    val rawIdx = Math.round(((event.x - realStartX) / realWidth).coerceIn(0f, 1f) * 6)
                    updateUI(rawIdx)
                }
                // Consuming ACTION_DOWN is what keeps the following ACTION_MOVE events coming to
                // this listener.
                true
            } else false
        }
        // currentIdx is already in range after the first updateUI call; the coerceIn keeps the
        // array index inside 0..6 anyway.
        AlertDialog.Builder(this).setView(view)
            .setPositiveButton("确定") { _, _ ->
                prefs.edit().putFloat("editor_text_size", sizeList[currentIdx.coerceIn(0,6)]).apply()
            }.setNegativeButton("取消") { _, _ -> editor.setTextSize(originalSize) }.show()
    }

    /**
     * Blank text is rejected before the dialog opens. The suggested name is "Code_" plus the
     * current epoch seconds, and ".py" is appended to a name that lacks it.
     */
    private fun saveCodeAsPy() {
        val codeText = editor.text.toString()
        if (codeText.isBlank()) { Toast.makeText(this, "代码为空，没法保存哦", Toast.LENGTH_SHORT).show(); return }
        val editText = EditText(this).apply {
            hint = "请输入文件名（不需要加 .py）"
            setText("Code_" + (System.currentTimeMillis() / 1000))
            setSingleLine()
            setPadding(50, 30, 50, 30)
        }
        AlertDialog.Builder(this).setTitle("另存为").setView(editText)
            .setPositiveButton("保存") { _, _ ->
                var fileName = editText.text.toString().trim()
                if (fileName.isEmpty()) { Toast.makeText(this, "文件名不能为空", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                if (!fileName.endsWith(".py")) fileName += ".py"
                performSaveAs(fileName, codeText); currentFileName = fileName
                currentRealPath = "/storage/emulated/0/Download/我爱Python/$fileName"
                tvPath.text = currentRealPath; tvOutput.text = ""
            }.setNegativeButton("取消", null).show()
    }

    /**
     * Below Android Q it writes the file directly into the app folder under Downloads. From Q on
     * it inserts a MediaStore Downloads entry with a Python MIME type and a relative path into the
     * same folder, then writes the bytes through the returned URI.
     */
    private fun performSaveAs(fileName: String, code: String) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val targetDir = File(downloadsDir, "我爱Python")
                if (!targetDir.exists()) targetDir.mkdirs()
                File(targetDir, fileName).writeText(code)
            } else {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "text/x-python")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/我爱Python")
                }
                val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                uri?.let { contentResolver.openOutputStream(it)?.use { outputStream -> outputStream.write(code.toByteArray()) } }
            }
            Toast.makeText(this, "保存成功：$fileName", Toast.LENGTH_LONG).show()
        } catch (e: Exception) { Toast.makeText(this, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show() }
    }

    /**
     * The assets resolver must be registered before loadAndApplyTheme, because tryGetInputStream
     * finds theme files through it. The grammars listed in languages.json supply the
     * "source.python" scope used when the language is created.
     */
    private fun initTextMate() {
        try {
            FileProviderRegistry.getInstance().addFileProvider(AssetsFileResolver(applicationContext.assets))
            GrammarRegistry.getInstance().loadGrammars("textmate/languages.json")
            val prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
            currentThemeFile = prefs.getString("currentTheme", "2026-light.json") ?: "2026-light.json"
            loadAndApplyTheme(currentThemeFile, isInit = true)
        } catch (e: Exception) { Log.e("ThemeDebug", "初始化失败", e) }
    }

    /**
     * If the theme file cannot be opened, nothing changes, and currentThemeFile keeps its old name
     * so a later onResume tries again. The theme is registered on the calling thread; the
     * language, colour scheme and editor flags are set on the UI thread, and currentThemeFile is
     * updated last.
     */
    private fun loadAndApplyTheme(themeName: String, isInit: Boolean = false) {
        try {
            val path = "textmate/$themeName"
            val registry = FileProviderRegistry.getInstance()
            val stream = registry.tryGetInputStream(path)
            if (stream != null) {
                val themeSource = IThemeSource.fromInputStream(stream, path, null)
                val themeModel = ThemeModel(themeSource)
                val themeRegistry = ThemeRegistry.getInstance()
                themeRegistry.loadTheme(themeModel)
                runOnUiThread {
                    val tmLanguage = TextMateLanguage.create("source.python", true)
                    editor.setEditorLanguage(MyPythonLanguage(tmLanguage))
                    editor.colorScheme = TextMateColorScheme.create(themeRegistry, themeModel)
                    // Current-line highlighting is turned off on every theme load; the click
                    // subscription below turns it back on after the next tap.
                    editor.isHighlightCurrentLine = false
                    editor.isWordwrap = false
                    // The click subscription is added only on the first load, so theme switches do
                    // not pile up duplicate listeners.
                    if (isInit) {
                        // 首次点击编辑器后才开启当前行高亮
                        editor.subscribeEvent(ClickEvent::class.java) { _, _ ->
                            if (!editor.isHighlightCurrentLine) editor.isHighlightCurrentLine = true
                        }
                    }
                    editor.invalidate(); currentThemeFile = themeName
                }
            }
        } catch (e: Exception) { Log.e("ThemeDebug", "加载出错", e) }
    }

    private fun runCode() {
        if (isRunning) {
            Toast.makeText(this, "上一段代码还在运行，请稍候…", Toast.LENGTH_SHORT).show()
            return
        }

        // If reading the editor text throws, the empty string falls into the blank check below.
        val code = try { editor.text.toString() } catch (e: Exception) { "" }
        if (code.isBlank()) { Toast.makeText(this, "还没有写代码哦", Toast.LENGTH_SHORT).show(); return }

        isRunning = true
        // Example: with no file opened or saved, the path is filesDir plus "autosave.py", the
        // initial currentFileName.
        val pathToRun = currentRealPath ?: File(filesDir, currentFileName).absolutePath
        val headerText = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date()) + "\n\n"

        // In full-screen mode OutputActivity receives the code and does the run, so the flag is
        // cleared as soon as that activity is started.
        if (isFullScreenMode) {
            val intent = Intent(this, OutputActivity::class.java)
            intent.putExtra("is_running", true)
            intent.putExtra("file_path", pathToRun)
            intent.putExtra("header", headerText)
            intent.putExtra("code", code)
            startActivityForResult(intent, 1002)
            isRunning = false
        } else {
            // 先刷新路径 -> 再显示时间 -> 最后拼接分割线
            tvPath.text = pathToRun
            tvOutput.text = ""
            tvOutput.append(headerText)
            tvOutput.append("----- 开始运行 -----\n")

            // 记住当前的长度，在它后面打"正在运行…"
            val baseLength = tvOutput.text.length
            tvOutput.append("正在运行…\n")

            Thread {
                val result = try {
                    // Any exception thrown by the runner call, such as an error raised by the
                    // Python code, is caught and printed as its stack trace instead of a result.
                    Python.getInstance().getModule("runner").callAttr("run_code", code).toString()
                } catch (e: Exception) {
                    "运行出错：\n" + e.stackTraceToString()
                }
                runOnUiThread {
                    val currentText = tvOutput.text.toString()

                    // 优先按长度截取抹除"正在运行…"，否则整体替换掉
                    if (currentText.length >= baseLength && currentText.substring(baseLength) == "正在运行…\n") {
                        tvOutput.setText(currentText.substring(0, baseLength))
                    } else {
                        tvOutput.setText(currentText.replace("正在运行…\n", ""))
                    }

                    tvOutput.append(result)
                    // A newline is added if the result lacks one, and the extra newline after it
                    // leaves a blank line before the next run's header.
                    if (!result.endsWith("\n")) tvOutput.append("\n")
                    tvOutput.append("\n")
                    // Cleared only after the result is on screen, so a run request that arrives
                    // before then is turned away with the toast.
                    isRunning = false
                }
            }.start()
        }
    }
}
