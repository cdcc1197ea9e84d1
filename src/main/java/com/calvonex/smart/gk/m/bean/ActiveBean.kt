/*
 * Mutable data holder for one item: an integer id plus four string fields.
 */
package com.calvonex.smart.gk.m.bean

data class ActiveBean(var id: Int, var title:String, var thumb:String ,var created_at:String,var content_url:String) {
}
