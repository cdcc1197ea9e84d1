/*
 * Delivers the result of one RxJava request to an OnResultCallBack and ties that request to an
 * Android Lifecycle. It registers as a lifecycle observer on creation and keeps the Disposable
 * handed to onSubscribe, so that ON_DESTROY can dispose it. onNext and onError unregister the
 * observer. Errors are mapped to ApiException codes and messages, or parsed from a "code#message"
 * string in the format produced by getApiExceptionMessage.
 */
package com.calvonex.smart.gk.m.repository.subscriber

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.google.gson.stream.MalformedJsonException
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.exception.ApiException

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 *  说明 ui与presenter 通过该回调发送数据
 */

class HttpSubscriber<T>(listener: OnResultCallBack<T>, private val lifecycle: Lifecycle) : Observer<T>, LifecycleObserver {

    var mOnResultListener: OnResultCallBack<T>? = listener

    /**
     * Set in onSubscribe; onNext and unSubscribe read it, so both depend on onSubscribe having run
     * first.
     */
    lateinit var mDisposable: Disposable

    /**
     * Registers with the lifecycle so that ON_DESTROY disposes the request; a finished request
     * unregisters.
     */
    init {
        lifecycle.addObserver(this)
    }

    override fun onSubscribe(d: Disposable) {
        mDisposable = d
    }

    override fun onNext(t: T) {
        mOnResultListener?.onSuccess(t)
        // Disposing after the first item means only the first emission reaches the listener; any
        // later items are cut off.
        mDisposable.dispose()
        lifecycle.removeObserver(this)
    }

    override fun onError(e: Throwable) {
        lifecycle.removeObserver(this)
        // Each recognised cause is reported on its own, so the listener may get several onError
        // calls. If no cause is recognised, it is reported as an unknown error.
        if (e is CompositeException) {
            // Stays false if every inner exception falls through to else, which then triggers a
            // single unknown-error report.
            var recognised = false
            e.exceptions.forEach {
                when {
                    it is SocketTimeoutException ->
                        mOnResultListener?.onError(ApiException.code_TimeOut, ApiException.SOCKET_TIMEOUT_EXCEPTION)
                    it is ConnectException ->
                        mOnResultListener?.onError(ApiException.code_UnConnected, ApiException.CONNECT_EXCEPTION)
                    it is UnknownHostException ->
                        mOnResultListener?.onError(ApiException.code_UnConnected, ApiException.CONNECT_EXCEPTION)
                    it is MalformedJsonException ->
                        mOnResultListener?.onError(ApiException.code_MalformedJson, ApiException.MALFORMED_JSON_EXCEPTION)
                    else -> return@forEach
                }
                recognised = true
            }
            if (!recognised)
                mOnResultListener?.onError(ApiException.code_Default, ApiException.UNKNOWN_EXCEPTION)
            return
        }

        when {
            e is SocketTimeoutException ->
                mOnResultListener?.onError(ApiException.code_TimeOut, ApiException.SOCKET_TIMEOUT_EXCEPTION)

            e is ConnectException ->
                mOnResultListener?.onError(ApiException.code_UnConnected, ApiException.CONNECT_EXCEPTION)

            e is UnknownHostException ->
                mOnResultListener?.onError(ApiException.code_UnConnected, ApiException.CONNECT_EXCEPTION)

            else -> {
                //处理返回错误码和错误信息
                val msg = e.message ?: ApiException.UNKNOWN_EXCEPTION
                if (msg.contains("#")) {
                    // Splits on '#': "401#denied" reports code 401 with the message "denied".
                    mOnResultListener?.onError(msg.split("#")[0].toInt(), msg.split("#")[1])
                } else {
                    mOnResultListener?.onError(ApiException.code_Default, msg)
                }
            }
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun unSubscribe() {
        // The check skips a request that onNext has already disposed.
        if (!mDisposable.isDisposed)
            mDisposable.dispose()
        lifecycle.removeObserver(this)
    }

    /**
     * Completion needs no work here. After an empty stream the observer stays registered until
     * ON_DESTROY disposes it.
     */
    override fun onComplete() {}
}
