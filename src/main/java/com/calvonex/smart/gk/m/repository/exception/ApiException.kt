/*
 * Holds the client-side error codes and user messages used when a request fails, plus a helper
 * that packs a code and a message into one string.
 */
package com.calvonex.smart.gk.m.repository.exception

//错误处理 返回友好提示信息
fun getApiExceptionMessage(resultCode: Int, msg: String): String {
    // Joins the two with '#' so that HttpSubscriber can split them back apart: code 401 and msg
    // "denied" give "401#denied".
    return "$resultCode#$msg"
}

/**
 * 定义异常实体类，处理服务器或者其他错误
 */
open class ApiException {

    companion object {
        /**
         * 时间戳超时
         */
        val code_TimeOut = -101
        val SOCKET_TIMEOUT_EXCEPTION = "连接超时，请重试"

        /**
         * 未mac地址
         */
        val code_UnNoMac = -102
        val NO_INTERNET_EXCEPTION = "请确认能否打开wifi,并判断是否有WIFIMAC地址"

        /**
         * 未注册
         */
        val code_UnNoPortal = -103
        val NO_Portal_EXCEPTION = "请连接\"SW\"wifi，并点击wifi\"自动认证\"按钮"

        /**
         * 未授权
         */
        val code_UnAuthorize = -111
        val NO_AUTHORIZE_EXCEPTION = "认证失败,请重新认证"

        /**
         * 未连接网络
         */
        val code_UnConnected = -104


        /**
         * 未链接网络
         */
        val CONNECT_EXCEPTION = "无网络"

        /**
         * 网络上数据解析异常
         */
        val code_MalformedJson = -105
        val MALFORMED_JSON_EXCEPTION = "数据解析异常"

        /**
         * 未知错误  code = -110
         */
        val UNKNOWN_EXCEPTION = "未知错误"
        /**
         * The fallback code for failures that no other code matches, paired with
         * UNKNOWN_EXCEPTION.
         */
        val code_Default = -110
    }
}
