/*
 * Loads one exhibition's info, shows its intro page in a WebFragment and offers a button that
 * opens that exhibition's exhibit list. The exhibition id comes from the intent, and the request
 * is sent from onCreate behind a loading dialog that both callbacks dismiss. The button's click
 * listener is attached only on success, so until then, or after an error, tapping it does nothing.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.os.Bundle

import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.bean.exhibition_info_bean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.gk.m.ui.fragment.WebFragment

import kotlinx.android.synthetic.main.activity_exhibition_detail.*

import org.jetbrains.anko.startActivity

class ExhibitionDetailActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_exhibition_detail

    private val exhibition_id by lazy {
        intent.getIntExtra(ID, -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.exhibition_detail))

        loadExhibitionInfo()
    }

    private fun loadExhibitionInfo() {
        val onResult = object : OnResultCallBack<exhibition_info_bean> {
            override fun onSuccess(t: exhibition_info_bean) {
                hideLoadingDialog()
                // The intro URL from the response is loaded into the container view.
                loadRootFragment(R.id.container, WebFragment.newInstance(t.intro_url,true))
                btn_go.setOnClickListener {
                    // Passes the exhibition id and the exhibition's name as the list title. IS_LB
                    // is fixed at 2, the same as ExhibitListActivity's default.
                    startActivity<ExhibitListActivity>(ExhibitListActivity.ID to exhibition_id, ExhibitListActivity.TITLE to t.exhibition_name,
                            ExhibitListActivity.IS_LB to 2)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                centerCustomToast(errorMsg)
            }
        }
        showLoadingDialog(this)
        HttpManager.loadExhibitionInfo(HttpSubscriber(onResult, lifecycle), exhibition_id)
    }

    companion object {
        /**
         * Intent extra key for the exhibition id; -1 is used when it is absent.
         */
        val ID = "ExhibitionDetailActivity:ID"

    }

}
