/*
 * Floor map record holding its size, ids, name and two map paths.
 */
package com.calvonex.smart.gk.m.bean

data class GuideBean(
    var floor_id: Int,
    var width: Int,
    var height: Int,
    var png_map_path: String,
    var map_name: String,
    val map_id: Int,
    var wp_map_path: String
)
