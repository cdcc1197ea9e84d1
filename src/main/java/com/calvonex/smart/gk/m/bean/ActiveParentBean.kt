/*
 * Pairs a mutable list of ActiveBean items with a mutable list of ActvieBannerBean items.
 */
package com.calvonex.smart.gk.m.bean

data class ActiveParentBean(var list:MutableList<ActiveBean>,var lb:MutableList<ActvieBannerBean>) {
}
