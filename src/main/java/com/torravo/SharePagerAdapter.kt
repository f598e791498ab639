/*
 * Pages through groups of share targets: each page shows one sublist in a three-column grid, and a
 * nested adapter reports taps through the shared onClick.
 */
package com.torravo

import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SharePagerAdapter(
    private val pages: List<List<ResolveInfo>>,
    private val onClick: (ResolveInfo) -> Unit
) : RecyclerView.Adapter<SharePagerAdapter.VH>() {

    inner class VH(val root: View, val rv: RecyclerView) : RecyclerView.ViewHolder(root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.page_share_targets, parent, false)
        return VH(view, view.findViewById(R.id.rvPage))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // A new layout manager and inner adapter are set on every bind, because a recycled holder
        // may have shown a different page.
        holder.rv.layoutManager = GridLayoutManager(holder.rv.context, 3)
        holder.rv.adapter = ShareTargetAdapter(pages[position], onClick)
    }

    override fun getItemCount() = pages.size
}
