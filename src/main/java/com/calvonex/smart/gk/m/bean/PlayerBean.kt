/*
 * Describes one exhibit with a mutable image list; copy() shares that same list.
 */
package com.calvonex.smart.gk.m.bean

data class PlayerBean(
    var exhibit_id: Int,
    var exhibit_name: String,
    var exhibit_year: String,
    var exhibit_imgs: MutableList<String>,
    var content_url: String,
    var audio: String
)
