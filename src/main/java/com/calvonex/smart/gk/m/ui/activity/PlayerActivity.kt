/*
 * Shows one exhibit's details: a web page for its content plus an audio controller driven by the
 * shared HDExoPlayer. onCreate registers a playback-status receiver, then requests the exhibit
 * data; renderView runs only when that request succeeds, filling the toolbar, web page and
 * controls and preparing or keeping the audio. The receiver then updates the time labels, seek bar
 * and play icon from player broadcasts. The dragging flag, set by the seek bar listener and read
 * by the receiver, stops progress updates from moving the thumb while the user holds it. A current
 * track id of -1 is treated throughout as "no track".
 */
package com.calvonex.smart.gk.m.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.constraint.ConstraintLayout
import android.support.v4.graphics.ColorUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.MusicService
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.frame.hdplayer.util.ControllerUtil
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.bean.PlayerBean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.gk.m.ui.fragment.WebFragment

class PlayerActivity : BaseActivity() {

    companion object {
        val ID = "PlayerActivity:ID"
        val NEED_STOP = "PlayerActivity:NEED_STOP"
    }

    //展览id
    private val exhibit_id  by lazy {
        // Falls back to -1 when the caller passes no id, and that value is sent to the request
        // unchanged.
        intent.getIntExtra(ID, -1)
    }

    //离开页面时是否停止播放
    private val is_need_stop  by lazy {
        // Defaults to true, so leaving the page stops audio unless the caller passes false.
        intent.getBooleanExtra(NEED_STOP, true)
    }

    //是否正在拖动进度条
    private var dragging = false

    //播放状态广播
    private var mPlaybackStatus: PlaybackStatus?= null

    override fun getLayoutId(): Int {
        return R.layout.activity_player
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initView()//初始化UI
        initPlaybackStatus()//注册播放状态广播
        loadExhibitInfo()//请求页面数据
    }

    private fun initView(){
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {}
    }

    /**
     * 请求页面数据成功后，加载页面内容
     */
    private fun renderView(t: PlayerBean){
        // The toolbar back arrow does the same stop-and-clear as onBackPressedSupport before
        // closing, so both exits behave alike.
        setToolbar(t.exhibit_name)
        getToolBar().setNavigationOnClickListener {
            if(is_need_stop){
                if(HDExoPlayer.isPlaying()) HDExoPlayer.pause()
                HDExoPlayer.setCurrentTrackId(-1)
            }
            finish()
        }

        //加载 H5 界面
        loadRootFragment(R.id.container, WebFragment.newInstance(t.content_url,false))

        //设置播放/暂停
        findViewById<ImageButton>(R.id.btn_play).setOnClickListener {
            if(HDExoPlayer.isPlaying()){
                HDExoPlayer.pause()
            }else if(HDExoPlayer.isComplete()){
                // After completion the track is prepared again from its start rather than resumed,
                // since the completed broadcast has already cleared the current track id.
                HDExoPlayer.prepare(MusicTrack(t.exhibit_id, t.exhibit_name, t.audio, -1, true),true)
            }else{
                HDExoPlayer.play()
            }
        }

        //进度条
        val bar = findViewById<SeekBar>(R.id.seekBar)
        // With a range of 0 to 1000 the bar holds thousandths of the duration, which
        // onStopTrackingTouch scales back into a position.
        bar.max = 1000
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                dragging = true
            }

