/*
 * Shows a web page in a Tencent smtt WebView inside a fragment. newInstance puts the URL and a
 * progress flag into the arguments, onCreate reads them into fields, onViewCreated configures the
 * view's settings and its two clients, and onLazyInitView loads the URL. The clients share one
 * progress bar, keep clicked links from navigating, notify an optional listener a second after a
 * page finishes, and close the host activity when the page alerts "success". Pressing back
 * destroys the WebView and finishes the activity.
 */
package com.calvonex.smart.gk.m.ui.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.base.BaseFragment
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import org.jetbrains.anko.info

class WebFragment : BaseFragment() {
    /**
     * Set through setOnPageFinishedListener; it only hears about pages that finish after it has
     * been set.
     */
    private var onPageFinishedListener: OnPageFinishedListener? = null
    private lateinit var url: String
    private var showProgress = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString(URL)
            // A missing PROGRESS key defaults to true, matching newInstance's default; url is
            // lateinit, so if there were no arguments the later load in onLazyInitView throws.
            showProgress = it.getBoolean(PROGRESS, true)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WebView>(R.id.webView).loadUrl("")
        // A transparent background lets the fragment background show through.
        requireView().findViewById<WebView>(R.id.webView).setBackgroundColor(Color.TRANSPARENT)

        /*不使用缓存，每次都从网络加载*/
        requireView().findViewById<WebView>(R.id.webView).settings.cacheMode =
            WebSettings.LOAD_NO_CACHE
        // JavaScript is enabled because onJsAlert relies on the page's script calling alert to
        // report success.
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically =
            true

        requireView().findViewById<WebView>(R.id.webView).webViewClient =
            object : com.tencent.smtt.sdk.WebViewClient() {
                override fun onPageStarted(
                    webView: WebView?,
                    pageUrl: String?,
                    favicon: Bitmap?
                ) {
                    super.onPageStarted(webView, pageUrl, favicon)
                    if (showProgress)
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                            View.VISIBLE
                }

                override fun onPageFinished(webView: WebView?, pageUrl: String?) {
                    super.onPageFinished(webView, pageUrl)
                    // The bar is hidden on every finish, even when showProgress kept it from
                    // appearing.
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.run {
                        visibility = View.GONE
                    }
                    // Only when a listener is set, onFinished is posted on the progress bar with a
                    // one-second delay, so it runs on the UI thread after the page reports
                    // finished; if the bar is not found, the listener is not called.
                    onPageFinishedListener?.run {
                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.run {
                            postDelayed({ onFinished() }, 1000L)
                        }
                    }

                }

                override fun onReceivedError(
                    webView: WebView,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(webView, request, error)
                }

                // Returning true marks the link as handled, so links clicked inside the page do
                // not navigate this WebView away from the loaded URL.
                override fun shouldOverrideUrlLoading(webView: WebView?, pageUrl: String?): Boolean {
                    //pageUrl为链接url
                    return true
                }
            }


        requireView().findViewById<WebView>(R.id.webView).webChromeClient =
            object : com.tencent.smtt.sdk.WebChromeClient() {
                override fun onProgressChanged(webView: WebView?, newProgress: Int) {
                    super.onProgressChanged(webView, newProgress)
                    // Progress is updated whether or not showProgress is set; only visibility
                    // depends on it.
                    requireView().findViewById<ProgressBar>(R.id.progressBar)
                        ?.run { progress = newProgress }
                }

                override fun onJsAlert(
                    webView: WebView?,
                    pageUrl: String?,
                    message: String?,
                    result: JsResult?
                ): Boolean {
                    //网页弹出success时关闭当前页面
                    // An alert whose text is exactly "success" closes the hosting activity;
                    // any other text just dismisses the alert.
                    if (message == "success") _mActivity.finish()
                    // Confirming releases the script waiting on alert, and returning true keeps
                    // the default alert dialog from appearing.
                    result?.confirm()
                    return true
                }
            }
    }

    /**
     * Loads the URL read from the arguments; the clients installed in onViewCreated report its
     * progress and finish.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        info { "==========$url" }
        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
    }


    /**
     * The WebView is emptied and destroyed before the host activity is finished, so it cannot be
     * used again after back.
     */
    override fun onBackPressedSupport(): Boolean {
        requireView().findViewById<WebView>(R.id.webView).removeAllViews()
        requireView().findViewById<WebView>(R.id.webView).destroy()
        activity?.run { finish() }
        return false
    }


    /**
     * Replaces any earlier listener; nothing here sets it back to null.
     */
    fun setOnPageFinishedListener(listener: OnPageFinishedListener) {
        this.onPageFinishedListener = listener
    }


    interface OnPageFinishedListener {
        fun onFinished()
    }

    companion object {
        /**
         * Keys for the arguments Bundle, written by newInstance and read in onCreate.
         */
        const val URL = "WebPageFragment:url"
        const val PROGRESS = "WebFragment:PROCESS"

        /**
         * showProgress false keeps the progress bar from being shown when a page starts loading.
         */
        fun newInstance(url: String, showProgress: Boolean = true) =
            WebFragment().apply {
                arguments = Bundle().apply {
                    putString(URL, url)
                    putBoolean(PROGRESS, showProgress)
                }
            }
    }
}
