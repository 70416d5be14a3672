// Stand-in for Groupie, which no registry here serves: a small RecyclerView adapter of items, written from this app's calls.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

abstract class Item {
    abstract fun getLayout(): Int

    abstract fun bind(viewHolder: ViewHolder, position: Int)
}

class GroupAdapter<VH : ViewHolder> : RecyclerView.Adapter<ViewHolder>() {
    private val items = ArrayList<Item>()
    private var onItemClickListener: ((Item, View) -> Unit)? = null

    fun add(item: Item) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun getItem(position: Int) = items[position]

    fun removeGroup(index: Int) {
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    fun setOnItemClickListener(listener: (Item, View) -> Unit) {
        onItemClickListener = listener
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].getLayout()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        item.bind(holder, position)
        // Every row gets a click handler here; Groupie sets one only when a listener is present
        // and the item's isClickable() is true.
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(item, it) }
    }
}
