/*
 * Lists share targets, each as an icon and a label loaded through the package manager when the row
 * is bound, and passes the tapped entry to onClick.
 */
package com.torravo

import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ShareTargetAdapter(
    private val items: List<ResolveInfo>,
    private val onClick: (ResolveInfo) -> Unit
) : RecyclerView.Adapter<ShareTargetAdapter.VH>() {

    inner class VH(val root: View) : RecyclerView.ViewHolder(root) {
        /**
         * The views are found once per holder, so binding only fills in content.
         */
        val icon: ImageView = root.findViewById(R.id.ivIcon)
        val name: TextView = root.findViewById(R.id.tvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_share_target, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val ri = items[position]
        val pm = holder.itemView.context.packageManager

        holder.icon.setImageDrawable(ri.loadIcon(pm))
        holder.name.text = ri.loadLabel(pm)

        // The listener is replaced on every bind, so a recycled row reports its current entry
        // rather than the one it showed before.
        holder.root.setOnClickListener { onClick(ri) }
    }

    override fun getItemCount() = items.size
}
