/*
 * Edits two values in the AppSettings preferences: whether output uses full-screen or split-screen
 * mode, and which theme file is current. Each mode click writes the preference with apply, then
 * repaints both buttons from the value just clicked. The theme label and the theme dialog map
 * between display names and file names through a shared index into two parallel arrays. A separate
 * button opens LibsActivity.
 */
package com.torravo

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar

class SettingsActivity : AppCompatActivity() {

    private lateinit var tvCurrentTheme: TextView
    private lateinit var btnModeFullScreen: TextView
    private lateinit var btnModeSplitScreen: TextView

    /**
     * lazy delays getSharedPreferences until first use, which comes after the activity has a
     * usable Context.
     */
    private val prefs by lazy { getSharedPreferences("AppSettings", Context.MODE_PRIVATE) }

    /**
     * Must stay index-aligned with themeFiles, because themes[i] is the label shown for the file
     * themeFiles[i].
     */
    private val themes = arrayOf("暗黑主题 (2026-dark)", "明亮主题1 (2026-light)", "明亮主题2 (dark_plus)")
    private val themeFiles = arrayOf("2026-dark.json", "2026-light.json", "dark_plus.json")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        findViewById<MaterialToolbar>(R.id.toolbar_settings).setNavigationOnClickListener { finish() }

        tvCurrentTheme = findViewById(R.id.tvCurrentTheme)
        btnModeFullScreen = findViewById(R.id.btnModeFullScreen)
        btnModeSplitScreen = findViewById(R.id.btnModeSplitScreen)

        // 初始化 UI 状态
        val isFull = prefs.getBoolean("isFullScreenMode", false)
        // A missing key reads as false, so split-screen mode shows as selected until full-screen
        // is chosen.
        updateModeUI(isFull)

        // 点击事件：只负责存储设置和改变点亮颜色
        btnModeFullScreen.setOnClickListener {
            // apply saves in the background, so updateModeUI takes the clicked value directly
            // instead of reading it back.
            prefs.edit().putBoolean("isFullScreenMode", true).apply()
            updateModeUI(true)
        }

        btnModeSplitScreen.setOnClickListener {
            prefs.edit().putBoolean("isFullScreenMode", false).apply()
            updateModeUI(false)
        }

        updateThemeText()

        findViewById<View>(R.id.btnTheme).setOnClickListener { showThemeSelectionDialog() }
        findViewById<View>(R.id.btnLibs).setOnClickListener {
            val intent = Intent(this, LibsActivity::class.java)
            startActivity(intent)
        }
    }

    // --- 纯视觉的模式按钮状态切换 ---
    private fun updateModeUI(isFull: Boolean) {
        // Exactly one button gets the selected background and white text while the other is reset
        // to the normal style, so the pair always shows a single choice.
        if (isFull) {
            // 全屏模式常亮
            btnModeFullScreen.setBackgroundResource(R.drawable.bg_segment_selected)
            btnModeFullScreen.setTextColor(Color.WHITE)
            btnModeSplitScreen.setBackgroundResource(R.drawable.bg_segment_normal)
            btnModeSplitScreen.setTextColor(Color.parseColor("#AAAAAA"))
        } else {
            // 分屏模式常亮
            btnModeSplitScreen.setBackgroundResource(R.drawable.bg_segment_selected)
            btnModeSplitScreen.setTextColor(Color.WHITE)
            btnModeFullScreen.setBackgroundResource(R.drawable.bg_segment_normal)
            btnModeFullScreen.setTextColor(Color.parseColor("#AAAAAA"))
        }
    }

    private fun updateThemeText() {
        val currentTheme = prefs.getString("currentTheme", "2026-light.json") ?: "2026-light.json"
        // A stored file name that is not in themeFiles gives indexOf -1; coerceAtLeast turns that
        // into 0, so the first label is shown.
        val index = themeFiles.indexOf(currentTheme).coerceAtLeast(0)
        tvCurrentTheme.text = themes[index]
    }

    private fun showThemeSelectionDialog() {
        val currentTheme = prefs.getString("currentTheme", "2026-light.json") ?: "2026-light.json"
        // The same fallback preselects the first entry when the stored name is unknown.
        val index = themeFiles.indexOf(currentTheme).coerceAtLeast(0)

        AlertDialog.Builder(this)
            .setTitle("选择主题")
            .setSingleChoiceItems(themes, index) { dialog, which ->
                prefs.edit().putString("currentTheme", themeFiles[which]).apply()
                // apply updates the in-memory preferences at once, so updateThemeText already
                // reads the new file; the dialog then closes on the first tap.
                updateThemeText()
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
