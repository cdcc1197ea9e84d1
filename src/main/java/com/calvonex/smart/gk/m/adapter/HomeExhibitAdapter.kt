/*
 * Binds home-page exhibit cards showing image and name. Tapping a card opens PlayerActivity with
 * the exhibit_id under PlayerActivity.ID.
 */
package com.calvonex.smart.gk.m.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.HomeExhibitBean
import com.calvonex.smart.gk.m.extend.loadImage
import com.calvonex.smart.gk.m.ui.activity.PlayerActivity
import org.jetbrains.anko.startActivity

class HomeExhibitAdapter(var resId: Int = R.layout.item_home_exhibit) :
		BaseQuickAdapter<HomeExhibitBean, BaseViewHolder>(resId) {

	override fun convert(holder: BaseViewHolder, item: HomeExhibitBean) {
		holder.getView<ImageView>(R.id.iv_img).loadImage(mContext, item.exhibit_list_app)
		holder.setText(R.id.tv_name, item.exhibit_name)
		// The listener is set on each bind and replaces the one from the row's previous item, so a
		// recycled row opens its current exhibit.
		holder.itemView.setOnClickListener {
			mContext.startActivity<PlayerActivity>(PlayerActivity.ID to item.exhibit_id)
		}
	}
}
