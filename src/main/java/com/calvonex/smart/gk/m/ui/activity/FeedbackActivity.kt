/*
 * Collects feedback text and a phone number and sends them through HttpManager.feedbackSave.
 * onCreate focuses the feedback field and registers the activity as its TextWatcher, so
 * afterTextChanged keeps a character counter current. Tapping the submit view checks that the
 * feedback is not blank and that the phone passes isMobileNum. Either failure opens the fail
 * dialog; otherwise the request is sent. Success opens a dialog whose button closes the activity,
 * and errors are shown as toasts.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.TextView
import android.widget.Toast
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import kotlinx.android.synthetic.main.activity_feedback.*
import java.util.regex.Pattern

class FeedbackActivity : BaseActivity(), TextWatcher {


    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.feedback))

        textView3.text = getString(R.string.feedback)
        editText2.addTextChangedListener(this)
        editText2.isFocusable = true
        editText2.isFocusableInTouchMode = true
        editText2.requestFocus()
        editText2.findFocus()

        // Blank feedback is checked before the phone, and both failures open the same dialog, so
        // the user is not told which field was wrong.
        textView.setOnClickListener {
            if (editText2.text.isNullOrBlank()) {
                showFail()
            } else if (!isMobileNum(editText.text.toString())) {
                showFail()
            } else {
                feedbackSave(editText2.text.toString(), editText.text.toString())
            }
        }

    }

    private fun feedbackSave(content: String, phone: String) {
        HttpManager.feedbackSave(HttpSubscriber(object : OnResultCallBack<Any> {
            override fun onSuccess(t: Any) {
                showSuccess()
            }

            override fun onError(code: Int, errorMsg: String) {
                // Messages that start with this fixed prefix are replaced by the localized
                // net_error string; any other message is shown as received.
                if (errorMsg.startsWith("网络")) {
                    Toast.makeText(this@FeedbackActivity, getString(R.string.net_error), Toast.LENGTH_SHORT)
                    .show()

                } else {
                    Toast.makeText(this@FeedbackActivity, errorMsg, Toast.LENGTH_SHORT).show()

                }
            }
        }, lifecycle), content, phone)
    }

    // Accepts an 11-digit mobile number starting with 1
    fun isMobileNum(str: String): Boolean {
        if (TextUtils.isEmpty(str)) return false
        // For example, 13812345678 passes: a leading 1, a second digit of 3 from the class, then
        // nine more digits. 12345678901 fails on its second digit, and 10- or 12-digit input fails
        // because ^ and $ anchor the whole string.
        val mobilePattern = "^[1][345789][0-9]{9}$"
        return Pattern.compile(mobilePattern).matcher(str).matches()
    }

    private fun showSuccess() {
        NiceDialog.init()
                .setLayoutId(R.layout.dialog_commit_success)
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        holder.getView<TextView>(R.id.tvSure).setOnClickListener {
                            dialog.dismiss()
                            // Dismissing and then finishing leaves the screen once the user
                            // confirms. Touches outside cannot close the dialog because
                            // setOutCancel is false.
                            finish()
                        }
                    }
                })
                .setOutCancel(false)
                .setDimAmount(0.7f)
                .show(supportFragmentManager)
    }
    private fun showFail() {
        NiceDialog.init()
                .setLayoutId(R.layout.dialog_commit_fail)
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        holder.getView<TextView>(R.id.tvSure).setOnClickListener {
                            dialog.dismiss()
                        }
                    }
                })
                .setOutCancel(false)
                .setDimAmount(0.7f)
                .show(supportFragmentManager)
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // Runs after every edit, including deletions; for example, 57 typed characters show
        // "57/200".
        textView6.text = "${editText2.text.length}/200"
    }
}
