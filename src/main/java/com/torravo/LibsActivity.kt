/*
 * Shows the installed version of each Python package in a fixed list. A placeholder row for each
 * package appears at once. A background thread then asks the runner module's get_version for each
 * package in turn and swaps the whole list for the results on the UI thread.
 */
package com.torravo

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chaquo.python.Python
import kotlin.concurrent.thread

class LibsActivity : AppCompatActivity() {

    /**
     * List order is display order; displayName is shown in the row, while queryName is what
     * get_version receives.
     */
    private val configuredLibs = listOf(
        LibEntry("numpy",      "numpy"),
        LibEntry("pandas",     "pandas"),
        LibEntry("pillow",     "pillow"),
        LibEntry("matplotlib", "matplotlib"),
        LibEntry("requests",   "requests"),
        LibEntry("openpyxl",   "openpyxl"),
        LibEntry("lxml",       "lxml"),
        LibEntry("bs4",        "beautifulsoup4")   // 显示"bs4"，查询的包名是 beautifulsoup4
    )

    private data class LibEntry(val displayName: String, val queryName: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_libs)

        findViewById<TextView>(R.id.btnBack).setOnClickListener { finish() }

        val lv = findViewById<ListView>(R.id.lvLibs)
        val adapter = ArrayAdapter<String>(this, R.layout.item_lib, mutableListOf())
        lv.adapter = adapter

        // 先立刻显示列表（不带版本），再后台补版本
        val initialItems = configuredLibs.map { "${it.displayName}  (查询中…)" }
        adapter.addAll(initialItems)
        adapter.notifyDataSetChanged()

        // The Python calls run off the main thread, one package after another, and the list
        // updates once, after all of them finish.
        thread {
            val versions = configuredLibs.map { lib ->
                val version = try {
                    // Any exception from getting the instance, loading runner or calling
                    // get_version is caught per package, so one failure marks only that row and
                    // the rest continue.
                    Python.getInstance()
                        .getModule("runner")
                        .callAttr("get_version", lib.queryName)
                        .toString()
                } catch (e: Exception) {
                    "查询失败"
                }
                // 格式：包名  (版本号)
                "${lib.displayName}  ($version)"
            }

            // Adapter changes must happen on the UI thread; clear then addAll replaces the
            // placeholders with results in the same order.
            runOnUiThread {
                adapter.clear()
                adapter.addAll(versions)
                adapter.notifyDataSetChanged()
            }
        }
    }
}
