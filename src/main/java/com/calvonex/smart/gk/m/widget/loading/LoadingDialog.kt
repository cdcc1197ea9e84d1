/*
 * A Dialog subclass that also works as a factory: showDialog builds a second LoadingDialog with
 * the LoadingDialog style and the loading layout, then centres, undims and shows it. The dialog
 * field keeps that new dialog so hideDialog can dismiss it. The instance you call showDialog on
 * only holds the reference, and the dialog actually shown is the new one.
 */
package com.calvonex.smart.gk.m.widget.loading

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.github.ybq.android.spinkit.SpinKitView
import com.calvonex.smart.gk.m.R

class LoadingDialog : Dialog {

  constructor(context: Context, theme: Int) : super(context, theme)

  constructor(context: Context) : super(context)

  private var dialog: LoadingDialog? = null

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    // This runs on every focus change and installs a fresh spinner drawable each time. It needs
    // R.id.loadingDialog in the content view.
    findViewById<SpinKitView>(R.id.loadingDialog).indeterminateDrawable = LoadingCircleAnim()
    super.onWindowFocusChanged(hasFocus)
  }

  /**
   * 显示加载框
   */
  fun showDialog(context: Context,
                 cancelable: Boolean,
                 cancelListener: DialogInterface.OnCancelListener?): LoadingDialog {
    return showDialog(context, null, cancelable, cancelListener)
  }

  private fun showDialog(context: Context,
                         message: CharSequence?,
                         cancelable: Boolean,
                         cancelListener: DialogInterface.OnCancelListener?): LoadingDialog {

    // Each call builds a fresh dialog on the given context; a dialog still shown is dismissed
    // first, since the field then holds only the new one.
    hideDialog()
    dialog = LoadingDialog(context, R.style.LoadingDialog)
    dialog?.apply {
      setContentView(R.layout.layout_loading)
      // The public overload passes null, so the message view keeps the visibility set in the
      // layout.
      if (message != null) {
        findViewById<TextView>(R.id.message).apply {
          visibility = View.VISIBLE
          text = message
        }
      }
      setCanceledOnTouchOutside(false)
      setCancelable(cancelable)
      setOnCancelListener(cancelListener)
      window!!.attributes.gravity = Gravity.CENTER
      // The attributes are assigned back to the window so the change takes effect. A dimAmount of
      // 0 leaves the screen behind undimmed.
      val lp = window!!.attributes
      lp.dimAmount = 0f
      window!!.attributes = lp
      show()
    }

    // This is non-null because it was assigned just above.
    return dialog!!
  }

  /**
   * 隐藏加载框
   */
  fun hideDialog() {
    dialog?.apply {
      if (isShowing) {
        this.dismiss()
      }
    }
  }
}
