/*
 * Shows a web page from the URL extra in landscape, inside an AgentWeb view placed in the
 * web_container layout. initWeb, called from onCreate, builds the AgentWeb and makes the
 * container, WebView and AgentWeb parent layout transparent. The resume, pause and destroy
 * callbacks then forward to AgentWeb's web lifecycle, so they rely on initWeb having set
 * mAgentWeb.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout

import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.extend.setLandscape
import com.just.agentweb.AgentWeb

import me.yokeyword.fragmentation.SupportActivity

class QuanJingActivity : SupportActivity() {
    companion object {
        const val URL = "QuanJingActivity:URL"
    }

	/**
	 * Assigned only in initWeb; any lifecycle callback reached before that throws.
	 */
	lateinit var mAgentWeb: AgentWeb
	lateinit var mWebView:WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_quanjing)

        setLandscape(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val url = intent.getStringExtra(URL)
        initWeb(url)
    }



    fun initWeb(url:String) {
		// Builds the view full size in the container, with a top progress indicator in the primary
		// dark colour and strict security checks, then loads the URL at once.
		mAgentWeb = AgentWeb.with(this)
				.setAgentWebParent(findViewById<LinearLayout>(R.id.web_container),
						LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
				.useDefaultIndicator(ContextCompat.getColor(this, R.color.common_colorPrimaryDark),0)
				.setSecurityType(AgentWeb.SecurityType.STRICT_CHECK).createAgentWeb().ready().go(url)


		mWebView = mAgentWeb.webCreator.webView

		mWebView.overScrollMode = WebView.OVER_SCROLL_NEVER

		//背景透明效果：
		findViewById<LinearLayout>(R.id.web_container).setBackgroundColor(Color.TRANSPARENT) //关键

		mWebView.setBackgroundColor(Color.TRANSPARENT) //关键，这里Webview的背景色一定要设置为透明

		// All three layers, container, WebView and AgentWeb parent, must be transparent or
		// whichever remains opaque hides what lies behind the page.
		mAgentWeb.webCreator.webParentLayout.setBackgroundColor(Color.TRANSPARENT) //关键，父对象里面也要加上

	}

	override fun onResume() {
		mAgentWeb.webLifeCycle.onResume()
		super.onResume()
	}

	override fun onPause() {
		mAgentWeb.webLifeCycle.onPause()
		super.onPause()
	}

	override fun onDestroy() {
		mAgentWeb.webLifeCycle.onDestroy()
		super.onDestroy()
	}
}
