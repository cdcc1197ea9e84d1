/*
 * Lets the user look up exhibits either by typing a keyword or by scanning a QR code, both of
 * which go through HttpManager.search with a type flag. Typed results fill a vertical list through
 * SearchAdapter, while a scan opens PlayerActivity only when exactly one exhibit comes back. A
 * loading dialog is shown before each request and hidden in either callback, so every search
 * passes through search() to keep that pairing.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.frame.easyqr.QrActivity
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.adapter.SearchAdapter
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.bean.SearchResultBean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.extend.hideKeyboard
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.startActivity

class SearchActivity : BaseActivity() {

    /**
     * Created lazily on first use in initView, where it is bound to the RecyclerView before any
     * result can arrive.
     */
    private val mAdapter: SearchAdapter by lazy {
        SearchAdapter()
    }

    override fun getLayoutId() = R.layout.activity_search

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolBar()
        initView()
    }

    private fun initView() {
        iv_back.visibility = View.VISIBLE
        iv_back.setOnClickListener {
            finish()
        }

        iv_qr.setOnClickListener {
            // The scanner opens only inside the camera-permission callback; request code 0 is not
            // checked later, so onActivityResult treats any OK result with data as a scan.
            askPermission(android.Manifest.permission.CAMERA) {
                val intent = Intent(this, QrActivity::class.java)
                intent.putExtra("NUMFILTER", false)
                startActivityForResult(intent, 0)
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter.bindToRecyclerView(recyclerView)

        // Only the IME search action starts a query; blank or whitespace-only input shows a hint
        // toast and sends no request.
        et_input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = et_input.text.toString()
                if (text.isBlank()) {
                    Toast.makeText(this, R.string.search_input_hint_text, Toast.LENGTH_SHORT).show()
                } else {
                    search(text)
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search starts.
            false
        }
    }

    // type 2: text search, type 1: QR code search
    private fun search(keyword: String, type: Int = 2) {
        val onResult = object : OnResultCallBack<List<SearchResultBean>> {
            override fun onSuccess(t: List<SearchResultBean>) {
                hideLoadingDialog()
                val list = t

                if (type == 2) {
                    //加载文字搜索
                    mAdapter.data.clear()
                    mAdapter.notifyDataSetChanged()
                    if (list.isNotEmpty()) {
                        mAdapter.setNewData(list)
                    } else {
                        mAdapter.setEmptyView(R.layout.layout_item_search_empty)
                    }
                } else {
                    //加载二维码搜索
                    if (list.isNotEmpty() && list.size == 1) {
                        startActivity<PlayerActivity>(PlayerActivity.ID to list[0].exhibit_id)
                    } else {
                        centerCustomToast(getString(R.string.unknown_exhibit))
                    }
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                centerCustomToast(errorMsg)
            }
        }
        val subscriber = HttpSubscriber(onResult, lifecycle)
        // Shown before the request starts; both onSuccess and onError hide it, so neither outcome
        // leaves the dialog open.
        showLoadingDialog(this)
        HttpManager.search(subscriber, type, keyword)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan or one without data starts no search; otherwise the scanned string is
        // sent with type 1.
        if (data != null && resultCode == Activity.RESULT_OK) {
            val result = data.getStringExtra(QrActivity.RESULT)
            search(result, 1)
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the soft keyboard whenever the activity stops, for example when the scanner or
        // player screen is opened.
        hideKeyboard()
    }
}
