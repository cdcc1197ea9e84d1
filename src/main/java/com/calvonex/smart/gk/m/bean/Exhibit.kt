/*
 * Holds one exhibit's fields as an immutable value that Java serialization can write out and
 * restore.
 */
package com.calvonex.smart.gk.m.bean

import java.io.Serializable

/**
 * Equality, hashCode and copy use all twenty-two constructor properties, and serializing succeeds
 * only if the list passed as exhibit_imgs is itself serializable.
 */
data class Exhibit(val exhibit_id: Int, val exhibit_name: String, val exhibit_icon1: String, val exhibit_icon2: String, val exhibit_list_app: String, val map_id: Int,
                   val x: Double, val y: Double, val content: String, val timelong: String, val audiotime: String, val audio: String, val map_width: Int, val map_height: Int,
                   val exhibit_imgs: List<String>, val content_url: String, val share_url: String, val is_like: Int, val is_collection: Int,
                   val desc: String, val exhibition_name: String, val auto_string: String) : Serializable
