/*
 * An interface whose default methods forward to the implementer's loadingDialog. The plain
 * overload shows a non-cancelable dialog. The subscriber overload shows a cancelable one whose
 * cancel calls unSubscribe.
 */
package com.calvonex.smart.gk.m.widget.loading

import android.content.Context
import android.content.DialogInterface

import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber

interface LoadingDialogManager {

  val loadingDialog: LoadingDialog

  /**
   * 显示加载框
   */
  fun showLoadingDialog(context: Context) {
    loadingDialog.showDialog(context, false, null)
  }

  /**
   * 显示加载框
   * 需要传[HttpSubscriber]自动处理取消加载
   */
  fun <T> showLoadingDialog(context: Context, subscriber: HttpSubscriber<T>? = null) {
    // With a null subscriber, cancelling just closes the dialog.
    loadingDialog.showDialog(context,
        true,
        DialogInterface.OnCancelListener { subscriber?.unSubscribe() })
  }

  /**
   * 隐藏加载框
   */
  fun hideLoadingDialog() {
    loadingDialog.hideDialog()
  }
}
