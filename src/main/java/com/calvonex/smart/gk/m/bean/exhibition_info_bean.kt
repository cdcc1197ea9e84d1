package com.calvonex.smart.gk.m.bean

/*
 * 展览信息
 */
data class exhibition_info_bean(var exhibition_name: String, var exhibition_id: Int, var intro_url: String)
