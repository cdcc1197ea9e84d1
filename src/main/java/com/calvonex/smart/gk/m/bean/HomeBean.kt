/*
 * Groups the home screen lists; exhibition is required and the other three default to null.
 */
package com.calvonex.smart.gk.m.bean

data class HomeBean(
    var exhibition: List<HomeExhibitionBean>,
    var exhibit: List<HomeExhibitBean>? = null,
    var active: List<HomeActivityBean>? = null,
    var news: List<HomeNewsBean>? = null
)