            // Seeks only once the finger lifts, so dragging doesn't fire a seek per move. For
            // example, progress 500 on a duration of 200000 gives seekTo(500 * 200000 / 1000) =
            // 100000.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                dragging = false
                // With no current track, such as after completion, the drop only clears the flag.
                if(HDExoPlayer.getCurrentTrackId()!= -1){
                    val bar = findViewById<SeekBar>(R.id.seekBar)
                    HDExoPlayer.seekTo(bar.progress * HDExoPlayer.getDuration() / 1000)
                }
            }
        })

        //显示/隐藏播放控制器
        if(t.audio.isNullOrEmpty()){
            // Exhibits without audio hide the whole controller and never touch the player.
            findViewById<ConstraintLayout>(R.id.controller).visibility= View.GONE
        }else{
            findViewById<ConstraintLayout>(R.id.controller).visibility= View.VISIBLE

            // A different exhibit always replaces the player's track. For the same exhibit a
            // paused or stopped track is prepared again, while one that is playing is left alone
            // and only its pause icon is shown.
            if(t.exhibit_id!= HDExoPlayer.getCurrentTrackId()){
                //不是当前播放资源
                HDExoPlayer.prepare(MusicTrack(t.exhibit_id, t.exhibit_name, t.audio, -1, true),true)

            }else{
                //是当前播放资源
                if(!HDExoPlayer.isPlaying()) {//没在播放，重新初始化
                    HDExoPlayer.prepare(MusicTrack(t.exhibit_id, t.exhibit_name, t.audio, -1, true),true)
                }else{//正在播放
                    findViewById<ImageButton>(R.id.btn_play).setImageResource(R.drawable.ic_pause)
                }
            }
        }

    }

    /**
     * 注册播放状态广播
     */
    private fun initPlaybackStatus(){
        val intentFilter = IntentFilter()
        intentFilter.addAction(MusicService.POSITION_CHANGED)
        intentFilter.addAction(MusicService.STATE_BUFFERING)
        intentFilter.addAction(MusicService.STATE_ERROR)
        intentFilter.addAction(MusicService.STATE_COMPLETED)
        intentFilter.addAction(MusicService.PLAY_ACTION)
        intentFilter.addAction(MusicService.PAUSE_ACTION)

        mPlaybackStatus = PlaybackStatus()
        // Registered before the data request so no broadcast is missed once audio starts;
        // onDestroy unregisters it.
        registerReceiver(mPlaybackStatus, intentFilter)
    }

    /**
     * 请求页面数据
     */
    private fun loadExhibitInfo(){
        // Both branches close the loading dialog opened just before the request.
        val back = object : OnResultCallBack<PlayerBean>{
            override fun onSuccess(t: PlayerBean) {
                hideLoadingDialog()
                renderView(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                centerCustomToast(errorMsg)
            }
        }

        // The subscriber gets the activity lifecycle, which it uses to manage the request against
        // this screen.
        val subscriber = HttpSubscriber<PlayerBean>(back,lifecycle)
        showLoadingDialog(this)
        HttpManager.loadExhibitInfo(subscriber, exhibit_id)
    }

    /**
     * Uses the same stop rule as the toolbar arrow: when is_need_stop is true, playback pauses and
     * the track id is cleared so the next visit prepares it again.
     */
    override fun onBackPressedSupport(){
        super.onBackPressedSupport()
        if(is_need_stop){
            if(HDExoPlayer.isPlaying()) HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mPlaybackStatus)
    }


    /**
     * Inner so it can reach the activity's views and the dragging flag; the buffering action is
     * registered but matches no branch and is ignored.
     */
    inner class PlaybackStatus : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action){
                // 播放进度更新
                MusicService.POSITION_CHANGED -> {
                    val duration = intent.extras.getLong("duration")
                    val position= intent.extras.getLong("position")
                    // While the user holds the thumb, labels and bar are left untouched so the
                    // drag isn't overwritten.
                    if(!dragging){
                        findViewById<TextView>(R.id.tv_time_current).text = ControllerUtil.stringForTime(position )
                        findViewById<TextView>(R.id.tv_time_totle).text = ControllerUtil.stringForTime(duration)

                        val bar = findViewById<SeekBar>(R.id.seekBar)
                        bar.progress = ControllerUtil.progressBarValue(duration,position)
                    }
                }
                // 出错
                MusicService.STATE_ERROR ->{
                    centerCustomToast(getString(R.string.play_failed))
                }
                // 播放完成
                MusicService.STATE_COMPLETED ->{
                    // Clearing the track id makes seeking a no-op and makes renderView prepare the
                    // audio again on the next visit.
                    HDExoPlayer.pause()
                    HDExoPlayer.setCurrentTrackId(-1)
                    findViewById<SeekBar>(R.id.seekBar).progress = 0
                    findViewById<TextView>(R.id.tv_time_current).text = ControllerUtil.stringForTime(0L)
                }
                // 暂停
                MusicService.PAUSE_ACTION ->{
                    findViewById<ImageButton>(R.id.btn_play).setImageResource(R.drawable.ic_play)
                }
                // 播放
                MusicService.PLAY_ACTION ->{
                    findViewById<ImageButton>(R.id.btn_play).setImageResource(R.drawable.ic_pause)
                }
            }
        }
    }


    //单独一个 activity 需设置状态栏颜色
    protected fun setStatusBar(@ColorInt color: Int) {
        // Below API 23 nothing is changed and the status bar keeps the theme's look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //[23,∞) 设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = color//设置状态栏颜色

            if (isLightColor(color)) {
                //白色背景 true
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                //黑色背景 false
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }
    }

    private fun isLightColor(@ColorInt color: Int): Boolean {
        // Luminance runs from 0 for black to 1 for white; white (1.0) reaches the 0.5 cut and gets
        // the light-bar flag for dark icons, while black (0.0) restores the default.
        return ColorUtils.calculateLuminance(color) >= 0.5//0-1 黑-白
    }

}
