/*
 * Bundles mutable NewsBean and NewsBannerBean lists; data-class equality compares both lists'
 * contents.
 */
package com.calvonex.smart.gk.m.bean

data class NewsParentBean(
    var list: MutableList<NewsBean>,
    var lb: MutableList<NewsBannerBean>
)
