/*
 * Binds news list rows, reusing the home news row layout by default. Tapping a row opens
 * WebActivity at content_url under the news_detail title.
 */
package com.calvonex.smart.gk.m.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.NewsBean
import com.calvonex.smart.gk.m.extend.loadImage
import com.calvonex.smart.gk.m.ui.activity.WebActivity
import org.jetbrains.anko.startActivity

class NewsAdapter(var resId: Int = R.layout.item_home_news) :
		BaseQuickAdapter<NewsBean, BaseViewHolder>(resId) {

	override fun convert(holder: BaseViewHolder, item: NewsBean) {
		holder.getView<ImageView>(R.id.iv_img).loadImage(mContext, item.thumb)
		holder.setText(R.id.tv_name, item.title)
		// Unlike the home news rows, the shown date here is publish_time rather than created_at.
		holder.setText(R.id.tv_time, item.publish_time)
		holder.itemView.setOnClickListener {
			mContext.startActivity<WebActivity>(WebActivity.TITLE to mContext.getString(R.string.news_detail),
					WebActivity.URL to item.content_url)
		}
	}
}
