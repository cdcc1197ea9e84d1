/*
 * Has the same five fields as ActiveBean but is a distinct type, so the two never compare equal.
 */
package com.calvonex.smart.gk.m.bean

data class ActvieBannerBean(var id: Int, var title:String, var thumb:String ,var created_at:String,var content_url:String) {
}
