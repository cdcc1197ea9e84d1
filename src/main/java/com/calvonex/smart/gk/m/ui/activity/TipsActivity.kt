/*
 * Presents a three-page swipeable guide built from string and drawable pairs, used both at first
 * launch and when reopened with a back button. The SHOW_BACK extra decides which mode applies: it
 * shows iv_back and sets the last page's boolean flag to its negation.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.os.Bundle
import android.view.View
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.adapter.SplashGuidePagerAdapter
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.bean.SplashGuideBean
import com.calvonex.smart.gk.m.extend.setFullScreen
import kotlinx.android.synthetic.main.activity_tips.*

class TipsActivity : BaseActivity() {

    companion object {
        val SHOW_BACK = "TipsActivity:SHOW_BACK"
    }

    // Read lazily from the launching intent; a missing extra counts as false, the same as the
    // launch from SplashActivity.
    private val show_back by lazy {
        intent.getBooleanExtra(SHOW_BACK,false)
    }

    override fun getLayoutId() = R.layout.activity_tips

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolBar()
        setFullScreen()

        val beanList = listOf(
                SplashGuideBean(getString(R.string.guide_map), R.drawable.app_img_splash_1,false),
                SplashGuideBean(getString(R.string.guide_list), R.drawable.app_img_splash_2,false),
                SplashGuideBean(getString(R.string.guide_audio), R.drawable.app_img_splash_3,!show_back)
        )

        view_pager.adapter = SplashGuidePagerAdapter(beanList, supportFragmentManager)

        // Without SHOW_BACK the back button keeps its layout visibility and gets no click
        // listener.
        if (show_back) {
            iv_back.visibility = View.VISIBLE
            iv_back.setOnClickListener {
                finish()
            }
        }
    }
}
