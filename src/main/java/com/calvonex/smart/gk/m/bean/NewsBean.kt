/*
 * Holds one news item as five mutable, non-null properties, compared by value.
 */
package com.calvonex.smart.gk.m.bean

data class NewsBean(
    var id: Int,
    var title: String,
    var thumb: String,
    var publish_time: String,
    var content_url: String
)
