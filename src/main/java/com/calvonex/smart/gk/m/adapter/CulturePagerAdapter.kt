/*
 * Supplies one CultureDetailFragment page per culture category, built from its type_id. Each tab
 * is titled with the category's type_name, and the page count follows the size of cates.
 */
package com.calvonex.smart.gk.m.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.calvonex.smart.gk.m.bean.CultureCateBean
import com.calvonex.smart.gk.m.ui.fragment.CultureDetailFragment

class CulturePagerAdapter(var cates: List<CultureCateBean>, fm: FragmentManager, context: Context)
    : FragmentStatePagerAdapter(fm) {

    /**
     * FragmentStatePagerAdapter may call getItem again after a page is destroyed, so a new
     * fragment is built on each call.
     */
    override fun getItem(position: Int): Fragment? = CultureDetailFragment.newInstance(cates[position].type_id)

    override fun getCount(): Int = cates.size

    override fun getPageTitle(position: Int): String = cates[position].type_name
}
