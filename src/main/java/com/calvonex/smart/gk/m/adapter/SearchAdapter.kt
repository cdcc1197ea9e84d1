/*
 * Binds search results into rows with a rounded image, exhibit name and number. Tapping a row
 * opens PlayerActivity for the result's exhibit_id.
 */
package com.calvonex.smart.gk.m.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.SearchResultBean
import com.calvonex.smart.gk.m.extend.loadRoundCornerImage
import com.calvonex.smart.gk.m.ui.activity.PlayerActivity
import org.jetbrains.anko.startActivity

class SearchAdapter(var resId: Int = R.layout.item_search) :
		BaseQuickAdapter<SearchResultBean, BaseViewHolder>(resId) {

	override fun convert(holder: BaseViewHolder, item: SearchResultBean) {
		// The corner radius argument is 5, and the image goes through loadRoundCornerImage rather
		// than the loadImage used by the other adapters.
		holder.getView<ImageView>(R.id.iv_img).loadRoundCornerImage(mContext, item.exhibit_list_app, 5)
		holder.setText(R.id.tv_name, item.exhibit_name)
		holder.setText(R.id.tv_num, item.exhibit_num)
		holder.itemView.setOnClickListener {
			mContext.startActivity<PlayerActivity>(PlayerActivity.ID to item.exhibit_id)
		}
	}
}
