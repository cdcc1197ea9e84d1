/*
 * Shows a map screen whose MapFragment is chosen by the MAPID extra. The screen also has a back
 * button, a search field that only opens SearchActivity, and a QR button. The QR button asks for
 * camera permission and then starts QrActivity for a result. onActivityResult passes the scanned
 * text to search, which queries HttpManager behind a loading dialog and opens PlayerActivity when
 * exactly one exhibit matches.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.frame.easyqr.QrActivity
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.bean.SearchResultBean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.gk.m.ui.fragment.map.MapFragment
import org.jetbrains.anko.startActivity

class MapActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolBar()
        initView()
        // With no MAPID extra, the fragment gets map id 0.
        loadRootFragment(R.id.container, MapFragment.newInstance(intent.getIntExtra("MAPID", 0)))
    }

    private fun initView() {
        // The input field only opens the search screen, so it takes no typing
        findViewById<EditText>(R.id.et_input).inputType = InputType.TYPE_NULL
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<EditText>(R.id.et_input).setOnClickListener { startActivity<SearchActivity>() }
        findViewById<ImageView>(R.id.iv_qr).setOnClickListener {
            // The scanner is started only from inside the camera permission callback.
            askPermission(Manifest.permission.CAMERA) {
                val intent = Intent(this@MapActivity, QrActivity::class.java)
                intent.putExtra("NUMFILTER", false)
                // Uses request code 0; the scan comes back through onActivityResult below.
                startActivityForResult(intent, 0)
            }
        }
    }

    /**
     * type goes unchanged to HttpManager.search, and the scan path calls this with 1 instead of
     * the default 2.
     */
    private fun search(keyword: String, type: Int = 2) {
        val back = object : OnResultCallBack<List<SearchResultBean>> {
            override fun onSuccess(t: List<SearchResultBean>) {
                hideLoadingDialog()
                // Only a single match is opened: one result plays its exhibit_id, while an empty
                // list or, say, three results show the unknown-exhibit toast.
                if (t.isNotEmpty() && t.size == 1) {
                    startActivity<PlayerActivity>(PlayerActivity.ID to t[0].exhibit_id)
                } else {
                    centerCustomToast(getString(R.string.unknown_exhibit))
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                centerCustomToast(errorMsg)
            }
        }
        val subscriber = HttpSubscriber(back, lifecycle)
        // Both callbacks hide this dialog, so it stays up until the request succeeds or fails.
        showLoadingDialog(this)
        HttpManager.search(subscriber, type, keyword)
    }

    // Result of the QR scanner: search the scanned code
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            // A cancelled scan or a result without data starts no search.
            if (resultCode == Activity.RESULT_OK) {
                val str = data.getStringExtra(QrActivity.RESULT)
                search(str, 1)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_map
    }
}
