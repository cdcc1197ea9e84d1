/*
 * Binds exhibit rows showing image, name, number and an audio play control. The control's look
 * depends on which row is selected and whether HDExoPlayer reports playing. The host marks the
 * selected row with updatePlayStatus and sets its time text with updatePlayTime. Every convert
 * call reads both fields, and both setters rebind the whole list.
 */
package com.calvonex.smart.gk.m.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.util.ControllerUtil
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.exhibit_info_bean

class ExhibitAdapter(var resId: Int = R.layout.item_exhibit) :
		BaseQuickAdapter<exhibit_info_bean, BaseViewHolder>(resId) {
	/**
	 * Adapter position of the row whose audio is active. At -1 no bound row matches, so every row
	 * draws the idle state.
	 */
	private var selectionPosition = -1
	/**
	 * Time text shown only in the selected row, in place of that row's total audio length.
	 */
	private var playTime = ""

	override fun convert(holder: BaseViewHolder, item: exhibit_info_bean) {
		Glide.with(mContext).load(item.exhibit_list_app)
				.apply(RequestOptions().placeholder(R.drawable.common_img_placeholder_rect))
				.into(holder.getView<ImageView>(R.id.iv_image))
		holder.setText(R.id.tv_name, item.exhibit_name)
		holder.setText(R.id.tv_num, item.exhibit_num)
		val ivPlay = holder.getView<ImageButton>(R.id.iv_play)
		val ivStatus = holder.getView<View>(R.id.iv_status)
		val tvTime = holder.getView<TextView>(R.id.tv_time)
		if (selectionPosition == holder.layoutPosition) {
			holder.setText(R.id.tv_time, playTime)
			// Only the selected row can show the status view and pause styling, and only while the
			// player reports playing.
			if (HDExoPlayer.isPlaying()) {
				ivStatus.visibility = View.VISIBLE
				ivPlay.setImageResource(R.drawable.ic_list_playing_btn)
				ivPlay.setBackgroundResource(R.drawable.bg_exhibit_list_pause)
			} else {
				ivStatus.visibility = View.GONE
				ivPlay.setImageResource(R.drawable.ic_list_play_btn)
				ivPlay.setBackgroundResource(R.drawable.bg_exhibit_list_play)
			}
		} else {
			// Rows that aren't selected show the total length. audio_length is multiplied by 1000
			// before formatting, so 90 becomes 90000.
			holder.setText(R.id.tv_time, ControllerUtil.stringForTime(item.audio_length.toLong() * 1000))
			ivStatus.visibility = View.GONE
			ivPlay.setImageResource(R.drawable.ic_list_play_btn)
			ivPlay.setBackgroundResource(R.drawable.bg_exhibit_list_play)
		}
		// Null or empty audio hides the play button and time. INVISIBLE rather than GONE keeps
		// their layout space.
		item.audio.let {
			if (it?.isNotEmpty() == true) {
				ivPlay.visibility = View.VISIBLE
				tvTime.visibility = View.VISIBLE
			} else {
				ivPlay.visibility = View.INVISIBLE
				tvTime.visibility = View.INVISIBLE
			}
		}
		holder.addOnClickListener(R.id.iv_play)
	}

	fun getSelectionPosition(): Int {
		return selectionPosition
	}

	fun updatePlayStatus(position: Int) {
		selectionPosition = position
		notifyDataSetChanged()
	}

	/**
	 * Unlike updatePlayTime, this doesn't refresh the list, so the empty time appears when the
	 * selected row is next bound.
	 */
	fun clearPlayTime() {
		playTime = ""
	}

	fun updatePlayTime(time: String) {
		playTime = time
		notifyDataSetChanged()
	}
}
