package com.calvonex.smart.gk.m.bean

/**
 * Description:首页展览的Model
 */
data class HomeExhibitionBean(
        var exhibition_name: String,
        var exhibition_img: String,
        var exhibition_id: Int
)
