package com.calvonex.smart.gk.m.bean

/**
 * Same fields as the temporary bean except for the exhibition date; equality compares all eight.
 */
data class exhibition_theme_bean(
    //展览id
    var exhibition_id:Int,
    //展览标题
    var exhibition_name :String,
    //展览楼层
    var floor :String,
    //展品数量
    var exhibit_count: Int,
    //展览类型id
    var type :Int,
    //展览简介
    var desc :String,
    //展览图片
    var exhibition_img:String,
    //展览地址
    var exhibition_address :String
)
