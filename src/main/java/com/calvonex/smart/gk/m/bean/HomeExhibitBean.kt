/*
 * Exhibit record pairing an integer id with two strings: exhibit_name and exhibit_list_app.
 */
package com.calvonex.smart.gk.m.bean

data class HomeExhibitBean(
    var exhibit_id: Int,
    var exhibit_name: String,
    var exhibit_list_app: String
)
