/*
 * Shows an exhibition screen made of a recommended exhibition image and two vertical lists, theme
 * and temporary, each showing at most three entries from one network response. onViewCreated
 * configures and binds both lists, and onLazyInitView starts the request through loadExhibitions.
 * A successful result goes to renderView, which fills the image and both adapters and gives each
 * non-empty list a header whose "more" link opens the list screen. A timeout or no-connection
 * failure, while the theme list is still empty, puts a retry view on the theme list that runs the
 * same request again.
 */
package com.calvonex.smart.gk.m.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.adapter.TemporaryExhibitionAdapter
import com.calvonex.smart.gk.m.adapter.ThemeExhibitionAdapter
import com.calvonex.smart.gk.m.base.BaseFragment
import com.calvonex.smart.gk.m.bean.ExhibitionBean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.extend.loadImage
import com.calvonex.smart.gk.m.extend.setFirstTextColor
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.exception.ApiException
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.gk.m.ui.activity.ExhibitionDetailActivity
import com.calvonex.smart.gk.m.ui.activity.ExhibitionListActivity
import kotlinx.android.synthetic.main.fragment_exhibition.*
import org.jetbrains.anko.startActivity

class ExhibitionFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exhibition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        loadExhibitions()
    }

    private fun initView() {
        tv_title.text = getString(R.string.exhibition)
        theme_recyclerview.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
        temporary_recyclerview.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
        theme_recyclerview.isNestedScrollingEnabled = false
        temporary_recyclerview.isNestedScrollingEnabled = false
        // Binding here lets renderView's headers and data and the error view in loadExhibitions
        // appear in these RecyclerViews.
        mThemeAdapter.bindToRecyclerView(theme_recyclerview)
        mTemporaryAdapter.bindToRecyclerView(temporary_recyclerview)
    }

    /**
     * Created lazily on first use, which is the bind call in initView.
     */
    internal val mThemeAdapter: ThemeExhibitionAdapter by lazy { ThemeExhibitionAdapter() }
    private val mTemporaryAdapter: TemporaryExhibitionAdapter by lazy { TemporaryExhibitionAdapter() }
    /**
     * Each of the three response parts is handled only when non-null. A null part leaves its view
     * as it was.
     */
    internal fun renderView(t: ExhibitionBean) {

        //推荐展览
        t.recommend?.let { recommend ->
            iv_recommend_img.loadImage(_mActivity, recommend.exhibition_img)
            iv_recommend_img.setOnClickListener {
                _mActivity.startActivity<ExhibitionDetailActivity>(
                    ExhibitionDetailActivity.ID to recommend.exhibition_id
                )
            }
        }
        //专题展览
        t.theme?.let { themeExhibition ->
            if (themeExhibition.isNotEmpty()) {
                // A header is added only when the list has entries, so an empty list gets no title
                // or "more" link.
                val headerView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_header_exhibiton, null)
                headerView.findViewById<TextView>(R.id.tv_title).setFirstTextColor(getString(R.string.theme_exhibition))
                headerView.findViewById<TextView>(R.id.tv_more).setOnClickListener {
                    // Type 1 opens the list screen for theme exhibitions. The temporary header
                    // below passes 2.
                    _mActivity.startActivity<ExhibitionListActivity>(ExhibitionListActivity.TYPE to 1)
                }
                mThemeAdapter.addHeaderView(headerView)
            }
            // Shows only the first three entries. For example, 5 entries give subList(0, 3),
            // indexes 0 to 2, and 2 entries are shown as they are.
            if (themeExhibition.size > 3) {
                mThemeAdapter.setNewData(themeExhibition.subList(0, 3))
            } else {
                mThemeAdapter.setNewData(themeExhibition)
            }
        }
        //临时展览
        t.temporary?.let { temporary ->
            if (temporary.isNotEmpty()) {
                val headerView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_header_exhibiton, null)
                headerView.findViewById<TextView>(R.id.tv_title).setFirstTextColor(getString(R.string.temporary_exhibition))
                headerView.findViewById<TextView>(R.id.tv_more).setOnClickListener {
                    _mActivity.startActivity<ExhibitionListActivity>(ExhibitionListActivity.TYPE to 2)
                }
                mTemporaryAdapter.addHeaderView(headerView)
            }
            if (temporary.size > 3) {
                mTemporaryAdapter.setNewData(temporary.subList(0, 3))
            } else {
                mTemporaryAdapter.setNewData(temporary)
            }
        }
    }

    internal fun loadExhibitions() {
        val subscriber = HttpSubscriber(object : OnResultCallBack<ExhibitionBean> {
            override fun onSuccess(t: ExhibitionBean) {
                hideLoadingDialog()
                renderView(t)
            }

            // Every error shows its message as a toast. Only timeout and no-connection codes can
            // add the retry view.
            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                _mActivity.centerCustomToast(errorMsg)
                if (code == ApiException.code_TimeOut || code == ApiException.code_UnConnected) {
                    // Only the theme adapter's data is checked, and the retry view is placed on
                    // the theme list only.
                    if (mThemeAdapter.data.isEmpty()) {
                        val errorView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_item_network_error, null)
                        errorView.findViewById<TextView>(R.id.common_tv_retry).setOnClickListener {
                            // Retrying calls this method again, which shows the loading dialog and
                            // sends a new request.
                            loadExhibitions()
                        }
                        mThemeAdapter.emptyView = errorView
                    }
                }
            }

        }, lifecycle)
        // The dialog is shown before the request is sent, and both callbacks hide it.
        showLoadingDialog(_mActivity)
        HttpManager.loadExhibitions(subscriber)
    }


    companion object {
        /**
         * Takes no arguments and puts nothing into the fragment's arguments bundle.
         */
        fun newInstance(): ExhibitionFragment {
            return ExhibitionFragment()
        }
    }
}
