/*
 * The exhibition banner of the home page: a ViewPager with one page per item, each page built and
 * bound by a holder from the given MZHolderCreator. After start() it advances by itself every
 * delayed time; with loop set (and more than one page) it runs on past the last page to the first.
 */
package com.calvonex.smart.gk.m.view

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zhouwei.mzbanner.holder.MZHolderCreator
import com.zhouwei.mzbanner.holder.MZViewHolder

class MZBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs) {

    companion object {
        /**
         * A looping banner repeats its pages this many times and starts in the middle.
         */
        private const val LOOP_ROUNDS = 1000
    }

    private val viewPager = ViewPager(context)
    private var loop = true
    private var delayedTime = 3000L
    private var pageCount = 0
    private var looping = false
    private var running = false

    private val advance = object : Runnable {
        override fun run() {
            val count = viewPager.adapter?.count ?: 0
            val next = viewPager.currentItem + 1
            when {
                next < count -> viewPager.currentItem = next
                looping -> viewPager.setCurrentItem(firstLoopItem() + next % pageCount, false)
                else -> return
            }
            postDelayed(this, delayedTime)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // A page the user drags is not moved on under the finger; the timer starts again once the
        // pager settles.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    removeCallbacks(advance)
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    schedule()
                }
            }
        })
    }

    /**
     * Read by setPages, so it is set before the pages.
     */
    fun setLoop(loop: Boolean) {
        this.loop = loop
    }

    fun setDelayedTime(delayedTime: Int) {
        this.delayedTime = delayedTime.toLong()
    }

    fun <T, VH : MZViewHolder<T>> setPages(datas: List<T>, creator: MZHolderCreator<VH>) {
        removeCallbacks(advance)
        pageCount = datas.size
        looping = loop && pageCount > 1
        val isLooping = looping
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = if (isLooping) datas.size * LOOP_ROUNDS else datas.size

            override fun isViewFromObject(view: View, item: Any): Boolean = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val index = position % datas.size
                val holder = creator.createViewHolder()
                val view = holder.createView(container.context)
                holder.onBind(container.context, index, datas[index])
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        viewPager.setCurrentItem(if (looping) firstLoopItem() else 0, false)
        schedule()
    }

    fun start() {
        running = true
        schedule()
    }

    private fun firstLoopItem() = pageCount * (LOOP_ROUNDS / 2)

    private fun schedule() {
        removeCallbacks(advance)
        if (running && pageCount > 1) postDelayed(advance, delayedTime)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(advance)
        super.onDetachedFromWindow()
    }
}
