/*
 * Shows program output on a full page, either by running code passed in or by displaying text the
 * caller already has. With is_running and non-empty code, it shows a header and a placeholder
 * line. It then calls run_code of the Python module runner on a background thread and swaps the
 * placeholder for the result on the main thread. Otherwise it splits output_text at the first
 * "|||" into a path and a body. Leaving by the toolbar arrow or the back key joins path and output
 * the same way and returns them as sync_output with RESULT_OK.
 */
package com.torravo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.chaquo.python.Python
import com.google.android.material.appbar.MaterialToolbar
import kotlin.concurrent.thread

class OutputActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_output)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar_output)
        val tvPath = findViewById<TextView>(R.id.tvPathPage)
        val tvOutput = findViewById<TextView>(R.id.tvOutputPage)
        val btnClear = findViewById<TextView>(R.id.btnClearOutput)

        // 1. 读取传入参数
        val isRunning = intent.getBooleanExtra("is_running", false)
        // Missing extras become empty strings, and empty code sends the page to the display-only
        // branch even when is_running is true.
        val code = intent.getStringExtra("code") ?: ""
        val path = intent.getStringExtra("file_path") ?: ""
        val header = intent.getStringExtra("header") ?: ""

        // 2. 逻辑分流
        if (isRunning && code.isNotEmpty()) {
            // 场景 A：经典模式 -> 在本页面后台运行代码
            tvPath.text = path
            tvOutput.text = "$header----- 开始运行 -----\n正在运行…\n"

            // The Python call runs off the main thread so the UI keeps responding. Any exception
            // is turned into text, so the page always receives a result string.
            thread {
                val result = try {
                    Python.getInstance().getModule("runner").callAttr("run_code", code).toString()
                } catch (e: Exception) {
                    "运行出错：\n" + e.stackTraceToString()
                }
                // 算完后，在主线程刷新屏幕
                Handler(Looper.getMainLooper()).post {
                    // The placeholder is removed before the result is appended. A newline is added
                    // only when the result lacks one, so the output always ends on its own line.
                    val oldText = tvOutput.text.toString().replace("正在运行…\n", "")
                    tvOutput.text = oldText + result + (if (result.endsWith("\n")) "" else "\n")
                }
            }
        } else {
            // 场景 B：分屏/全屏模式 -> 纯展示，不运行
            val rawText = intent.getStringExtra("output_text") ?: ""
            if (rawText.contains("|||")) {
                // With limit = 2 the text is split only at the first separator; for example,
                // "a.py|||x|||y" gives the path "a.py" and the output "x|||y".
                val parts = rawText.split("|||", limit = 2)
                tvPath.text = parts[0]
                tvOutput.text = parts[1]
            } else {
                tvPath.text = ""
                tvOutput.text = rawText
            }
        }

        // 3. 清空按钮
        btnClear.setOnClickListener {
            // Only the output is cleared; the path stays and is still sent back on return.
            tvOutput.text = ""
        }

        // 4. 绑定左上角的返回箭头
        toolbar.setNavigationOnClickListener {
            returnResultAndFinish()
        }

        // 5. 绑定手机“物理返回键”
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                returnResultAndFinish()
            }
        })
    }

    // 统一的返回逻辑：同步数据
    private fun returnResultAndFinish() {
        // The views are looked up again because onCreate keeps them only in local variables.
        val currentPath = findViewById<TextView>(R.id.tvPathPage).text.toString()
        val currentOutput = findViewById<TextView>(R.id.tvOutputPage).text.toString()
        // Uses the same "|||" format that the display branch parses; with an empty path, the
        // output is sent alone.
        val combinedResult = if (currentPath.isNotEmpty()) "$currentPath|||$currentOutput" else currentOutput

        val resultIntent = Intent()
        resultIntent.putExtra("sync_output", combinedResult)
        setResult(RESULT_OK, resultIntent)
        finish()
    }
}
