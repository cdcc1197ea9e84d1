/*
 * Groups the temporary and theme exhibition lists with one recommended entry; all three may be
 * null.
 */
package com.calvonex.smart.gk.m.bean

data class ExhibitionBean(
    var temporary: List<exhibition_temporary_bean>?,
    var theme: List<exhibition_theme_bean>?,
    var recommend: exhibition_recommend_bean?
)
