/*
 * Supplies the pages of an MZBanner carousel of HomeExhibitionBean items. createView inflates the
 * banner layout and keeps its image view in a field. onBind then works through that stored view:
 * it loads the exhibition image with round corners and opens ExhibitionDetailActivity with the
 * exhibition id on tap. onBind therefore depends on createView having run first on the same
 * holder.
 */
package com.calvonex.smart.gk.m.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.HomeExhibitionBean
import com.calvonex.smart.gk.m.extend.loadRoundCornerImage
import com.calvonex.smart.gk.m.ui.activity.ExhibitionDetailActivity
import com.zhouwei.mzbanner.holder.MZViewHolder

import org.jetbrains.anko.startActivity

class EXBannerViewHolder : MZViewHolder<HomeExhibitionBean> {
    private var mImageView: ImageView? = null
    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_banner, null)
        mImageView = view.findViewById(R.id.banner)
        return view
    }

    override fun onBind(context: Context, position: Int, data: HomeExhibitionBean) {
        // If createView has not run, mImageView is null and binding is skipped with no error.
        mImageView?.let {
            it.loadRoundCornerImage(context, data.exhibition_img, 5)
            // Only the image view is clickable here, not the inflated root view.
            it.setOnClickListener {
                context.startActivity<ExhibitionDetailActivity>(ExhibitionDetailActivity.ID to data.exhibition_id)
            }
        }
    }
}
