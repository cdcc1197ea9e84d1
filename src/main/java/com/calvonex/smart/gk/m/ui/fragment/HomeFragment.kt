/*
 * Runs the home screen: onViewCreated calls initView, which wires the taps for search, overview,
 * activity list, guide, panorama and QR scan, gives each list its layout manager and binds the
 * three adapters to their RecyclerViews. Home data is requested through HttpManager.loadHome from
 * onLazyInitView, and a successful reply goes to renderView, which fills the banner and the
 * activity, exhibit and news lists. renderView writes into the views and adapters that initView
 * has already set up. Each request shows a loading dialog first, and both of its callbacks hide it
 * again. A scan result comes back through onActivityResult and is passed to MainActivity.search.
 */
package com.calvonex.smart.gk.m.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.calvonex.frame.easyqr.QrActivity
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.adapter.HomeActivityAdapter
import com.calvonex.smart.gk.m.adapter.HomeExhibitAdapter
import com.calvonex.smart.gk.m.adapter.HomeNewsAdapter
import com.calvonex.smart.gk.m.base.BaseFragment
import com.calvonex.smart.gk.m.bean.HomeBean
import com.calvonex.smart.gk.m.bean.OverViewBean
import com.calvonex.smart.gk.m.bean.QuanJingBean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.extend.setFirstTextColor
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.exception.ApiException
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.gk.m.ui.activity.ActiveListActivity
import com.calvonex.smart.gk.m.ui.activity.ExhibitListActivity
import com.calvonex.smart.gk.m.ui.activity.MainActivity
import com.calvonex.smart.gk.m.ui.activity.NewsListActivity
import com.calvonex.smart.gk.m.ui.activity.QuanJingActivity
import com.calvonex.smart.gk.m.ui.activity.SearchActivity
import com.calvonex.smart.gk.m.ui.activity.WebActivity
import com.calvonex.smart.gk.m.ui.activity.ZhinanActivity
import com.calvonex.smart.gk.m.view.MZBannerView
import com.calvonex.smart.gk.m.qrcode.activity.CaptureActivity
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.gk.m.adapter.EXBannerViewHolder

import org.jetbrains.anko.startActivity

class HomeFragment : BaseFragment() {


    /**
     * Internal rather than private. loadHome's error path reads its data to decide whether
     * anything has been shown yet.
     */
    internal val mActivityAdapter by lazy { HomeActivityAdapter() }
    private val mNewsAdapter by lazy { HomeNewsAdapter() }
    private val mExhibitAdapter by lazy { HomeExhibitAdapter() }


    companion object {
        fun newInstance() = HomeFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        loadHome()
    }

