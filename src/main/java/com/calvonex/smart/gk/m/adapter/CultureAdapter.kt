/*
 * Binds each CultureBean into a list row, showing only its image and title. No click handling is
 * attached here.
 */
package com.calvonex.smart.gk.m.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.CultureBean
import com.calvonex.smart.gk.m.extend.loadImage

/**
 * Any layout passed as resId must contain views with ids iv_img and tv_title.
 */
class CultureAdapter(@LayoutRes var resId: Int = R.layout.item_culture) : BaseQuickAdapter<CultureBean, BaseViewHolder>(resId){
    override fun convert(holder: BaseViewHolder, item: CultureBean) {
        holder.getView<ImageView>(R.id.iv_img).loadImage(mContext, item.img)
        holder.setText(R.id.tv_title, item.title)
    }
}
