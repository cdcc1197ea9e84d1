package com.calvonex.smart.gk.m.bean

/**
 * description:参观路线
 */
data class MapRoad(
        val road_id: Int,
        val road_name: String,
        val content: String,
        val road_img: String
)
