/*
 * Mutable data class grouping exhibit identifiers, floor_id, exhibition_name and audio fields;
 * audio_length is held as a String, not a number.
 */
package com.calvonex.smart.gk.m.bean

data class exhibit_info_bean(
    var exhibit_list_app: String,
    var exhibit_id: Int,
    var exhibit_num: String,
    var exhibit_name: String,
    var floor_id: Int,
    var exhibition_name: String,
    var audio: String,
    var audio_length: String
)
