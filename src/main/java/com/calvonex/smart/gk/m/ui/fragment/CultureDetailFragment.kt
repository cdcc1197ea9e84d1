package com.calvonex.smart.gk.m.ui.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.adapter.CultureAdapter
import com.calvonex.smart.gk.m.base.BaseFragment
import com.calvonex.smart.gk.m.bean.CultureBean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.extend.loadImage
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.exception.ApiException
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder

/**
 * Shows a two-column grid of culture items of one type and opens a dialog with an item's image and
 * title when it is tapped. newInstance stores the type in the arguments, onCreate reads it into
 * type, and loadCultrue sends it with the request. The request runs in onLazyInitView rather than
 * at view creation, and its callbacks fill the adapter or set an empty view. A timeout or lost
 * connection with no data yet shows a network-error view whose retry repeats the same request.
 */
class CultureDetailFragment : BaseFragment() {
    companion object {
        /**
         * Bundle key under which newInstance stores the type and onCreate reads it back.
         */
        const val TYPE = "CultureDetailFragment:TYPE"

        fun newInstance(type: Int) = CultureDetailFragment().apply {
            val b = Bundle()
            b.putInt(TYPE, type)
            arguments = b
        }

    }

    /**
     * Stays -1 when the fragment has no arguments, and that value is then sent with the request.
     */
    private var type: Int = -1
    private val mAdapter: CultureAdapter by lazy { CultureAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getInt gives 0 when the key is absent from an existing bundle.
            type = it.getInt(TYPE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_culture_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(_mActivity, 2)
        // The adapter is bound before any data arrives, so the empty views set in the callbacks
        // have a RecyclerView to show in.
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = mAdapter.data[position]


            // The item is read at tap time from the adapter's current data, and a new dialog is
            // built on every tap.
            NiceDialog.init().setLayoutId(R.layout.dialog_culture)
                    .setConvertListener(object : ViewConvertListener() {
                        override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                            holder.getView<ImageView>(R.id.iv_img).loadImage(_mActivity, bean.img)
                            holder.getView<TextView>(R.id.tv_title).text = bean.title
                            holder.getView<ImageView>(R.id.iv_close).setOnClickListener {
                                dialog.dismiss()
                            }
                        }
                    }).setDimAmount(0.3f).show(fragmentManager)
        }
    }

    /**
     * The list is fetched on this first lazy init, not in onViewCreated.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        loadCultrue()
    }

    private fun loadCultrue() {
        HttpSubscriber(object : OnResultCallBack<List<CultureBean>> {
            override fun onSuccess(t: List<CultureBean>) {
                hideLoadingDialog()
                // A non-empty result replaces the data; an empty one shows the common empty layout
                // instead.
                if (!t.isEmpty()) {
                    mAdapter.setNewData(t)
                } else {
                    mAdapter.setEmptyView(R.layout.layout_item_common_empty)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                _mActivity.centerCustomToast(errorMsg)
                // Only timeouts and lost connections get the retry view; other errors just show
                // the toast.
                if (code == ApiException.code_TimeOut || code == ApiException.code_UnConnected) {
                    if (mAdapter.data.isEmpty()) {
                        //仅当现在没有数据是才能设置空布局
                        val emptyView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_item_network_error, null)
                        emptyView.findViewById<TextView>(R.id.common_tv_retry).setOnClickListener {
                           // Retry runs the whole request again, loading dialog and current type
                           // included.
                           loadCultrue()//重试
                        }
                        mAdapter.setEmptyView(emptyView)
                    }
                }
            }

        }, lifecycle).also {
            // Shown before the request starts; both callbacks hide it again.
            showLoadingDialog(_mActivity)
            HttpManager.loadCultrue(it, type)
        }
    }

}
