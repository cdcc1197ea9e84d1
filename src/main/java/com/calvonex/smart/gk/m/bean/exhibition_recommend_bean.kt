/*
 * Holds a recommended exhibition's id and image string, compared by value.
 */
package com.calvonex.smart.gk.m.bean

data class exhibition_recommend_bean(
    //展览id(建议)
    var exhibition_id:Int,
    //展览图片(建议)
    var exhibition_img:String
)
