package com.calvonex.smart.gk.m.bean

/**
 * Description:最新资讯
 */
data class HomeNewsBean(
        var id: Int,
        var title: String,
        var thumb: String,
        var created_at: String,
        var content_url: String
)
