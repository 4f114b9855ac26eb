/*
 * Base RecyclerView adapter whose subclass ViewHolders each bind one item, read by position from a
 * list that setData replaces in full.
 */
package at.renvevik.mvp.ui.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.util.LinkedList

abstract class BaseAdapter<T>() : RecyclerView.Adapter<BaseAdapter.ViewHolder<T>>() {
    protected val data: MutableList<T> = LinkedList()

    abstract class ViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T)
    }

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The elements are copied into data, so later changes to the caller's list don't show until
     * setData runs again.
     */
    fun setData(newData: List<T>) {
        data.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }
}
