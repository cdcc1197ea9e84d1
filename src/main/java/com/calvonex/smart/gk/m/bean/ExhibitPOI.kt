/*
 * Groups a point's coordinates and counters with the Exhibit values listed under it.
 */
package com.calvonex.smart.gk.m.bean

data class ExhibitPOI(val autonum: Int, val rfid_num: Int, val mx_and: Int, val exhibit_count: Int, val x: Double, val show_grade: Int, val y: Double, val exhibit: List<Exhibit>)
