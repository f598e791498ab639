/*
 * Shows a list of files as rows of item_file. Each bound row gets an icon picked from the
 * lowercased extension, the file name, the last-modified time with the formatted size, and a click
 * that hands that File to onClick. updateData swaps in a copy of the new list and rebinds every
 * row.
 */
package com.torravo

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileAdapter(
    private var files: List<File>,
    private val onClick: (File) -> Unit
) : RecyclerView.Adapter<FileAdapter.VH>() {

    inner class VH(val root: View) : RecyclerView.ViewHolder(root) {
        val icon: ImageView = root.findViewById(R.id.ivFileIcon)
        val name: TextView = root.findViewById(R.id.tvFileName)
        val info: TextView = root.findViewById(R.id.tvFileInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_file, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val file = files[position]
        // Lowercasing makes "c.XLSX" match like "c.xlsx". Every extension other than py and txt
        // gets the excel icon, not only spreadsheets.
        holder.icon.setImageResource(when (file.extension.lowercase()) {
            "py" -> R.drawable.ic_file_py
            "txt" -> R.drawable.ic_file_txt
            else -> R.drawable.ic_file_excel
        })
        holder.name.text = file.name
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(file.lastModified()))
        holder.info.text = "$time  ${Formatter.formatFileSize(holder.root.context, file.length())}"
        holder.root.setOnClickListener { onClick(file) }
    }

    override fun getItemCount() = files.size

    fun updateData(newFiles: List<File>) {
        // The copy keeps later changes to the caller's list from altering rows behind the
        // adapter's back. notifyDataSetChanged then rebinds all rows, with no per-item change
        // events.
        files = newFiles.toList()
        notifyDataSetChanged()
    }
}
