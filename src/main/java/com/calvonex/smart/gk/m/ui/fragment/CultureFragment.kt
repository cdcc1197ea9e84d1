/*
 * Shows a titled screen whose pager holds one tab per culture category loaded from the server. The
 * title is set once the view exists, but the category request waits for onLazyInitView. A loading
 * dialog covers the request. A non-empty result builds the pager and binds the tab strip, and an
 * error shows a centered toast.
 */
package com.calvonex.smart.gk.m.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.adapter.CulturePagerAdapter
import com.calvonex.smart.gk.m.base.BaseApp
import com.calvonex.smart.gk.m.base.BaseFragment
import com.calvonex.smart.gk.m.bean.CultureCateBean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import kotlinx.android.synthetic.main.fragment_wenchuang.*

/**
 * description: 文创 fragment
 */

class CultureFragment : BaseFragment() {

    companion object {
        fun newInstance(): CultureFragment = CultureFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_wenchuang, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        loadCultrueCates()
    }

    private fun initView() {
        tv_title.text = getString(R.string.tab_wenchuang)
    }

    /**
     * 获取分类
     */
    private fun loadCultrueCates() {
        val callback = object : OnResultCallBack<List<CultureCateBean>> {
            override fun onSuccess(t: List<CultureCateBean>) {
                hideLoadingDialog()
                // An empty list leaves the pager without an adapter and shows no tabs and no
                // message.
                if (t.isNotEmpty()) {
                    viewPager.adapter =
                            CulturePagerAdapter(t, childFragmentManager, BaseApp.instance)
                    // Keeps every category page alive off screen, so swiping never destroys child
                    // fragments; with five categories the limit is five.
                    viewPager.offscreenPageLimit = viewPager.adapter!!.count

                    // The strip is bound after the adapter is set, so it takes its tabs from the
                    // new pages.
                    slidingTabs.setViewPager(viewPager)
                    slidingTabs.currentTab = 0
                    slidingTabs.notifyDataSetChanged()
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                _mActivity.centerCustomToast(errorMsg)
            }
        }
        val subscriber = HttpSubscriber(callback, lifecycle)
        // The dialog is shown before the request, and both callback paths hide it.
        showLoadingDialog(_mActivity)
        HttpManager.loadCultrueCates(subscriber)
    }

}
