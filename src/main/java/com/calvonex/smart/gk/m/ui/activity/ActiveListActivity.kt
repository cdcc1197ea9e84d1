/*
 * Shows a paged list of activities under an image banner, both fetched through HttpManager.
 * loadActiveList runs once from onCreate and again whenever the adapter requests more. Each
 * response appends rows and advances current_skip by the number of rows received. The banner and
 * the empty view are handled only for the response at offset zero, so they rely on current_skip
 * being read before it is advanced.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.adapter.ActiveAdapter
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.bean.ActiveParentBean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.gk.m.tools.BannerImageLoader
import com.calvonex.smart.gk.m.view.CustomLoadMoreView
import kotlinx.android.synthetic.main.activity_active_list.*
import org.jetbrains.anko.startActivity

class ActiveListActivity : BaseActivity() {

    private val page_size = 20

    /**
     * Offset sent with each request; it grows by each page's row count, so zero means the first
     * page is loading.
     */
    private var current_skip = 0

    private val mAdapter by lazy { ActiveAdapter() }

    override fun getLayoutId(): Int =R.layout.activity_active_list


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar(getString(R.string.active_yugao))

        initView()
        loadActiveList()
    }



    private fun initView(){

        recyclerView.layoutManager = LinearLayoutManager(this)

        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.disableLoadMoreIfNotFullPage()
        mAdapter.setHeaderAndEmpty(true)
        mAdapter.setPreLoadNumber(1)
        mAdapter.setEnableLoadMore(true)
        mAdapter.setLoadMoreView(CustomLoadMoreView())
        // Load-more calls loadActiveList again, which reuses current_skip as the next offset.
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadActiveList() }
        }, recyclerView)

    }

    private fun loadActiveList() {

        val subscriber = HttpSubscriber(object : OnResultCallBack<ActiveParentBean> {
            override fun onSuccess(t: ActiveParentBean) {

                hideLoadingDialog()

                // Only the first page builds the banner, so later pages do not restart it; a click
                // indexes into that page's lb list.
                if (current_skip == 0) {

                    banner.setImageLoader(BannerImageLoader())
                            .setBannerStyle(5)
                            .setBannerTitles(t.lb.map { it.title })
                            .setImages(t.lb.map { it.thumb })
                            .setDelayTime(5000)

                    banner.setOnBannerListener { index ->
                        startActivity<WebActivity>(
                                WebActivity.TITLE to getString(R.string.active_detail),
                                WebActivity.URL to t.lb[index].content_url

                        )
                    }
                    banner.start()
                }

                val list = t.list
                // number of items received in this page, added to the skip offset
                var added = 0
                if (list.isNotEmpty()) {
                    if (mAdapter.data.isEmpty()) {
                        hideLoadingDialog()
                        mAdapter.setNewData(list)
                    } else {
                        mAdapter.addData(list)
                    }
                    // A short page means no more data: a 20-row page gives loadMoreComplete and
                    // skip 20, then a 7-row page ends loading and skip becomes 27.
                    if (list.size < page_size) {
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreComplete()
                    }
                    added = list.size
                } else if (current_skip != 0) {
                    // An empty page after earlier data ends loading without adding rows.
                    mAdapter.loadMoreEnd(false)
                } else {
                    // The first request returned nothing, so the empty layout is shown instead of
                    // rows.
                    hideLoadingDialog()
                    mAdapter.setEmptyView(R.layout.layout_item_common_empty)
                }
                current_skip += added

            }


            // current_skip is left unchanged on failure, so the next request repeats the same
            // offset.
            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                // The footer shows the failure, and a tap on it asks for the page again.
                mAdapter.loadMoreFail()

                centerCustomToast(errorMsg)
            }
        }, lifecycle)

        // The dialog appears for every request, including load-more pages, and is hidden in both
        // callbacks.
        showLoadingDialog(this)
        HttpManager.loadActiveList(subscriber, current_skip, page_size)

    }
}
