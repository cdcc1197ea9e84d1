/*
 * Binds each ActiveBean into a list row, showing its thumbnail, title and creation time. A tap
 * opens WebActivity with the item's content URL and the active-detail title string.
 */
package com.calvonex.smart.gk.m.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.ActiveBean
import com.calvonex.smart.gk.m.extend.loadImage
import com.calvonex.smart.gk.m.ui.activity.WebActivity

import org.jetbrains.anko.startActivity

class ActiveAdapter(@LayoutRes var resId: Int = R.layout.item_home_active) : BaseQuickAdapter<ActiveBean,BaseViewHolder>(resId){
    override fun convert(holder: BaseViewHolder, item: ActiveBean) {
        holder.getView<ImageView>(R.id.iv_img).loadImage(mContext, item.thumb)
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_time, item.created_at)
        // The listener is replaced on every bind, so a recycled row opens the URL of the item it
        // currently shows, not a stale one.
        holder.itemView.setOnClickListener {
            mContext.startActivity<WebActivity>(WebActivity.TITLE to mContext.resources.getString(R.string.active_detail)
                    , WebActivity.URL to item.content_url)
        }
    }
}
