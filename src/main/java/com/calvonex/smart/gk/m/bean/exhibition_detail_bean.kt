package com.calvonex.smart.gk.m.bean

/*
 * 展览详情
 */
data class exhibition_detail_bean(var list: List<exhibit_info_bean>)
