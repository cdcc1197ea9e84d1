/*
 * Shows a paged news list under an image banner and loads each page from HttpManager.loadNewsList
 * as the user scrolls. current_skip is the shared offset: each request sends it with page_size,
 * and onSuccess adds the number of items it received. The next request therefore starts where the
 * last page ended. Only a response at offset 0 builds the banner from its lb entries.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.adapter.NewsAdapter
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.bean.NewsParentBean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.gk.m.tools.BannerImageLoader
import com.calvonex.smart.gk.m.view.CustomLoadMoreView
import com.youth.banner.Banner
import org.jetbrains.anko.startActivity

class NewsListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.news))
        initView()
        loadNewsList()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@NewsListActivity)
            mAdapter.bindToRecyclerView(findViewById(R.id.recyclerView))
            // Load more stays off while the first page does not fill the screen.
            mAdapter.disableLoadMoreIfNotFullPage()
            mAdapter.setHeaderAndEmpty(true)
            // A preload number of 1 asks for the next page just before the last item is shown.
            mAdapter.setPreLoadNumber(1)
            mAdapter.setEnableLoadMore(true)
            mAdapter.setLoadMoreView(CustomLoadMoreView())
            // Reaching the end calls loadNewsList again, which reads current_skip at that moment.
            mAdapter.setOnLoadMoreListener({ loadNewsList() }, findViewById(R.id.recyclerView))
        }
    }

    internal val mAdapter: NewsAdapter by lazy { NewsAdapter() }
    /**
     * Holds the offset of the next page, which is the count of news items received so far.
     */
    internal var current_skip = 0
    /**
     * A page shorter than this means the list has no more items.
     */
    internal val page_size = 20
    private fun loadNewsList() {
        val back = object : OnResultCallBack<NewsParentBean> {
            override fun onSuccess(t: NewsParentBean) {
                hideLoadingDialog()
                // The banner is built only while the offset is still 0, so later pages leave it
                // alone; an empty first page keeps the offset at 0.
                if (current_skip == 0) {
                    findViewById<Banner>(R.id.banner)
                            .setImageLoader(BannerImageLoader())
                            .setBannerStyle(5)
                            .setBannerTitles(t.lb.map { item -> item.title })
                            .setImages(t.lb.map { item -> item.thumb })
                            .setDelayTime(5000)
                    // Tapping the banner opens the content_url of the tapped lb entry in
                    // WebActivity, under the news detail title.
                    findViewById<Banner>(R.id.banner)
                            .setOnBannerListener { position -> startActivity<WebActivity>(WebActivity.TITLE to getString(R.string.news_detail), WebActivity.URL to t.lb[position].content_url) }
                    findViewById<Banner>(R.id.banner).start()
                }
                // Fill the first page or append the next one, then advance the paging offset
                val list = t.list
                var count = 0
                if (list.isNotEmpty()) {
                    if (mAdapter.data.isEmpty()) {
                        hideLoadingDialog()
                        mAdapter.setNewData(list)
                    } else {
                        mAdapter.addData(list)
                    }
                    // For example, pages of 20, 20 and 7 items move the offset to 20, 40 and 47,
                    // and the 7-item page ends loading.
                    if (list.size < page_size) {
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreComplete()
                    }
                    count = list.size
                } else if (current_skip != 0) {
                    // An empty page after the first one ends loading.
                    mAdapter.loadMoreEnd(false)
                } else {
                    hideLoadingDialog()
                    // An empty first page shows the empty layout in place of items.
                    mAdapter.setEmptyView(R.layout.layout_item_common_empty)
                }
                current_skip += count
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                // The footer shows the failure, and a tap on it asks for the page again.
                mAdapter.loadMoreFail()
                centerCustomToast(errorMsg)
            }
        }
        val subscriber = HttpSubscriber(back, lifecycle)
        showLoadingDialog(this)
        HttpManager.loadNewsList(subscriber, current_skip, page_size)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_news_list
    }
}
