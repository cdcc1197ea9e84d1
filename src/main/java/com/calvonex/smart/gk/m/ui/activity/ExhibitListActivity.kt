/*
 * Shows a paged list of exhibits for one exhibition and lets each row play its audio in place
 * through the shared HDExoPlayer. onCreate sets the toolbar from the intent title, wires up the
 * adapter, registers a broadcast receiver for player events and fetches the first page. Later
 * pages come from the adapter's load-more callback, which calls the same loader with the advanced
 * current_skip offset. selectPosition is shared by the click handlers and the receiver, so play,
 * pause and countdown updates land on the right row. On destroy the receiver is unregistered and
 * the player's track id is reset to -1.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.MusicService
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.frame.hdplayer.util.ControllerUtil
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.adapter.ExhibitAdapter
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.bean.exhibition_detail_bean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.gk.m.view.CustomLoadMoreView

import kotlinx.android.synthetic.main.activity_exhibit_list.*

import org.jetbrains.anko.startActivity

class ExhibitListActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_exhibit_list

    /**
     * Defaults to -1 when the intent lacks the extra, and is sent unchanged with every list
     * request.
     */
    private val exhibition_id by lazy {
        intent.getIntExtra(ID, -1)
    }

    private val exhibition_title by lazy {
        intent.getStringExtra(TITLE)
    }

    /**
     * Defaults to 2 when the extra is absent and is forwarded as-is to the list request.
     */
    private val is_lb by lazy {
        intent.getIntExtra(IS_LB, 2)
    }

    private val mAdapter: ExhibitAdapter by lazy {
        ExhibitAdapter()
    }

    /**
     * Adapter position of the row whose audio was last started or opened, with -1 meaning none
     * yet. PlaybackStatus reads it to decide which row to refresh.
     */
    private var selectPosition = -1

    /**
     * Offset of the next page request. It grows by the size of each non-empty page, so pages of 20
     * and then 7 leave it at 27.
     */
    private var current_skip: Int = 0
    private val page_size: Int = 20

    /**
     * Assigned in initPlaybackStatus, which onCreate runs, so onDestroy's unregister finds it set.
     */
    private lateinit var mPlaybackStatus: PlaybackStatus


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(exhibition_title)
        initView()
        initPlaybackStatus()
        loadExhibitList()
    }

    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.run {
            disableLoadMoreIfNotFullPage()
            setHeaderAndEmpty(true)
            // Load-more fires when one row remains before the end of the list.
            setPreLoadNumber(1)
            setEnableLoadMore(true)
            setLoadMoreView(CustomLoadMoreView())
            setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    loadExhibitList()
                }
            }, recyclerView)
            // Handles the row's play control by checking three things: whether the player is
            // playing, whether any track is loaded (id -1 means none), and whether the tapped row
            // is the selected one. Tapping the selected row pauses or resumes it. Tapping any
            // other row makes it selected, clears the shown time and prepares its track.
            setOnItemChildClickListener { _, _, position ->
                val item = mAdapter.data[position]
                when(HDExoPlayer.isPlaying()){
                    true -> {
                        when(selectPosition){
                            position -> HDExoPlayer.pause()
                            else -> {
                                selectPosition = position
                                mAdapter.clearPlayTime()
                                HDExoPlayer.prepare(MusicTrack(item.exhibit_id,item.exhibit_name,item.audio,-1,true), true)
                            }
                        }
                    }
                    false -> {
                        when(HDExoPlayer.getCurrentTrackId()){
                            -1 -> {
                                selectPosition = position
                                mAdapter.clearPlayTime()
                                HDExoPlayer.prepare(MusicTrack(item.exhibit_id,item.exhibit_name,item.audio,-1,true), true)
                            }
                            else -> {
                                when(selectPosition){
                                    position -> HDExoPlayer.play()
                                    else -> {
                                        selectPosition = position
                                        mAdapter.clearPlayTime()
                                        HDExoPlayer.prepare(MusicTrack(item.exhibit_id,item.exhibit_name,item.audio,-1,true), true)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A whole-row tap records the row as selected and opens PlayerActivity for that
            // exhibit, passing NEED_STOP as false.
            setOnItemClickListener { _, _, position ->
                selectPosition = position
                startActivity<PlayerActivity>(PlayerActivity.ID to mAdapter.data[position].exhibit_id, PlayerActivity.NEED_STOP to false)
            }
        }
    }

    private fun initPlaybackStatus() {
        // These action names must match what the player broadcasts. The buffering action is
        // received but matches no branch in PlaybackStatus, so it has no effect.
        val filter = IntentFilter()
        filter.run {
            addAction(MusicService.POSITION_CHANGED)
            addAction(MusicService.STATE_BUFFERING)
            addAction(MusicService.STATE_ERROR)
            addAction(MusicService.STATE_COMPLETED)
            addAction(MusicService.PLAY_ACTION)
            addAction(MusicService.PAUSE_ACTION)
        }
        mPlaybackStatus = PlaybackStatus()
        registerReceiver(mPlaybackStatus, filter)
    }

    /**
     * Each call requests page_size items starting at current_skip. onSuccess then chooses between
     * the empty view, ending load-more, replacing the data and appending to it.
     */
    private fun loadExhibitList() {
        val onResult = object : OnResultCallBack<exhibition_detail_bean> {
            override fun onSuccess(t: exhibition_detail_bean) {
                hideLoadingDialog()
                val list = t.list
                var count = 0
                // With an empty result, the first page (skip 0) shows the empty layout, and a
                // later page ends load-more.
                when (list.isNullOrEmpty()) {
                    true -> {
                        when (current_skip) {
                            0 -> {
                                hideLoadingDialog()
                                mAdapter.setEmptyView(R.layout.layout_item_common_empty)
                            }
                            else -> mAdapter.loadMoreEnd(false)
                        }
                    }
                    false -> {
                        // When the adapter has no rows, the page replaces its data; otherwise the
                        // page is appended after the existing rows.
                        when (mAdapter.data.isEmpty()) {
                            true -> {
                                hideLoadingDialog()
                                mAdapter.setNewData(list)
                            }
                            false -> mAdapter.addData(list)
                        }
                        // A short page means nothing more to fetch. For example, 13 of 20 ends
                        // load-more, while a full 20 marks the load complete so the next scroll
                        // asks for skip plus 20.
                        when (list.size < page_size) {
                            true -> mAdapter.loadMoreEnd()
                            false -> mAdapter.loadMoreComplete()
                        }
                        count += list.size
                    }
                }
                // count stays 0 for an empty result, so current_skip only moves after rows
                // actually arrive.
                current_skip += count
            }

            // current_skip is left unchanged here, so the next load asks for the same offset
            // again.
            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                // The footer shows the failure, and a tap on it asks for the page again.
                mAdapter.loadMoreFail()
                centerCustomToast(errorMsg)
            }
        }
        // The dialog is shown on every call, including load-more pages, and both callbacks hide
        // it.
        showLoadingDialog(this)
        HttpManager.loadExhibitList(HttpSubscriber(onResult, lifecycle), exhibition_id, is_lb, current_skip, page_size)
    }

    /**
     * Pauses playing audio before the normal back handling leaves the screen.
     */
    override fun onBackPressedSupport() {
        if (HDExoPlayer.isPlaying()) {
            HDExoPlayer.pause()
        }
        super.onBackPressedSupport()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mPlaybackStatus) //MUST unregister receiver when activity is destroy
        if (HDExoPlayer.isPlaying()) {
            HDExoPlayer.pause()
        }
        // HDExoPlayer state is shared, so clearing the track id means the next list screen starts
        // its first tap with a fresh prepare.
        HDExoPlayer.setCurrentTrackId(-1)
    }

    /**
     * Turns player broadcasts into adapter updates, using selectPosition to target the active row.
     */
    inner class PlaybackStatus : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.action?.let {
                when (it) {
                    MusicService.POSITION_CHANGED -> {
                        // Remaining time is duration minus position. For example, duration 90000
                        // and position 30000 give 60000, which stringForTime formats for the row.
                        val time = intent.extras.getLong("duration") - intent.extras.getLong("position")
                        mAdapter.updatePlayTime(ControllerUtil.stringForTime(time))
                    }
                    MusicService.PLAY_ACTION -> {
                        // Both play and pause refresh the selected row, so the adapter reflects
                        // the player's new state there.
                        mAdapter.updatePlayStatus(selectPosition)
                    }
                    MusicService.PAUSE_ACTION -> {
                        mAdapter.updatePlayStatus(selectPosition)
                    }
                    MusicService.STATE_COMPLETED -> {
                        // On completion the track is paused, its id cleared to -1 and no row
                        // marked. The next tap on any row, including the same one, then prepares
                        // the track again.
                        HDExoPlayer.pause()
                        HDExoPlayer.setCurrentTrackId(-1)
                        // Cleared here too, or the pause broadcast that follows marks the row again.
                        selectPosition = -1
                        mAdapter.updatePlayStatus(-1)
                    }
                    MusicService.STATE_ERROR -> {
                        centerCustomToast(getString(R.string.play_failed))
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Intent extra keys read by the lazy properties above.
         */
        val ID = "ExhibitListActivity:ID"
        val TITLE = "ExhibitListActivity:TITLE"
        val IS_LB = "ExhibitListActivity:IS_LB"

    }

}
