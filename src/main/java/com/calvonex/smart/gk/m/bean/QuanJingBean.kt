/*
 * Wraps one non-null content_url string, so equal URLs give equal instances.
 */
package com.calvonex.smart.gk.m.bean

data class QuanJingBean(
    var content_url: String
)
