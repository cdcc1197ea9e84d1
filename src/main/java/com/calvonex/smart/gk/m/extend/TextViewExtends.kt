/*
 * Extension helpers for TextView. setColor applies a color resource, and setFirstTextColor tints
 * the first character when language equals 1 and otherwise sets the text plainly. The four
 * setDrawable functions each place one resource drawable on a single side and clear the other
 * three.
 */
package com.calvonex.smart.gk.m.extend

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.calvonex.smart.gk.m.base.language

fun TextView.setColor(resId: Int){
    this.setTextColor(resources.getColor(resId))
}

fun TextView.setFirstTextColor(text:String){
    // Empty text is ignored, so the view keeps its current text.
    if(text.length>0){
        if(language==1){
            //中文时
            val spannable = SpannableString(text)
            // The span covers index 0 to 1, so only the first character takes the color.
            spannable.setSpan(ForegroundColorSpan(Color.parseColor("#860212")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            this.setText(spannable)
        }else{
            //英文时
            this.text=text
        }
    }
}

fun TextView.setDrawableLeft(resId: Int) {
    val drawable = context.resources.getDrawable(resId)
    // setCompoundDrawables needs bounds already set on the drawable, so its intrinsic minimum size
    // is applied first.
    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    this.setCompoundDrawables(drawable, null, null, null)
}

fun TextView.setDrawableRight(resId: Int) {
    val drawable = context.resources.getDrawable(resId)
    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    this.setCompoundDrawables(null, null, drawable, null)
}

fun TextView.setDrawableTop(resId: Int) {
    val drawable = context.resources.getDrawable(resId)
    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    this.setCompoundDrawables(null, drawable, null, null)
}

fun TextView.setDrawableBottom(resId: Int) {
    val drawable = context.resources.getDrawable(resId)
    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    this.setCompoundDrawables(null, null, null, drawable)
}
