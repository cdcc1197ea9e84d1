/*
 * Plain activity record in which every field except id is a String.
 */
package com.calvonex.smart.gk.m.bean

data class HomeActivityBean(
    var id: Int,
    var title: String,
    var thumb: String,
    var created_at: String,
    var content_url: String
)
