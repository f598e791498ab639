/*
 * Tests the settings page opened from the drawer, what each choice changes on the main screen, the
 * editor's Python grammar and completion, and the libraries page. The language loads in the
 * background, so tests wait for MyPythonLanguage before touching the editor. Robolectric does not
 * resume MainActivity when a page on top of it finishes, so backTo and the tests call onResume on
 * it themselves; that is when main rereads the stored settings.
 */
package com.torravo

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.navigation.NavigationView
import io.github.rosemoe.sora.lang.completion.CompletionPublisher
import io.github.rosemoe.sora.langs.textmate.registry.GrammarRegistry
import io.github.rosemoe.sora.text.CharPosition
import io.github.rosemoe.sora.text.Content
import io.github.rosemoe.sora.text.ContentReference
import io.github.rosemoe.sora.widget.CodeEditor
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /** The main screen once its TextMate language is set. */
    private fun launchWithLanguage(): MainActivity {
        val main = Start.launch()
        Start.idleUntil { main.findViewById<CodeEditor>(R.id.editor).editorLanguage is MyPythonLanguage }
        return main
    }

    /** The main screen, and the settings page opened from its drawer. */
    private fun openSettings(): Pair<MainActivity, SettingsActivity> {
        val main = launchWithLanguage()
        // Drops the all-files-access intent, so the next one is the settings page.
        shadowOf(main).nextStartedActivity
        main.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_settings, 0)
        val intent = shadowOf(main).nextStartedActivity
        return main to Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    }

    private fun backTo(main: MainActivity, page: android.app.Activity) {
        page.findViewById<MaterialToolbar>(R.id.toolbar_settings).navButton().performClick()
        assertTrue(page.isFinishing)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
    }

    @Test
    fun displayModeIsStoredAndHidesOrShowsOutputPanel() {
        val (main, settings) = openSettings()
        val full = settings.findViewById<TextView>(R.id.btnModeFullScreen)
        val split = settings.findViewById<TextView>(R.id.btnModeSplitScreen)
        // Split mode is the default, so its label is white.
        assertEquals(android.graphics.Color.WHITE, split.currentTextColor)
        full.performClick()
        assertEquals(true, prefs.getBoolean("isFullScreenMode", false))
        assertEquals(android.graphics.Color.WHITE, full.currentTextColor)
        // The unselected mode's label turns grey, 0xFFAAAAAA.
        assertEquals(0xFFAAAAAA.toInt(), split.currentTextColor)
        backTo(main, settings)
        // Full-screen mode hides the output panel once main resumes.
        assertEquals(View.GONE, main.findViewById<View>(R.id.outputPanel).visibility)

        // The finished page's button still writes the setting, and resuming main shows the panel
        // again.
        split.performClick()
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.outputPanel).visibility)
    }

    @Test
    fun themeChoiceIsStoredAndRecoloursEditor() {
        val (main, settings) = openSettings()
        val editor = main.findViewById<CodeEditor>(R.id.editor)
        // The editor starts on a white background before any theme is chosen.
        assertEquals(0xFFFFFFFF.toInt(), editor.colorScheme.getColor(EditorColorScheme.WHOLE_BACKGROUND))
        settings.findViewById<View>(R.id.btnTheme).performClick()
        // Item 0 is the dark theme; it is stored by file name and shown with its label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(0)
        assertEquals("2026-dark.json", prefs.getString("currentTheme", null))
        assertEquals("暗黑主题 (2026-dark)", settings.findViewById<TextView>(R.id.tvCurrentTheme).text.toString())
        backTo(main, settings)
        assertEquals(0xFF1E1E1E.toInt(), editor.colorScheme.getColor(EditorColorScheme.WHOLE_BACKGROUND))
    }

    @Test
    fun grammarFromAssetsTellsTokensApart() {
        launchWithLanguage()
        assertTrue(ShadowLog.getLogsForTag("ThemeDebug").isEmpty())
        // One line holding a keyword, a number, a string and a comment. Only the last, most
        // specific scope of each token is compared.
        val tokens = GrammarRegistry.getInstance().findGrammar("source.python")!!.tokenizeLine("if x == 1: print('s')  # c").tokens
        val scopes = tokens.map { it.scopes.last() }
        listOf("keyword.control.python", "constant.numeric.python", "string.quoted.single.python", "comment.line.number-sign.python")
            .forEach { assertTrue("$it in $scopes", it in scopes) }
    }

    @Test
    fun completionOffersKeywordsForTheWordBeforeCursor() {
        val editor = launchWithLanguage().findViewById<CodeEditor>(R.id.editor)
        fun complete(line: String): List<String> {
            // A publisher on the main looper with a no-op callback collects the items.
            val publisher = CompletionPublisher(Handler(Looper.getMainLooper()), {}, editor.editorLanguage.interruptionLevel)
            // The cursor sits at the end of the line, so the word just before it is what gets
            // completed.
            editor.editorLanguage.requireAutoComplete(ContentReference(Content(line)), CharPosition(0, line.length), publisher, Bundle())
            // Forces the collected items out, and idling runs the posted update.
            publisher.updateList(true)
            shadowOf(Looper.getMainLooper()).idle()
            return publisher.items.map { it.label.toString() }
        }
        // "PR" finds print, so matching ignores case. In "import os.o" only the "o" after the dot
        // counts, giving os. After a trailing space there is no word, so nothing is offered.
        assertEquals(listOf("print"), complete("x = PR"))
        assertEquals(listOf("os"), complete("import os.o"))
        assertEquals(emptyList<String>(), complete("print "))
    }

    @Test
    fun libsPageListsVersionsFromPython() {
        val (_, settings) = openSettings()
        settings.findViewById<View>(R.id.btnLibs).performClick()
        val libs = Robolectric.buildActivity(LibsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val list = libs.findViewById<ListView>(R.id.lvLibs)
        fun items() = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // The list holds eight libraries, each showing a placeholder until Python answers; bs4 is
        // the eighth.
        assertEquals("bs4  (查询中…)", items()[7])
        assertEquals(8, items().size)
        Start.idleUntil { !items()[0].contains("查询中") }
        // Every row ends up as a name, two spaces, then either not-installed or a version starting
        // with a digit.
        items().forEach { assertTrue(it, Regex("\\S+  \\((未安装|\\d[^)]*)\\)").matches(it)) }
        libs.findViewById<TextView>(R.id.btnBack).performClick()
        assertTrue(libs.isFinishing)
    }
}
