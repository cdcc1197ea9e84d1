/*
 * The indoor map view: a TileView that also reports a single tap on the map outside the markers
 * (markers take their own taps) to its RemoveListListener, which hides the exhibit list panel.
 */
package com.calvonex.smart.gk.m.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import com.qozix.tileview.TileView

class MyTileView(context: Context) : TileView(context) {

    interface RemoveListListener {
        fun remove()
    }

    private var removeListListener: RemoveListListener? = null

    /**
     * A confirmed single tap, so the first tap of a double-tap zoom does not count.
     */
    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            removeListListener?.remove()
            return true
        }
    })

    fun setRemoveListListener(listener: RemoveListListener) {
        removeListListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        tapDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }
}
