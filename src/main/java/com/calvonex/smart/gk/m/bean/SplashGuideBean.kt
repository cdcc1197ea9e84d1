/*
 * Serializable data class carrying a title, an Int img and a show_btn flag.
 */
package com.calvonex.smart.gk.m.bean

import java.io.Serializable

data class SplashGuideBean(var title: String, var img: Int, var show_btn: Boolean) :
    Serializable
