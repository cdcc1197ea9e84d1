/*
 * Private adapter extensions that feed paged results into a BaseQuickAdapter. setUpdatas replaces
 * or appends a page and sets the load-more state from the page size and offset, and
 * setNetWorkErrorView shows a retry view only while the list is empty.
 */
package com.calvonex.smart.gk.m.extend

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.gk.m.R

private fun <T, K : BaseViewHolder> BaseQuickAdapter<T, K>.setNetWorkErrorView(context: Context, retry: () -> Unit) {
    // Only an empty list gets the error view, so a failure on a later page leaves the rows already
    // shown.
    if(this.data.isEmpty()){
        val errorView=LayoutInflater.from(context).inflate(R.layout.layout_item_network_error,null)
        val retryButton=errorView.findViewById<TextView>(R.id.common_tv_retry)
        retryButton.setOnClickListener {
            retry()
        }
        this.setEmptyView(errorView)
    }
}

private fun <T, K : BaseViewHolder> BaseQuickAdapter<T, K>.setUpdatas(t: List<T>, current_skip: Int,page_size:Int,hideProgress:() -> Unit): Int {
    if(!t.isEmpty()) {
        if (this.data.isEmpty()) {
            hideProgress()
            this.setNewData(t)
        } else {
            this.addData(t)
        }
        //handle the load more state

        if (t.size < page_size) {
            // A short page means there is no more data. For example, 7 items with page_size 10
            // ends load-more, while 10 items allow another load.
            this.loadMoreEnd()
        } else {
            this.loadMoreComplete()
        }
        //return the number of loaded items
        return t.size
    }
    else{
        // An empty page after the first offset only ends load-more. An empty first page (skip 0)
        // hides the progress and shows the empty layout.
        if (current_skip != 0) {
            this.loadMoreEnd(false)
        }else{
            hideProgress()
            this.setEmptyView(R.layout.layout_item_common_empty)
        }
        return 0
    }
}
