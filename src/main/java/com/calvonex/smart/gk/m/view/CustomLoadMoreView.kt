/*
 * The load-more footer of the paged lists: layout_load_more with its loading, failed and end
 * views.
 */
package com.calvonex.smart.gk.m.view

import com.calvonex.smart.gk.m.R
import com.chad.library.adapter.base.loadmore.LoadMoreView

class CustomLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.layout_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
