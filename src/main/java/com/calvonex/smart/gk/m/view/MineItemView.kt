/*
 * A FrameLayout that reads an icon resource id and a title from its XML attributes when
 * constructed, keeps them in fields, and after inflation inflates the item layout, fills its image
 * and text views with them, and adds it as a child. Each constructor passes its attrs and defStyle
 * to init.
 */
package com.calvonex.smart.gk.m.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.calvonex.smart.gk.m.R

import kotlinx.android.synthetic.main.layout_mine_item.view.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.find

class MineItemView : FrameLayout, AnkoLogger {

  private var icon = -1
  private var title = ""

  constructor(context: Context) : super(context) {
    init(null, 0)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    init(attrs, 0)
  }

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs,
      defStyle) {
    init(attrs, defStyle)
  }

  private fun init(attrs: AttributeSet?, defStyle: Int) {
    val styledAttributes = context.obtainStyledAttributes(attrs,
        R.styleable.MineItemView,
        defStyle, 0)
    // A missing icon attribute leaves -1, which onFinishInflate still passes to setImageResource.
    icon = styledAttributes.getResourceId(R.styleable.MineItemView_item_icon, -1)
    // Without a title attribute the title stays empty.
    title = styledAttributes.getString(R.styleable.MineItemView_item_title) ?: ""
    // Both values are copied out before the TypedArray is recycled.
    styledAttributes.recycle()
  }

  /**
   * Android calls this only after inflation from XML, so a view made with the one-argument
   * constructor in code never gets its child layout.
   */
  override fun onFinishInflate() {
    super.onFinishInflate()

    val rootView = LayoutInflater.from(context).inflate(R.layout.layout_mine_item, null)
    rootView.iv_icon.setImageResource(icon)
    rootView.find<TextView>(R.id.tv_title).text = title
    addView(rootView)
  }
}
