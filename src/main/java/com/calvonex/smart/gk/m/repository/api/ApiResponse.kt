/*
 * Wraps one server reply: a status code, a message and a typed payload, all nullable underneath.
 * The code, msg and datas getters use !!, so each throws NullPointerException when the field
 * behind it is null.
 */
package com.calvonex.smart.gk.m.repository.api

/**
 *  说明  服务器返回的最外层数据实体
 */
class ApiResponse<T>(private var status: Int?, msg: String?, private var data: T?) {

    private var message: String? = msg

    var code: Int
        get() {
            return status!!
        }
        set(value) {status=value}

    var msg: String
        get() {
            return message!!
        }
        set(value) {message=value}

    var datas: T
        get() {
            return data!!
        }
        set(value) {data=value}

    override fun toString(): String {
        val buffer = StringBuffer()
        buffer.append("status=" + status + " reason=" + message)
        if (data!= null) {
            buffer.append(" result:" + data)
        }
        return buffer.toString()
    }
}
