/*
 * Glide image loading for ImageView: a plain load with an optional placeholder, a load with
 * rounded corners (radius in dp) and a circle-cropped resource.
 */
package com.calvonex.smart.gk.m.extend

import android.content.Context
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * A placeholder of 0 means none.
 */
fun ImageView.loadImage(context: Context, url: String?, @DrawableRes placeholder: Int = 0) {
    Glide.with(context).load(url)
            .apply(RequestOptions().placeholder(placeholder))
            .into(this)
}

fun ImageView.loadRoundCornerImage(context: Context, url: String?, radius: Int) {
    val px = Math.max(1, (radius * context.resources.displayMetrics.density + 0.5f).toInt())
    Glide.with(context).load(url)
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(px))))
            .into(this)
}

fun ImageView.loadCircleImage(context: Context, @DrawableRes resId: Int) {
    Glide.with(context).load(resId)
            .apply(RequestOptions.circleCropTransform())
            .into(this)
}
