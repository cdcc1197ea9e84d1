/*
 * Binds map guide entries into rows with map image, floor label and map name. Tapping a row opens
 * MapActivity with the entry's map_id under the "MAPID" key.
 */
package com.calvonex.smart.gk.m.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.GuideBean
import com.calvonex.smart.gk.m.extend.loadImage
import com.calvonex.smart.gk.m.ui.activity.MapActivity
import org.jetbrains.anko.startActivity

class GuideAdapter(var resId: Int = R.layout.item_guide) :
		BaseQuickAdapter<GuideBean, BaseViewHolder>(resId) {

	override fun convert(holder: BaseViewHolder, item: GuideBean) {
		holder.getView<ImageView>(R.id.iv_floor).loadImage(mContext, item.png_map_path)
		holder.setText(R.id.tv_floor_name, getFloorName(item.floor_id))
		holder.setText(R.id.tv_name, item.map_name)
		holder.itemView.setOnClickListener {
			mContext.startActivity<MapActivity>("MAPID" to item.map_id)
		}
	}

	/**
	 * Appends F to the floor number, so 2 gives "2F" and -1 gives "-1F".
	 */
	private fun getFloorName(floor_id: Int): String {
		return "${floor_id}F"
	}
}
