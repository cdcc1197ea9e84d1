/*
 * Adapts the banner library's image loading to the app's loadImage extension, using the path as a
 * string and a rectangular placeholder, skipping null views.
 */
package com.calvonex.smart.gk.m.tools

import android.content.Context
import android.widget.ImageView
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.extend.loadImage
import com.youth.banner.loader.ImageLoader

class BannerImageLoader : ImageLoader() {

    override fun displayImage(context: Context, path: Any, imageView: ImageView?) {

        imageView?.loadImage(context,path.toString(),R.drawable.common_img_placeholder_rect)
    }
}
