/*
 * Single-field data class wrapping one mutable content_url string.
 */
package com.calvonex.smart.gk.m.bean

data class WebUrlBean(var content_url: String)
