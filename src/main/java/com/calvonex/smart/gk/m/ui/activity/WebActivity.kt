/*
 * Hosts a WebFragment in fl_container, taking the toolbar title and page address from the TITLE
 * and URL intent extras.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.os.Bundle
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.ui.fragment.WebFragment

class WebActivity : BaseActivity() {

    companion object {
        const val TITLE = "WebActivity:TITLE"
        const val URL = "WebActivity:URL"
    }

    override fun getLayoutId() = R.layout.activity_web

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are read once in onCreate, and the title is applied to the toolbar before
        // the fragment loads.
        val title = intent.getStringExtra(TITLE)
        setToolbar(title)
        val url = intent.getStringExtra(URL)
        loadRootFragment(R.id.fl_container, WebFragment.newInstance(url,true))
    }
}
