/*
 * Binds home-page news rows with thumbnail, title and created_at. Tapping a row opens WebActivity
 * at content_url under the news_detail title.
 */
package com.calvonex.smart.gk.m.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.HomeNewsBean
import com.calvonex.smart.gk.m.extend.loadImage
import com.calvonex.smart.gk.m.ui.activity.WebActivity
import org.jetbrains.anko.startActivity

class HomeNewsAdapter(var resId: Int = R.layout.item_home_news) :
		BaseQuickAdapter<HomeNewsBean, BaseViewHolder>(resId) {

	override fun convert(holder: BaseViewHolder, item: HomeNewsBean) {
		holder.getView<ImageView>(R.id.iv_img).loadImage(mContext, item.thumb)
		holder.setText(R.id.tv_name, item.title)
		holder.setText(R.id.tv_time, item.created_at)
		// The title string is resolved from resources at tap time, while the item's content_url is
		// passed unchanged as the URL.
		holder.itemView.setOnClickListener {
			mContext.startActivity<WebActivity>(WebActivity.TITLE to mContext.getString(R.string.news_detail),
					WebActivity.URL to item.content_url)
		}
	}
}
