package com.calvonex.smart.gk.m.bean

/**
 * All fields are mutable vars that feed equals and hashCode, so changing one after insertion into
 * a hash set or map breaks lookups.
 */
data class exhibition_temporary_bean(
//展览id
    var exhibition_id:Int,
    //展览标题
    var exhibition_name :String,
    //展览时间
    var exhibition_date: String,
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
