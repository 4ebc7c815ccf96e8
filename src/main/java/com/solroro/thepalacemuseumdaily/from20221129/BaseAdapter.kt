/*
 * Base RecyclerView adapter that keeps its items in mList, inflates the layout from getLayoutId
 * for every row, and leaves binding to the subclass's holder method. onBindViewHolder stores the
 * row's item in bean, passes the click listener and position to the VH, then calls holder.
 * Subclasses should read bean only inside holder. VH.get finds child views and can send their
 * clicks to the listener along with the bound row position.
 */
package com.solroro.thepalacemuseumdaily.from20221129

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>(protected val mContext: Context) :
    RecyclerView.Adapter<BaseAdapter.VH>() {

    protected val mList = mutableListOf<T>()
    private var mListener: ViewClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // bean is shared by all rows and holds this row's item only until the next bind, so it
        // must be set before holder runs.
        bean = mList[position]
        holder.setListener(mListener)
        holder.setP(position)
        holder(holder, position)
    }

    abstract fun getLayoutId(): Int
    abstract fun holder(holder: VH, position: Int)


    override fun getItemCount(): Int {
        return mList.size
    }

    fun setViewClick(listener: ViewClickListener) {
        mListener = listener
    }

    class VH(private val mView: View) : RecyclerView.ViewHolder(mView) {

        fun setListener(listener: ViewClickListener?) {
            // A holder keeps the first listener it gets, so calling setViewClick after rows are
            // bound does not reach holders that already have one.
            if (mListener == null) {
                mListener = listener
            }
        }

        fun setP(position: Int) {
            p = position
        }

        /**
         * p is overwritten on every bind, so a click on a recycled holder reports its current row.
         */
        @JvmField var p = 0
        var mListener: ViewClickListener? = null

        // Looks up the child view; when click is set, its clicks go to the listener with the bound position
        fun <T : View?> get(id: Int, click: Boolean = false): T {
            return mView.findViewById<View>(id).apply {
                vClick {
                    if (click) mListener?.click(this, p)
                }
            } as T
        }
    }

    protected var bean: T? = null

    /**
     * The elements are copied into mList, so later edits to argList do not change the adapter.
     */
    fun update(argList: MutableList<T>) {
        mList.clear()
        mList.addAll(argList)
        notifyDataSetChanged()
    }

    /**
     * position must lie in 0 until size, or the list write throws.
     */
    fun updateItem(bean: T, position: Int) {
        mList[position] = bean
        notifyDataSetChanged()
    }

    fun delItem(position: Int) {
        mList.removeAt(position)
        notifyDataSetChanged()
    }

    fun updateRang(argList: MutableList<T>) {
        mList.addAll(argList)
        // With 3 items, adding 2 makes the size 5 and reports 2 rows inserted at 3.
        notifyItemRangeInserted(mList.size - argList.size, argList.size)
    }
}
