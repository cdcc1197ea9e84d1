/*
 * Mutable data holder pairing a title string with an img string.
 */
package com.calvonex.smart.gk.m.bean

data class CultureBean(var title: String, var img: String) {
}
