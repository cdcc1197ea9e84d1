/*
 * Mutable data holder pairing a type_name string with an integer type_id.
 */
package com.calvonex.smart.gk.m.bean

data class CultureCateBean(var type_name: String, var type_id: Int) {
}
