/*
 * Mutable data class pairing exhibit_list_app, exhibit_name and exhibit_num strings with an
 * integer exhibit_id.
 */
package com.calvonex.smart.gk.m.bean

data class SearchResultBean(
    var exhibit_list_app: String,
    var exhibit_name: String,
    var exhibit_num: String,
    var exhibit_id: Int
)