    private fun initView() {
        // TYPE_NULL keeps the soft keyboard from opening, so the field acts only as a button that
        // starts SearchActivity.
        requireView().findViewById<EditText>(R.id.et_input).inputType = InputType.TYPE_NULL
        requireView().findViewById<EditText>(R.id.et_input)
                .setOnClickListener {
                    _mActivity.startActivity<SearchActivity>()
                }

        requireView().findViewById<TextView>(R.id.tv_overview)
                .setOnClickListener {
                    loadOverView()
                }

        requireView().findViewById<TextView>(R.id.tv_activity)
                .setOnClickListener {
                    _mActivity.startActivity<ActiveListActivity>()
                }

        requireView().findViewById<TextView>(R.id.tv_zhinan)
                .setOnClickListener {
                    _mActivity.startActivity<ZhinanActivity>()
                }

        requireView().findViewById<TextView>(R.id.tv_quanjing)
                .setOnClickListener {
                    loadQuanjingUrl()
                }

        requireView().findViewById<EditText>(R.id.et_input)
                .setOnClickListener { _mActivity.startActivity<SearchActivity>() }

        requireView().findViewById<ImageView>(R.id.iv_qr)
                .setOnClickListener {
                    // CaptureActivity is started only after the camera permission is granted.
                    // Request code 0 is not checked when the result comes back.
                    askPermission(Manifest.permission.CAMERA) {
                        startActivityForResult(Intent(_mActivity, CaptureActivity::class.java), 0)
                    }
                }

        // Activity and news rows stack vertically, while exhibits use a three-column grid.
        requireView().findViewById<RecyclerView>(R.id.activity_recyclerview).layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.exhibit_recyclerview).layoutManager = GridLayoutManager(_mActivity, 3)
        requireView().findViewById<RecyclerView>(R.id.news_recyclerview).layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)

        // Nested scrolling is turned off only for the activity and news lists; the exhibit grid
        // keeps the default.
        requireView().findViewById<RecyclerView>(R.id.activity_recyclerview).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.news_recyclerview).isNestedScrollingEnabled = false

        // Binding here is what lets renderView later attach headers, data and empty views through
        // the adapters alone.
        mActivityAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.activity_recyclerview))
        mNewsAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.news_recyclerview))
        mExhibitAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.exhibit_recyclerview))
    }

    /**
     * Any result that has data and RESULT_OK is handled, whatever its request code. The host
     * activity must be a MainActivity, or the cast throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null && resultCode == Activity.RESULT_OK) {
            (_mActivity as MainActivity).search(data.getStringExtra(QrActivity.RESULT), 1)
        }

    }

    /**
     * Fills the banner and the three lists from one HomeBean.
     */
    internal fun renderView(t: HomeBean) {
        // Looping only makes sense with two or more pages. With 0 or 1 exhibition entries the
        // banner stays still; with 3 it cycles.
        if (t.exhibition.size <= 1) {
            requireView().findViewById<MZBannerView>(R.id.banner).setLoop(false)
        } else {
            requireView().findViewById<MZBannerView>(R.id.banner).setLoop(true)
        }
        // Pages advance every 5000 ms once start is called.
        requireView().findViewById<MZBannerView>(R.id.banner).setDelayedTime(5000)
        requireView().findViewById<MZBannerView>(R.id.banner).setPages(t.exhibition, { EXBannerViewHolder() })
        requireView().findViewById<MZBannerView>(R.id.banner).start()



        // A null active list leaves the adapter untouched. An empty list still calls setNewData,
        // which clears it, but adds no header. Each call with a non-empty list adds one more
        // header.
        t.active?.let { active ->
            if (active.isNotEmpty()) {
                // Inflated with no parent, so the header is owned only by the adapter it is added
                // to.
                val view = LayoutInflater.from(_mActivity).inflate(R.layout.layout_header_exhibiton, null)
                view.findViewById<TextView>(R.id.tv_type_name).setFirstTextColor(getString(R.string.active_yugao))
                view.findViewById<TextView>(R.id.tv_more).setOnClickListener {
                    _mActivity.startActivity<ActiveListActivity>()
                }

                mActivityAdapter.addHeaderView(view)
            }

            mActivityAdapter.setNewData(active)
        }


        t.exhibit?.let { exhibit ->
            if (exhibit.isNotEmpty()) {
                // Unlike activities and news, the exhibit header is a fixed view in the fragment
                // layout that starts hidden and is made visible here, so repeated calls do not
                // stack headers. The lookups below find the first tv_type_name and tv_more in the
                // fragment's own hierarchy.
                requireView().findViewById<View>(R.id.exhibit_header).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_type_name).setFirstTextColor(getString(R.string.guangcang_jingpin))
                requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener {
                    // Opens the full exhibit list with ID 0, the same title as this header, and
                    // IS_LB set to 1.
                    _mActivity.startActivity<ExhibitListActivity>(ExhibitListActivity.ID to 0, ExhibitListActivity.TITLE to getString(R.string.guangcang_jingpin), ExhibitListActivity.IS_LB to 1)
                }
            }
            mExhibitAdapter.setNewData(exhibit)
        }

        t.news?.let { news ->
            if (news.isNotEmpty()) {
                val view = LayoutInflater.from(_mActivity).inflate(R.layout.layout_header_exhibiton, null)
                view.findViewById<TextView>(R.id.tv_type_name).setFirstTextColor(getString(R.string.news))
                view.findViewById<TextView>(R.id.tv_more).setOnClickListener {
                    _mActivity.startActivity<NewsListActivity>()
                }

                mNewsAdapter.addHeaderView(view)
            }

            mNewsAdapter.setNewData(news)
        }
    }

    /**
     * Requests the home data, tied to the fragment's lifecycle through the subscriber. The dialog
     * is shown before the call, and both callbacks hide it.
     */
    internal fun loadHome() {
        val subscriber = HttpSubscriber<HomeBean>(object : OnResultCallBack<HomeBean> {
            override fun onSuccess(t: HomeBean) {
                hideLoadingDialog()
                renderView(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                // Every error is shown as a toast. Only timeout and no-connection codes can add
                // the retry view.
                _mActivity.centerCustomToast(errorMsg)
                if (code == ApiException.code_TimeOut || code == ApiException.code_UnConnected) {
                    // show a retry view only when nothing has been loaded yet
                    if (mActivityAdapter.data.isEmpty()) {
                        val view = LayoutInflater.from(_mActivity).inflate(R.layout.layout_item_network_error, null)
                        // Retry calls loadHome again, which shows the dialog and repeats the whole
                        // request.
                        view.findViewById<TextView>(R.id.common_tv_retry).setOnClickListener { loadHome() }
                        // The empty view shows only while the activity adapter has no data. A
                        // failed first load shows the retry view, and a later successful
                        // setNewData replaces it with rows.
                        mActivityAdapter.emptyView = view
                    }
                }
            }
        }, lifecycle)
        showLoadingDialog(_mActivity)
        HttpManager.loadHome(subscriber)
    }

    //全景图地址
    private fun loadQuanjingUrl() {
        // Fetches the panorama address and opens QuanJingActivity with content_url under its URL
        // extra. On failure it only hides the dialog and shows a toast.
        val subscriber = HttpSubscriber<QuanJingBean>(object : OnResultCallBack<QuanJingBean> {
            override fun onSuccess(t: QuanJingBean) {
                hideLoadingDialog()
                _mActivity.startActivity<QuanJingActivity>(QuanJingActivity.URL to t.content_url)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                _mActivity.centerCustomToast(errorMsg)
            }
        }, lifecycle)
        showLoadingDialog(_mActivity)
        HttpManager.loadQuanjingUrl(subscriber)
    }

    //概况页地址
    private fun loadOverView() {
        // Fetches the overview page address and opens it in WebActivity with the overview string
        // as its title. Errors only hide the dialog and show a toast.
        val subscriber = HttpSubscriber<OverViewBean>(object : OnResultCallBack<OverViewBean> {
            override fun onSuccess(t: OverViewBean) {
                hideLoadingDialog()
                _mActivity.startActivity<WebActivity>(WebActivity.URL to t.content_url, WebActivity.TITLE to getString(R.string.overview))
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                _mActivity.centerCustomToast(errorMsg)
            }
        }, lifecycle)
        showLoadingDialog(_mActivity)
        HttpManager.loadOverView(subscriber)
    }
}
