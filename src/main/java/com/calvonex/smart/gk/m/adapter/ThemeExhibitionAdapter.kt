/*
 * Binds theme exhibition records into item_exhibition rows the same way as the temporary list,
 * except that the status line always comes from a string resource rather than a date. Tapping a
 * row opens the detail screen with its exhibition_id.
 */
package com.calvonex.smart.gk.m.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.exhibition_theme_bean
import com.calvonex.smart.gk.m.extend.loadImage
import com.calvonex.smart.gk.m.ui.activity.ExhibitionDetailActivity
import org.jetbrains.anko.startActivity

class ThemeExhibitionAdapter(var resId: Int = R.layout.item_exhibition) :
        BaseQuickAdapter<exhibition_theme_bean, BaseViewHolder>(resId) {
    override fun convert(holder: BaseViewHolder, item: exhibition_theme_bean) {
        holder.getView<ImageView>(R.id.banner).loadImage(mContext, item.exhibition_img)
        holder.setText(R.id.tv_name, item.exhibition_name)
        // Type 1 maps to cszt, and every other value, including 0, maps to lszt.
        holder.setText(R.id.tv_type, if (item.type == 1) mContext.getString(R.string.cszt) else mContext.getString(R.string.lszt))
        holder.itemView.setOnClickListener {
            mContext.startActivity<ExhibitionDetailActivity>(ExhibitionDetailActivity.ID to item.exhibition_id)
        }
    }
}
