/*
 * Fills banner rows from HomeExhibitionBean items by loading the exhibition image with round
 * corners. A tap on a row opens ExhibitionDetailActivity with that item's exhibition id.
 */
package com.calvonex.smart.gk.m.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.HomeExhibitionBean
import com.calvonex.smart.gk.m.extend.loadRoundCornerImage
import com.calvonex.smart.gk.m.ui.activity.ExhibitionDetailActivity

import org.jetbrains.anko.startActivity

class BannerAdapter(@LayoutRes var resId : Int = R.layout.item_banner)
    : BaseQuickAdapter<HomeExhibitionBean , BaseViewHolder>(resId){
    override fun convert(holder: BaseViewHolder, item: HomeExhibitionBean) {
        val ivImg = holder.getView<ImageView>(R.id.banner)
        ivImg.loadRoundCornerImage(mContext, item.exhibition_img, 5)
        // The listener is set on the whole row, not on the image, and is replaced on each convert.
        // A recycled row therefore carries the id of its current item.
        holder.itemView.setOnClickListener {
            mContext.startActivity<ExhibitionDetailActivity>(ExhibitionDetailActivity.ID to item.exhibition_id)
        }
    }
}
