package com.calvonex.smart.gk.m.bean

/**
 * description:地图中的各个服务地点
 */
data class MapService(
        val map_id: Int,
        val x: Int,
        val y: Int,
        val img: String
)
