package com.calvonex.smart.gk.m.bean

/**
 * Description:资讯轮播
 */
data class NewsBannerBean(
        var id: Int,
        var title: String,
        var thumb: String,
        var publish_time: String,
        var content_url: String
)
