package com.calvonex.smart.gk.m.bean

/**
 * Description:地图展厅信息
 */
data class MapInfo(
        val map_id: Int,
        val floor_id: Int,
        val width: Double,
        val height: Double,
        val map_name: String,
        val map_path: String,
        val wp_map_path: String
)
