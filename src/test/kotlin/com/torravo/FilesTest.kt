/*
 * Tests the file list opened from the main toolbar. openFileList seeds the app's files dir and the
 * shared Download/我爱Python folder with files whose modification times rise in the order written.
 * It then opens the list from the toolbar and builds it from the intent main started for a result.
 * The tests read rows through shown(), which binds every row itself, and check the order, the
 * tabs, and what picking a Python file, a text file or a table does. The last test covers the text
 * reader when another app hands a file over.
 */
package com.torravo

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import io.github.rosemoe.sora.widget.CodeEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FilesTest {

    /**
     * Set by openFileList, so only tests that call it first may use it.
     */
    private lateinit var main: MainActivity

    /** The main screen, with files in its files dir and the shared Download/我爱Python folder, and the file list opened from it. */
    private fun openFileList(): FileListActivity {
        main = Start.launch()
        // Drops the all-files-access settings intent, so the next intent recorded is the file
        // list's.
        shadowOf(main).nextStartedActivity
        val shared = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "我爱Python")
        var time = 1_000_000L
        // Each put stamps the current time and then adds 1000 ms: a.py gets 1,000,000, shared a.py
        // 1,001,000, and so on up to c.XLSX at 1,006,000.
        fun put(dir: File, name: String, text: String = name) = File(dir, name).apply { writeText(text); setLastModified(time); time += 1000 }
        put(main.filesDir, "a.py", "print('a')")
        put(shared, "a.py", "shared copy")
        put(main.filesDir, ".hidden.py")
        put(main.filesDir, "notes.txt", "hello notes")
        put(main.filesDir, "skip.md")
        put(shared, "b.csv")
        put(shared, "c.XLSX")
        // Gives autosave.py the next time, 1,007,000, so it sorts newest; its content is not
        // written here.
        File(main.filesDir, "autosave.py").setLastModified(time)
        main.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.action_files).actionView!!.performClick()
        // The list is started for a result, so its intent sits in nextStartedActivityForResult.
        return Robolectric.buildActivity(FileListActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
    }

    /** Every row of the list, each bound by its adapter as the RecyclerView binds them. */
    private fun shown(list: FileListActivity): List<android.view.View> {
        val rv = list.findViewById<RecyclerView>(R.id.rvFiles)
        val adapter = rv.adapter!!
        // Binding through the adapter directly covers every row, including ones a RecyclerView
        // would not lay out off screen.
        return (0 until adapter.itemCount).map { adapter.createViewHolder(rv, 0).apply { adapter.bindViewHolder(this, it) }.itemView }
    }

    private fun names(list: FileListActivity) = shown(list).map { it.findViewById<TextView>(R.id.tvFileName).text.toString() }

    @Test
    fun listsFilesNewestFirstAndTabsFilter() {
        val list = openFileList()
        // Newest comes first. The dotfile and skip.md are left out, and only one a.py appears; the
        // pick test below shows it is the files-dir copy at 1,000,000.
        assertEquals(listOf("autosave.py", "c.XLSX", "b.csv", "notes.txt", "a.py"), names(list))
        val tabs = list.findViewById<TabLayout>(R.id.tabLayout)
        // Tab 3 keeps the tables, the upper-case XLSX included; tab 2 keeps only the text file.
        tabs.getTabAt(3)!!.select()
        assertEquals(listOf("c.XLSX", "b.csv"), names(list))
        tabs.getTabAt(2)!!.select()
        assertEquals(listOf("notes.txt"), names(list))
    }

    @Test
    fun pickingPythonFileLoadsItIntoEditor() {
        val list = openFileList()
        // The last row is the oldest one, the files-dir a.py.
        shown(list).last().performClick()
        assertTrue(list.isFinishing)
        // Robolectric does not deliver results between activities, so the list's result code and
        // intent are handed to main by hand.
        shadowOf(main).receiveResult(Intent(main, FileListActivity::class.java), shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertEquals("print('a')", main.findViewById<CodeEditor>(R.id.editor).text.toString())
        assertEquals(File(main.filesDir, "a.py").path, main.findViewById<TextView>(R.id.tvPath).text.toString())
        assertEquals("已加载: a.py", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pickingTextFileOpensReader() {
        val list = openFileList()
        // Row 3 in the order above is notes.txt.
        shown(list)[3].performClick()
        val reader = Robolectric.buildActivity(TxtReaderActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertEquals("notes.txt", reader.findViewById<MaterialToolbar>(R.id.toolbar_txt).title)
        assertEquals("hello notes", reader.findViewById<TextView>(R.id.tvTxtContent).text.toString())
    }

    @Test
    fun pickingTableOffersViewerAppsNineToAPage() {
        val list = openFileList()
        val pm = shadowOf(list.packageManager)
        // Ten apps claim text/csv; at nine per page that makes two pages.
        val apps = (1..9).map { "com.viewer$it" } + "cn.wps.moffice_eng"
        apps.forEach {
            val component = ComponentName(it, "$it.View")
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW, "text/csv"))
        }
        // Row 2 is b.csv.
        shown(list)[2].performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Idling lets the ViewPager2 create its first page, which the lookups below need.
        shadowOf(Looper.getMainLooper()).idle()
        val pager = dialog.findViewById<ViewPager2>(R.id.vpTargets)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(2, dialog.findViewById<LinearLayout>(R.id.llDots).childCount)
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rvPage)
        assertEquals(9, page.adapter!!.itemCount)
        page.getChildAt(0).performClick()
        val open = shadowOf(list).nextStartedActivity
        // The first entry of page one is cn.wps.moffice_eng, although it was registered last, so
        // the dialog puts it ahead of the nine others.
        assertEquals(ComponentName("cn.wps.moffice_eng", "cn.wps.moffice_eng.View"), open.component)
        // b.csv is offered as a content URI of the app's FileProvider rather than a file path, and
        // read permission is granted to the viewer.
        assertEquals(Uri.parse("content://com.torravo.fileprovider/app_folder/b.csv"), open.data)
        assertEquals("text/csv", open.type)
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun tableWithNoViewerAppToasts() {
        val list = openFileList()
        // Row 1 is c.XLSX, and no app in this test claims its type.
        shown(list)[1].performClick()
        assertEquals("未找到能打开表格的应用", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun readerShowsTextFromAnotherAppOrSaysNothingCame() {
        val reader = FolderProvider.view(TxtReaderActivity::class.java, "story.txt", "once upon a time", "text/plain").get()
        assertEquals("story.txt", reader.findViewById<MaterialToolbar>(R.id.toolbar_txt).title)
        assertEquals("once upon a time", reader.findViewById<TextView>(R.id.tvTxtContent).text.toString())

        // A VIEW intent with no data URI gets the nothing-received message.
        val empty = Robolectric.buildActivity(TxtReaderActivity::class.java, Intent(Intent.ACTION_VIEW)).setup().get()
        assertEquals("没有收到任何文件内容。", empty.findViewById<TextView>(R.id.tvTxtContent).text.toString())
    }
}
