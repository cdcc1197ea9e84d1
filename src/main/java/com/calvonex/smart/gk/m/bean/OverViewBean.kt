/*
 * Holds an image, title, text and URL; equality compares all four strings.
 */
package com.calvonex.smart.gk.m.bean

data class OverViewBean(
    var default_img: String,
    var title: String,
    var content: String,
    var content_url: String
)
