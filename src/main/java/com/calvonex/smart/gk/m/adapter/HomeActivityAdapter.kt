/*
 * Binds activity entries into rows showing thumbnail, title and created_at. Tapping a row opens
 * WebActivity at the entry's content_url.
 */
package com.calvonex.smart.gk.m.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.HomeActivityBean
import com.calvonex.smart.gk.m.extend.loadImage
import com.calvonex.smart.gk.m.ui.activity.WebActivity
import org.jetbrains.anko.startActivity

class HomeActivityAdapter(var resId: Int = R.layout.item_home_active) :
		BaseQuickAdapter<HomeActivityBean, BaseViewHolder>(resId) {

	override fun convert(holder: BaseViewHolder, item: HomeActivityBean) {
		holder.getView<ImageView>(R.id.iv_img).loadImage(mContext, item.thumb)
		holder.setText(R.id.tv_name, item.title)
		holder.setText(R.id.tv_time, item.created_at)
		// The page title comes from the active_detail string resource rather than the item, so
		// every activity opens under the same heading.
		holder.itemView.setOnClickListener {
			mContext.startActivity<WebActivity>(WebActivity.TITLE to mContext.resources.getString(R.string.active_detail),
					WebActivity.URL to item.content_url)
		}
	}
}
