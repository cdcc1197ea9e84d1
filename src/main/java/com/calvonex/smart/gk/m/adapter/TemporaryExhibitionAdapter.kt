/*
 * Binds temporary exhibition records into list rows built from item_exhibition by default. Each
 * row gets the cover image, the name and a status line, and a tap opens the detail screen keyed by
 * the exhibition id.
 */
package com.calvonex.smart.gk.m.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.exhibition_temporary_bean
import com.calvonex.smart.gk.m.extend.loadImage
import com.calvonex.smart.gk.m.ui.activity.ExhibitionDetailActivity
import org.jetbrains.anko.startActivity

class TemporaryExhibitionAdapter(var resId: Int = R.layout.item_exhibition) :
        BaseQuickAdapter<exhibition_temporary_bean, BaseViewHolder>(resId) {
    override fun convert(holder: BaseViewHolder, item: exhibition_temporary_bean) {
        holder.getView<ImageView>(R.id.banner).loadImage(mContext, item.exhibition_img)
        holder.setText(R.id.tv_name, item.exhibition_name)
        // Type 1 shows the cszt string; any other type, such as 2, shows the record's
        // exhibition_date instead.
        holder.setText(R.id.tv_type, if (item.type == 1) mContext.getString(R.string.cszt) else item.exhibition_date)
        holder.itemView.setOnClickListener {
            mContext.startActivity<ExhibitionDetailActivity>(ExhibitionDetailActivity.ID to item.exhibition_id)
        }
    }
}
