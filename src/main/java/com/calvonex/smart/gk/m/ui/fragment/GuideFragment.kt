/*
 * Shows the exhibition guide list, with entry points for search and QR scanning. Views are wired
 * in onViewCreated, but the list request waits for onLazyInitView. loadMapList shows a loading
 * dialog and hands HttpManager an HttpSubscriber tied to the fragment lifecycle; it then fills
 * mAdapter or swaps in an empty or network-error view. A scanned code comes back through
 * onActivityResult and goes to the hosting MainActivity's search.
 */
package com.calvonex.smart.gk.m.ui.fragment

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.frame.easyqr.QrActivity
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.adapter.GuideAdapter
import com.calvonex.smart.gk.m.base.BaseFragment
import com.calvonex.smart.gk.m.bean.GuideBean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.qrcode.activity.CaptureActivity
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.exception.ApiException
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.gk.m.ui.activity.MainActivity
import com.calvonex.smart.gk.m.ui.activity.SearchActivity

import kotlinx.android.synthetic.main.fragment_guide.view.*
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

/**
 *    desc   : 导览界面
 */
class GuideFragment : BaseFragment() {

    /**
     * Created on first access and shared by initView and loadMapList's callbacks, so its data is
     * what the retry check reads.
     */
    val mAdapter: GuideAdapter by lazy { GuideAdapter() }

    companion object {
        fun newInstance(): GuideFragment {
            return GuideFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        loadMapList()
    }

    private fun initView() {
        // TYPE_NULL keeps the soft keyboard closed, so the field acts as a button that opens
        // SearchActivity.
        view!!.et_input.inputType = InputType.TYPE_NULL
        view!!.et_input.setOnClickListener {
            _mActivity.startActivity<SearchActivity>()
        }
        view!!.iv_qr.setOnClickListener {
            // The scanner starts only inside the permission callback, so CAMERA must already be
            // granted or granted from the prompt.
            askPermission(Manifest.permission.CAMERA) {
                //all permissions already granted or just granted
                // 扫描二维码
                startActivityForResult(Intent(_mActivity, CaptureActivity::class.java), 0)
            }
        }

        view!!.recyclerView.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(view!!.recyclerView)
    }

    /**
     * 页面返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan can return no Intent; returning here avoids reading an extra from null.
        // Any request code is handled the same way.
        if (data == null) {
            return
        }

        if (resultCode == RESULT_OK) {
            // The cast assumes the host is MainActivity; the scanned text is passed with 1 to its
            // search.
            val result = data.getStringExtra(QrActivity.RESULT)
            (_mActivity as MainActivity).search(result, 1)
        }
    }


    /**
     * 展览导览列表请求
     */
    fun loadMapList() {

        val subscriber = HttpSubscriber(object : OnResultCallBack<List<GuideBean>> {
            override fun onSuccess(t: List<GuideBean>) {
                hideLoadingDialog()
                // An empty list leaves the adapter data unchanged and shows the common empty
                // layout.
                if (t.isNotEmpty()) {
                    mAdapter.setNewData(t)
                } else {
                    mAdapter.setEmptyView(R.layout.layout_item_common_empty)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                _mActivity.centerCustomToast(errorMsg)

                // Only timeout and no-connection codes get the retry view; other errors show only
                // the toast.
                if (code == ApiException.code_TimeOut || code == ApiException.code_UnConnected) {
                    // 网络错误
                    if (mAdapter.data.isEmpty()) {
                        // Replaced only while nothing has loaded, so earlier rows stay visible
                        // after a failed reload; retry reruns loadMapList and its loading dialog.
                        val view = LayoutInflater.from(_mActivity).inflate(R.layout.layout_item_network_error, null)
                        view.find<TextView>(R.id.common_tv_retry).setOnClickListener { loadMapList() }
                        mAdapter.setEmptyView(view)
                    }
                }
            }
        }, lifecycle)

        // Every success and error path hides this dialog first.
        showLoadingDialog(_mActivity)
        HttpManager.loadMapList(subscriber)
    }

}
