/*
 * Generic RecyclerView adapter that inflates one layout for every row and leaves binding to
 * holders built by a subclass. Subclasses supply data, layoutMainId and getViewHolder.
 * onCreateViewHolder inflates the layout and passes the view and its view type to getViewHolder.
 * onBindViewHolder casts the holder to Binder and calls bind with the item at that position.
 */
package com.qualavan.lifelapse.base.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable

abstract class BaseRecyclerAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val compositeDisposable = CompositeDisposable()

    abstract var data: List<T>
    abstract var layoutMainId: Int
    abstract fun getViewHolder(view: View, viewType: Int): BaseRViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(layoutMainId, parent, false)
        return getViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Binder<T>).bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        compositeDisposable.clear()
    }


    interface Binder<T> {
        fun bind(data: T)
    }

  abstract inner class BaseRViewHolder(var view: View) : RecyclerView.ViewHolder(view), Binder<T>
}
