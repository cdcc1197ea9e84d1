/*
 * Shows one list of exhibitions, theme or temporary, picked by an integer intent extra that is
 * read once through exhibition_type. onCreate sets the toolbar title from that type, gives the
 * RecyclerView a vertical layout, then calls loadExhibitions. loadExhibitions shows a loading
 * dialog and asks HttpManager for an ExhibitionBean. Its callback hides the dialog, then either
 * passes the bean to renderView, which fills only the adapter for the current type, or toasts the
 * error message.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.adapter.TemporaryExhibitionAdapter
import com.calvonex.smart.gk.m.adapter.ThemeExhibitionAdapter
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.bean.ExhibitionBean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import kotlinx.android.synthetic.main.activity_exhibition_list.*

class ExhibitionListActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the exhibition type; callers put an Int under it, and a missing
         * extra falls back to 1, the theme list.
         */
        val TYPE = "ExhibitionListActivity:TYPE"
    }

    // 1 = theme exhibitions, anything else = temporary exhibitions
    private val exhibition_type by lazy { intent.getIntExtra(TYPE, 1) }
    // Both adapters are lazy, so only the one renderView reaches for the current type is ever
    // created.
    private val mThemeAdapter by lazy { ThemeExhibitionAdapter() }
    private val mTemporaryAdapter by lazy { TemporaryExhibitionAdapter() }

    override fun getLayoutId(): Int = R.layout.activity_exhibition_list
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(if (exhibition_type == 1) getString(R.string.theme_exhibition) else getString(R.string.temporary_exhibition))
        initView()
        loadExhibitions()
    }

    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    private fun renderView(result: ExhibitionBean) {
        if (exhibition_type == 1) {
            mThemeAdapter.bindToRecyclerView(recyclerView)
            // A null list in the result skips setNewData, so the adapter keeps whatever it held
            // before.
            result.theme?.let { mThemeAdapter.setNewData(it) }
        } else {
            mTemporaryAdapter.bindToRecyclerView(recyclerView)
            result.temporary?.let { mTemporaryAdapter.setNewData(it) }
        }


    }


    private fun loadExhibitions() {
        val subscriber = HttpSubscriber(object : OnResultCallBack<ExhibitionBean> {
            override fun onSuccess(t: ExhibitionBean) {
                hideLoadingDialog()
                renderView(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                centerCustomToast(errorMsg)
            }
        }, lifecycle)
        // The dialog opens before the request starts so that both callback paths can hide it.
        showLoadingDialog(this)
        HttpManager.loadExhibitions(subscriber)

    }
}
