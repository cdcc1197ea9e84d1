/*
 * Fetches a page address from the server and shows it in an embedded web fragment, and on tapping
 * an image view fetches a second address and opens it in a dialog holding a WebView. Both requests
 * build an HttpSubscriber tied to the activity lifecycle, show the loading dialog, then start the
 * request. Each callback hides that dialog first, so success and error both close it; errors only
 * show a centered toast.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.ImageView
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.bean.WebUrlBean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.gk.m.ui.fragment.WebFragment
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.tencent.smtt.sdk.WebView

class ZhinanActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_zhinan

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen uses its own zhinan_toolbar from the layout, whose navigation button closes
        // the activity.
        hideToolBar()
        findViewById<Toolbar>(R.id.zhinan_toolbar).setNavigationOnClickListener { finish() }
        // The first page is requested as soon as the activity is created; the second only on
        // tapping iv_refersh, and each tap sends a fresh request.
        loadZhinan()
        findViewById<ImageView>(R.id.iv_refersh).setOnClickListener { loadXuzhi() }
    }


    private fun loadZhinan() {
        HttpSubscriber(object : OnResultCallBack<WebUrlBean> {
            override fun onSuccess(t: WebUrlBean) {
                hideLoadingDialog()
                // The fragment is placed only after the URL arrives, so webContainer stays empty
                // while loading or after an error.
                loadRootFragment(R.id.webContainer, WebFragment.newInstance(t.content_url, true))
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                centerCustomToast(errorMsg)
            }

        }, lifecycle).also {
            // The dialog is shown before the request starts so that a fast callback cannot hide it
            // before it appears.
            showLoadingDialog(this)
            HttpManager.loadZhinan(it)
        }
    }

    private fun loadXuzhi() {
        HttpSubscriber(object : OnResultCallBack<WebUrlBean> {
            override fun onSuccess(t: WebUrlBean) {
                hideLoadingDialog()
                // A new dialog is built on each success, so repeated taps can stack several
                // dialogs.
                NiceDialog.init().setLayoutId(R.layout.dialog_xuzhi)
                        .setConvertListener(object : ViewConvertListener() {
                            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                                val webView = holder.getView<WebView>(R.id.xuzhi_webview)
                                webView.settings.apply {
                                    // Scripts are enabled for the loaded page and may open windows
                                    // by themselves.
                                    javaScriptEnabled = true
                                    javaScriptCanOpenWindowsAutomatically = true
                                }
                                webView.loadUrl(t.content_url)
                                holder.getView<Button>(R.id.btn_close).setOnClickListener { dialog.dismiss() }
                            }
                        }).setDimAmount(0.3f)
                        .setMargin(16)
                        .show(supportFragmentManager)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                centerCustomToast(errorMsg)
            }

        }, lifecycle).also {
            showLoadingDialog(this)
            HttpManager.loadXuzhi(it)
        }
    }


}
