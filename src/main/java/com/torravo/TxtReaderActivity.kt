/*
 * Shows a plain-text document in a TextView. It reads from the intent's data URI when there is
 * one, and otherwise from a "file_path" extra, which may be a content URI string or a filesystem
 * path. The toolbar title starts as a fixed label and is replaced by the provider's display name
 * or by the "file_name" extra. Read failures are written into the text view instead of closing the
 * screen.
 */
package com.torravo

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import java.io.File
import java.io.InputStream

class TxtReaderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_txt_reader)

        val toolbar: MaterialToolbar = findViewById(R.id.toolbar_txt)
        toolbar.setNavigationOnClickListener { finish() }

        val tvContent: TextView = findViewById(R.id.tvTxtContent)

        val filePath = intent.getStringExtra("file_path")
        val contentUri: Uri? = intent.data

        toolbar.title = "文本阅读"

        if (contentUri != null) {
            try {
                // The query only looks up the display name, so any failure here is swallowed and
                // never stops the content from being read.
                contentResolver.query(contentUri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (nameIndex != -1) {
                            val name = cursor.getString(nameIndex)
                            if (!name.isNullOrEmpty()) {
                                toolbar.title = name
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // The display name is optional; keep the default title.
            }

            try {
                // openInputStream can return null without throwing, so that case gets its own
                // message.
                val inputStream = contentResolver.openInputStream(contentUri)
                if (inputStream == null) {
                    tvContent.text = "无法读取文件流（InputStream 为空）"
                    return
                }
                // readText loads the whole file into memory, and use closes the reader and the
                // stream even if reading throws.
                val content = inputStream.bufferedReader().use { it.readText() }
                tvContent.text = content
            } catch (e: Exception) {
                tvContent.text = "读取发生异常：\n${e.message}"
                e.printStackTrace()
            }
            // Returning here means the file_path extra is ignored whenever a data URI is present.
            return
        }

        try {
            if (filePath == null) {
                tvContent.text = "没有收到任何文件内容。"
                Toast.makeText(this, "没有收到文件", Toast.LENGTH_SHORT).show()
                return
            }

            val fileName = intent.getStringExtra("file_name")
            if (!fileName.isNullOrEmpty()) {
                toolbar.title = fileName
            }

            if (filePath.startsWith("content://")) {
                val uri = Uri.parse(filePath)
                val stream: InputStream? = contentResolver.openInputStream(uri)
                val text = stream?.bufferedReader()?.use { it.readText() } ?: "读取失败"
                tvContent.text = text
            } else {
                val file = File(filePath)
                // A missing file shows its path, while other read errors fall to the catch below,
                // where a null message prints as "null".
                if (file.exists()) {
                    tvContent.text = file.readText()
                } else {
                    tvContent.text = "文件不存在：$filePath"
                }
            }

        } catch (e: Exception) {
            tvContent.text = "读取发生异常：\n${e.message}"
            e.printStackTrace()
        }
    }
}
