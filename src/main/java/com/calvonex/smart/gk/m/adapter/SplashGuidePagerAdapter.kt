/*
 * Supplies one SplashGuideFragment page per SplashGuideBean, with the page count and titles read
 * from the same list.
 */
package com.calvonex.smart.gk.m.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.calvonex.smart.gk.m.bean.SplashGuideBean
import com.calvonex.smart.gk.m.ui.fragment.SplashGuideFragment

class SplashGuidePagerAdapter(var datas: List<SplashGuideBean>,
                              fm: FragmentManager) : FragmentPagerAdapter(fm) {

	/**
	 * FragmentPagerAdapter calls this only for positions whose fragment the manager doesn't
	 * already hold, so later edits to datas don't refresh existing pages.
	 */
	override fun getItem(position: Int): Fragment? {
		return SplashGuideFragment.newInstance(datas[position])
	}

	override fun getCount(): Int {
		return datas.size
	}

	override fun getPageTitle(position: Int): String {
		return datas[position].title
	}
}
