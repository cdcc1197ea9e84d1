/*
 * Builds the profile tab with a fixed avatar and title. Its menu rows open the guide, feedback,
 * help and language screens, and a questionnaire row fetches data before opening a web page.
 * initView wires the views once from onViewCreated. onSupportVisible rewrites the visitor name and
 * ID from device_num on each call, so a changed value shows again. getQuestion uses the same
 * loading-dialog and lifecycle-bound HttpSubscriber steps as GuideFragment's list request.
 */
package com.calvonex.smart.gk.m.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.base.BaseFragment
import com.calvonex.smart.gk.m.base.device_num
import com.calvonex.smart.gk.m.bean.Question
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.extend.loadCircleImage
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.gk.m.ui.activity.FeedbackActivity
import com.calvonex.smart.gk.m.ui.activity.LanguageActivity
import com.calvonex.smart.gk.m.ui.activity.TipsActivity
import com.calvonex.smart.gk.m.ui.activity.WebActivity
import com.calvonex.smart.gk.m.ui.activity.ZhinanActivity

import kotlinx.android.synthetic.main.fragment_mine.view.*
import org.jetbrains.anko.startActivity

/**
 *    desc   : 我的界面
 */
class MineFragment : BaseFragment() {

    companion object {
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

    }

    private fun initView() {
        view!!.iv_avatar.loadCircleImage(_mActivity, R.mipmap.ic_launcher)
        view!!.tv_title.text = getString(R.string.tab_mine)

        // 指南
        view!!.miv_zhinan.setOnClickListener {
            _mActivity.startActivity<ZhinanActivity>()
        }

        // 留言
        view!!.mvFeedback.setOnClickListener {
            _mActivity.startActivity<FeedbackActivity>()
        }

        // 调查问卷
        view!!.mvQuestion.setOnClickListener {
            // No screen opens here directly; WebActivity starts only from getQuestion's success
            // callback.
            getQuestion()
        }

        // 帮助中心
        view!!.miv_help.setOnClickListener {
            _mActivity.startActivity<TipsActivity>(TipsActivity.SHOW_BACK to true)
        }

        // 语言切换
        view!!.miv_lan.setOnClickListener {
            // FROM is passed as 1; what that value selects is decided inside LanguageActivity.
            _mActivity.startActivity<LanguageActivity>(LanguageActivity.FROM to 1)
        }
    }


    override fun onSupportVisible() {
        super.onSupportVisible()

        // The name is rewritten only when device_num has more than five characters; shorter values
        // keep the layout's text. For "ABCDEF12" (length 8), subSequence(4, 8) gives "EF12",
        // appended to the youke string.
        if (device_num.isNotEmpty() && device_num.length > 5) {
            view!!.tv_username.text = getString(R.string.youke) + device_num.subSequence(device_num.length - 4, device_num.length)
        }
        // Set on every call, even when device_num is empty, which leaves just "ID:".
        view!!.tv_id.text = "ID:" + device_num
    }

    /**
     *  获取调查问卷
     */
    private fun getQuestion() {
        val subscriber = HttpSubscriber(object : OnResultCallBack<List<Question>> {
            override fun onSuccess(t: List<Question>) {
                hideLoadingDialog()
                // With no questionnaire the dialog closes and nothing opens, with no message to
                // the user.
                if (t.isEmpty()) {
                    return
                }

                // Only the first entry's url is used; the page title comes from the wenjuan
                // string.
                _mActivity.startActivity<WebActivity>(Pair(WebActivity.URL, t[0].url), Pair(WebActivity.TITLE, getString(R.string.wenjuan)))
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                _mActivity.centerCustomToast(errorMsg)
            }
        }, lifecycle)

        // Shown before the request starts; both callbacks hide it first.
        showLoadingDialog(_mActivity)
        HttpManager.questionList(subscriber)
    }


}
