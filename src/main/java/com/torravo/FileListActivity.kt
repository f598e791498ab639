/*
 * Lists the app's .py, .txt, .csv and .xlsx files from private storage and from a folder under the
 * public Downloads directory, and opens a tapped file according to its extension. onCreate builds
 * allValidFiles once and sorts it newest first. Each tab passes a filtered view of that list to
 * updateList. A .txt file opens in a reader activity, and a spreadsheet opens a bottom sheet of
 * matching apps, nine per page, with dot indicators. Any other file has its text returned to the
 * caller as the activity result.
 */
package com.torravo

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import java.io.File

class FileListActivity : AppCompatActivity() {

    private lateinit var rvFiles: RecyclerView
    private lateinit var fileAdapter: FileAdapter
    /**
     * Filled only in onCreate and not changed afterwards; the tabs derive filtered copies from it,
     * and tab 0 passes this list itself.
     */
    private val allValidFiles = mutableListOf<File>()
    private lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_list)

        val toolbar: MaterialToolbar = findViewById(R.id.toolbar_files)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        rvFiles = findViewById(R.id.rvFiles)
        tabLayout = findViewById(R.id.tabLayout)
        rvFiles.layoutManager = LinearLayoutManager(this)

        // Extensions are compared after lowercase(), so "Data.CSV" qualifies; names starting with
        // a dot are skipped in both scans.
        val validExtensions = listOf("py", "txt", "csv", "xlsx")

        // listFiles() returns null when the directory cannot be listed, and the ?. call then skips
        // the loop, leaving the list empty.
        filesDir.listFiles()?.forEach { file ->
            if (file.isFile && !file.name.startsWith(".") && file.extension.lowercase() in validExtensions) {
                allValidFiles.add(file)
            }
        }

        // A file from this folder is added only when no private file has the same name, so private
        // storage wins a name clash; if the folder is missing, the list keeps only private files.
        val customScriptsDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "我爱Python")
        if (customScriptsDir.exists() && customScriptsDir.isDirectory) {
            customScriptsDir.listFiles()?.forEach { file ->
                if (file.isFile && !file.name.startsWith(".") && file.extension.lowercase() in validExtensions) {
                    if (allValidFiles.none { it.name == file.name }) allValidFiles.add(file)
                }
            }
        }

        // Newest first by modification time: files stamped 200 and 100 come out in the order 200,
        // 100.
        if (allValidFiles.size > 1) allValidFiles.sortByDescending { it.lastModified() }

        // The adapter starts empty and gets its rows from updateList at the end of onCreate.
        // Because of the extension filter above, the else branch receives only .py files.
        fileAdapter = FileAdapter(mutableListOf()) { selectedFile ->
            when (selectedFile.extension.lowercase()) {
                // CSV 和 Excel 都走同一个选择应用的弹窗
                "xlsx", "csv" -> {
                    showCustomOpenPanel(selectedFile)
                }
                "txt" -> {
                    val txtIntent = Intent(this, TxtReaderActivity::class.java).apply {
                        putExtra("file_path", selectedFile.absolutePath)
                        putExtra("file_name", selectedFile.name)
                    }
                    startActivity(txtIntent)
                }
                else -> {
                    val resultIntent = Intent()
                    // finish() runs only if readText() succeeds; on an exception the dialog
                    // appears and the activity stays open with no result set.
                    try {
                        resultIntent.putExtra("file_content", selectedFile.readText())
                        resultIntent.putExtra("file_name", selectedFile.name)
                        resultIntent.putExtra("file_path", selectedFile.absolutePath)
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    } catch (e: Exception) {
                        AlertDialog.Builder(this).setTitle("无法打开").setMessage("该文件无法作为纯文本在编辑器中打开。").setPositiveButton("知道了", null).show()
                    }
                }
            }
        }
        rvFiles.adapter = fileAdapter

        val tabs = arrayOf("全部", "Python (.py)", "文本 (.txt)", "表格 (.xlsx/csv)")
        // Tab order must match positions 0 to 3 in onTabSelected.
        for (tabTitle in tabs) tabLayout.addTab(tabLayout.newTab().setText(tabTitle))

        // The tabs are added before this listener is registered, so the automatic selection of the
        // first tab triggers no callback, which is why the list is filled explicitly below.
        // Reselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> updateList(allValidFiles)
                    1 -> updateList(allValidFiles.filter { it.extension.lowercase() == "py" })
                    2 -> updateList(allValidFiles.filter { it.extension.lowercase() == "txt" })
                    3 -> updateList(allValidFiles.filter { it.extension.lowercase() in listOf("xlsx", "csv") })
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        updateList(allValidFiles)
    }

    private fun updateList(filteredFiles: List<File>) {
        fileAdapter.updateData(filteredFiles)
        // Jumps back to the top after each filter change, so a new list is not shown mid-scroll.
        rvFiles.scrollToPosition(0)
    }

    // ==========================================
    // 表格弹窗：适配 CSV 与 Excel
    // ==========================================
    private fun showCustomOpenPanel(file: File) {
        val extension = file.extension.lowercase()
        val context = this

        // The authority must match the FileProvider declared for this package; getUriForFile
        // throws IllegalArgumentException for a file outside that provider's configured paths.
        val fileUri = FileProvider.getUriForFile(context, "${packageName}.fileprovider", file)
        // Any extension other than csv is treated as xlsx, because only those two reach this
        // method.
        val mimeType = if (extension == "csv") "text/csv" else "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(fileUri, mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // The query uses the same data, type and flags as the Intent sent later, so every listed
        // app can handle this file type.
        val resolvedApps = context.packageManager.queryIntentActivities(intent, 0)
        if (resolvedApps.isEmpty()) {
            Toast.makeText(context, "未找到能打开表格的应用", Toast.LENGTH_SHORT).show()
            return
        }

        val priority = mapOf("cn.wps.moffice_eng" to 0, "com.microsoft.office.excel" to 1)
        // The two ranked packages get keys 0 and 1 and every other package gets Int.MAX_VALUE;
        // sortedBy is stable, so [A, key 1, key 0] becomes [key 0, key 1, A].
        val sortedApps = resolvedApps.sortedBy { priority[it.activityInfo.packageName] ?: Int.MAX_VALUE }

        val dialogView = layoutInflater.inflate(R.layout.dialog_share_bottom, null)
        dialogView.findViewById<TextView>(R.id.tvShareTitle).text = "选择应用打开『${file.name}』"

        val vpTargets = dialogView.findViewById<ViewPager2>(R.id.vpTargets)
        val llDots = dialogView.findViewById<LinearLayout>(R.id.llDots)
        val dialog = BottomSheetDialog(context)

        // Nine apps per page: 20 apps give pages of 9, 9 and 2.
        val pages = sortedApps.chunked(9)
        vpTargets.adapter = SharePagerAdapter(pages) { selectedApp ->
            dialog.dismiss()
            // The component is set explicitly so the tapped activity opens without another system
            // chooser; the read grant must be repeated because this is a new Intent.
            val openIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(fileUri, mimeType)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                component = ComponentName(selectedApp.activityInfo.packageName, selectedApp.activityInfo.name)
            }
            try {
                startActivity(openIntent)
            } catch (e: Exception) {
                Toast.makeText(context, "打开失败", Toast.LENGTH_SHORT).show()
            }
        }
        vpTargets.offscreenPageLimit = 1
        // Swiping is turned off when everything fits on one page.
        vpTargets.isUserInputEnabled = pages.size > 1

        vpTargets.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) { buildDots(llDots, context, pages.size, position) }
        })
        dialogView.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
        dialog.setContentView(dialogView)
        dialog.show()
        // The first dots are drawn after layout, for page 0; onPageSelected redraws them whenever
        // the page changes.
        llDots.post { buildDots(llDots, context, pages.size, 0) }
    }

    /**
     * Rebuilds every dot on each call: count squares of 6 dp, each with a 6 dp start margin, and
     * the current one uses the selected drawable. At a density of 2.0, each dot is 12 px.
     */
    private fun buildDots(container: LinearLayout, context: FileListActivity, count: Int, current: Int) {
        container.removeAllViews()
        val dp = context.resources.displayMetrics.density
        val size = (6 * dp).toInt()
        for (i in 0 until count) {
            val dot = View(context)
            val params = LinearLayout.LayoutParams(size, size)
            params.marginStart = size
            dot.layoutParams = params
            dot.setBackgroundResource(if (i == current) R.drawable.dot_selected else R.drawable.dot_normal)
            container.addView(dot)
        }
        // The row is shown even when there is only one page.
        container.visibility = View.VISIBLE
    }
}
