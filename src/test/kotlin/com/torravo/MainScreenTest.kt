/*
 * Tests MainActivity through its toolbar, drawer and panels. Covered are the all-files request at
 * start, loading and writing autosave.py, a Python file from another app, and running code in the
 * panel or on the full-screen page. Also covered are the output page and its result, the font size
 * dialog, saving through MediaStore, and the drawer button. The helpers idle the main looper
 * wherever the activity posts work, and pass intents and results along by hand, since Robolectric
 * neither starts the next activity nor returns results.
 */
package com.torravo

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.navigation.NavigationView
import io.github.rosemoe.sora.widget.CodeEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The app's settings, as the activities store them; shared by the tests of every screen. */
internal val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)

/** A toolbar's navigation (drawer or back) button. */
internal fun MaterialToolbar.navButton() = (0 until childCount).map { getChildAt(it) }.first { it is ImageButton }

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.editor() = findViewById<CodeEditor>(R.id.editor)
    /**
     * Toolbar items carry custom action views, so the click goes to the view rather than the menu
     * item.
     */
    private fun MainActivity.tapAction(id: Int) =
        findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(id).actionView!!.performClick()
    private fun MainActivity.drawerItem(id: Int) =
        findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(id, 0)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idles first, so a dialog shown by posted work exists before it is fetched.
     */
    private fun dialog(): AlertDialog { idle(); return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog }
    /**
     * Idles after the click, so the dismiss and the button's effects have run before any
     * assertion.
     */
    private fun AlertDialog.press(button: Int) { getButton(button).performClick(); idle() }

    /** Follows the intent the activity started into its own activity, as Android does. */
    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Hands the activity's result back to the one that asked for it. */
    private fun returnResult(from: Activity, to: Activity) {
        val shadow = shadowOf(from)
        shadowOf(to).receiveResult(shadowOf(to).nextStartedActivityForResult.intent, shadow.resultCode, shadow.resultIntent)
    }

    @Test
    fun startAsksForAllFilesAccess() {
        val main = Start.launch()
        // device() sets the op to MODE_ERRORED, so the first launch sends the user to the
        // all-files settings page.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(main).nextStartedActivity.action)
        assertEquals("请开启“允许管理所有文件”权限", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun editorStartsWithAutosaveCopyElseExample() {
        // With no autosave.py, the example text is shown, which starts with "import os"; the
        // second launch then picks up the written file.
        assertTrue(Start.launch().editor().text.toString().startsWith("import os"))
        File(RuntimeEnvironment.getApplication().filesDir, "autosave.py").writeText("print('kept')")
        assertEquals("print('kept')", Start.launch().editor().text.toString())
    }

    @Test
    fun autosaveWritesEverySecond() {
        Start.device()
        // Built without the launcher intent, which skips the splash, since only the autosave timer
        // matters here.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        val autosave = File(main.filesDir, "autosave.py")
        main.editor().setText("x = 1")
        // One simulated second is enough for the autosave to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("x = 1", autosave.readText())
        assertTrue(main.text(R.id.tvSaveTime).startsWith("已保存: "))
        // A closed screen writes no more.
        screen.pause().stop().destroy()
        autosave.delete()
        // Two more simulated seconds would cover further saves if the timer still ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(autosave.exists())
    }

    @Test
    fun opensPythonFileFromAnotherApp() {
        val screen = FolderProvider.view(MainActivity::class.java, "demo.py", "print('demo')", "text/x-python")
        val main = screen.get()
        assertEquals("print('demo')", main.editor().text.toString())
        // The shown path is the shared Download/我爱Python copy, not the content URI the file came
        // from.
        assertEquals("/storage/emulated/0/Download/我爱Python/demo.py", main.text(R.id.tvPath))
        assertEquals("已打开: demo.py", ShadowToast.getTextOfLatestToast())
        // Edits outlive a rotation.
        main.editor().setText("print('edited')")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("print('edited')", screen.recreate().get().editor().text.toString())
    }

    @Test
    fun runShowsPythonOutputInPanel() {
        val main = Start.launch()
        // The first line prints 42 and the second raises ZeroDivisionError, so both stdout and the
        // traceback must reach the panel, in that order.
        main.editor().setText("print(6 * 7)\n1 / 0")
        main.tapAction(R.id.action_run)
        // Right after the tap, before the run ends, the panel ends with the start banner and the
        // running marker.
        assertTrue(main.text(R.id.tvOutput).endsWith("----- 开始运行 -----\n正在运行…\n"))
        Start.idleUntil { !main.text(R.id.tvOutput).contains("正在运行…") }
        val output = main.text(R.id.tvOutput)
        assertTrue(output, output.contains("----- 开始运行 -----\n42\nTraceback"))
        assertTrue(output, output.contains("ZeroDivisionError"))
        // Running code that was never saved elsewhere sets the path to autosave.py.
        assertEquals(File(main.filesDir, "autosave.py").absolutePath, main.text(R.id.tvPath))
    }

    @Test
    fun runRefusesBlankCodeAndASecondRun() {
        val main = Start.launch()
        // Whitespace-only code counts as blank.
        main.editor().setText("  \n")
        main.tapAction(R.id.action_run)
        assertEquals("还没有写代码哦", ShadowToast.getTextOfLatestToast())
        main.editor().setText("print(1)")
        main.tapAction(R.id.action_run)
        // The second tap comes while the first run is still going, so it is refused with a toast.
        main.tapAction(R.id.action_run)
        assertEquals("上一段代码还在运行，请稍候…", ShadowToast.getTextOfLatestToast())
        // Waits out the run so it does not outlive the test.
        Start.idleUntil { !main.text(R.id.tvOutput).contains("正在运行…") }
    }

    @Test
    fun fullScreenRunUsesOutputPageAndSyncsBack() {
        // commit, not apply, so the value is stored before MainActivity reads it.
        prefs.edit().putBoolean("isFullScreenMode", true).commit()
        val main = Start.launch()
        // Drops the all-files-access intent, so follow() sees the output page.
        shadowOf(main).nextStartedActivity
        main.editor().setText("print('full')")
        main.tapAction(R.id.action_run)
        val page = follow(main, OutputActivity::class.java)
        Start.idleUntil { page.text(R.id.tvOutputPage).contains("full\n") }
        assertFalse(page.text(R.id.tvOutputPage).contains("正在运行…"))
        // Back finishes the page, and its result carries the output back to the panel.
        page.onBackPressedDispatcher.onBackPressed()
        assertTrue(page.isFinishing)
        returnResult(page, main)
        assertTrue(main.text(R.id.tvOutput).contains("full\n"))
    }

    @Test
    fun tappingOutputOpensItsPageForClearing() {
        val main = Start.launch()
        shadowOf(main).nextStartedActivity
        // Set directly, to check that the path travels to the page.
        main.findViewById<TextView>(R.id.tvPath).text = "/p/a.py"
        main.findViewById<TextView>(R.id.tvOutput).performClick()
        val page = follow(main, OutputActivity::class.java)
        assertEquals("/p/a.py", page.text(R.id.tvPathPage))
        assertTrue(page.text(R.id.tvOutputPage).contains("Python 环境已就绪"))
        page.findViewById<TextView>(R.id.btnClearOutput).performClick()
        page.findViewById<MaterialToolbar>(R.id.toolbar_output).navButton().performClick()
        // The result extra joins path and output with "|||"; after clearing, nothing follows the
        // separator.
        assertEquals("/p/a.py|||", shadowOf(page).resultIntent.getStringExtra("sync_output"))
        returnResult(page, main)
        assertEquals("", main.text(R.id.tvOutput))
    }

    @Test
    fun clearEmptiesOutputPanel() {
        val main = Start.launch()
        main.findViewById<TextView>(R.id.btnClear).performClick()
        assertEquals("", main.text(R.id.tvOutput))
    }

    @Test
    fun fontSizeDialogSavesOrRestores() {
        val main = Start.launch()
        main.drawerItem(R.id.nav_scale)
        var dialog = dialog()
        dialog.findViewById<TextView>(R.id.tvLabel5).performClick()
        // The fifth label picks 23 sp, applied in pixels at once, before the dialog is confirmed.
        assertEquals(23f * main.resources.displayMetrics.scaledDensity, main.editor().textSizePx, 0.01f)
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        // Only the positive button writes the size to prefs.
        assertEquals(23f, prefs.getFloat("editor_text_size", 0f))

        main.drawerItem(R.id.nav_scale)
        dialog = dialog()
        val slider = dialog.findViewById<FrameLayout>(R.id.sliderLayout)
        // A touch on the slider's bottom row picks the minimum, 10 sp.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, slider.height - 1f, 0))
        assertEquals(10f * main.resources.displayMetrics.scaledDensity, main.editor().textSizePx, 0.01f)
        dialog.press(AlertDialog.BUTTON_NEGATIVE)
        // Negative restores the size from before the dialog, and prefs keep 23.
        assertEquals(23f * main.resources.displayMetrics.scaledDensity, main.editor().textSizePx, 0.01f)
        assertEquals(23f, prefs.getFloat("editor_text_size", 0f))
    }

    @Test
    fun saveAsWritesPythonFileThroughMediaStore() {
        // MediaStore inserts and writes land in this provider's folder.
        val media = Robolectric.setupContentProvider(FolderProvider::class.java, MediaStore.AUTHORITY)
        val main = Start.launch()
        main.editor().setText("print('saved')")
        main.drawerItem(R.id.nav_save)
        (shadowOf(dialog()).view as EditText).setText("demo")
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        // ".py" is added to a name typed without it.
        assertEquals("print('saved')", File(media.folder, "demo.py").readText())
        // The insert places the file under Download/我爱Python.
        assertEquals("Download/我爱Python", media.inserted!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("/storage/emulated/0/Download/我爱Python/demo.py", main.text(R.id.tvPath))

        main.drawerItem(R.id.nav_save)
        (shadowOf(dialog()).view as EditText).setText("again.py")
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(File(media.folder, "again.py").exists())

        main.drawerItem(R.id.nav_save)
        (shadowOf(dialog()).view as EditText).setText(" ")
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast())

        main.editor().setText("")
        main.drawerItem(R.id.nav_save)
        // Empty code gets a toast before any name dialog opens.
        assertEquals("代码为空，没法保存哦", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun toolbarButtonOpensDrawer() {
        val main = Start.launch()
        main.findViewById<MaterialToolbar>(R.id.toolbar).navButton().performClick()
        val frame = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        // The drawer's opening advances over draw passes, so two rounds of idling and drawing a
        // frame let it settle open before the check.
        repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); main.window.decorView.draw(frame) }
        assertTrue(main.findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(main.findViewById<NavigationView>(R.id.navigationView)))
    }
}
