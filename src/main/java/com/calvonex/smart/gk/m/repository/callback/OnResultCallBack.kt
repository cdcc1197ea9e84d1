package com.calvonex.smart.gk.m.repository.callback

/**
 *   说明  onNext() 回调给ui
 *
 */
interface OnResultCallBack<in T> {
    /**
     * 发送事件
     * @param t 事件
     */
    fun onSuccess(t: T)

    /**
     * 发送错误事件,以及友好的提示信息
     * @param errorMsg 错误信息
     */
    fun onError(code: Int, errorMsg: String)
}
