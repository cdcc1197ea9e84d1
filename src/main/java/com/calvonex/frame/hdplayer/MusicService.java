/*
 * Plays audio tracks with ExoPlayer inside a foreground service, and exposes that playback to
 * other components through a binder stub. Clients call ServiceStub, which forwards to this
 * service's private methods. Those methods drive InnerPlayer, a wrapper around one SimpleExoPlayer
 * that can route a track's URL through an HttpProxyCacheServer. While playback runs, a Runnable on
 * the main Handler reschedules itself about once a second and broadcasts the position, buffering,
 * completion or error state. A TOGGLEPAUSE_ACTION broadcast flips between play and pause, and
 * losing audio focus pauses. onCreate must have run before any binder call, because it builds the
 * player, the handler and the notification.
 */
package com.calvonex.frame.hdplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.calvonex.frame.hdplayer.model.MusicTrack;
import com.calvonex.platform.hdplayer.R;

import java.lang.ref.WeakReference;

/**
 * <p/>
 * Server channel :  binder service subclassing AIDL generated Stub class.
 */
public class MusicService extends Service {

    /**
     * Broadcast actions: updateProgress sends the error, buffering, completed and position
     * actions, and InnerPlayer sends play and pause. TOGGLEPAUSE_ACTION is the only action the
     * service registers to receive.
     */
    public static final String STATE_ERROR = "com.calvonex.player.listener.error";
    public static final String STATE_BUFFERING = "com.calvonex.player.listener.buffering";
    public static final String STATE_COMPLETED = "com.calvonex.player.listener.completed";
    public static final String PLAY_ACTION = "com.calvonex.player.listener.play";
    public static final String PAUSE_ACTION = "com.calvonex.player.listener.pause";
    /**
     * The broadcast with this action carries long extras "duration", "position" and
     * "bufferedPosition", in milliseconds as ExoPlayer reports them.
     */
    public static final String POSITION_CHANGED = "com.calvonex.player.listener.changed";
    public static final String TOGGLEPAUSE_ACTION = "com.calvonex.player.listener.togglepause";

    private static final String TAG = MusicService.class.getSimpleName();
    /**
     * Built once per service instance and returned from every onBind, so all bound clients share
     * one stub and one player.
     */
    private final IBinder mBinder = new ServiceStub(this);
    //Audio focus 相关
    private AudioManager audioManager;

    /**
     * Holds the most recent start id so that onUnbind's stopSelf only takes effect if no newer
     * start request has arrived. It stays -1 until onStartCommand runs.
     */
    private int mServiceStartId = -1;
    private InnerPlayer mPlayer;
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mPlayer = new InnerPlayer(getApplicationContext());
        // The no-argument Handler attaches to the looper of the thread running onCreate, the main
        // thread, so every progress tick and the release posted by the stub run there.
        mainHandler = new Handler();

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(TOGGLEPAUSE_ACTION);
        // Only the toggle action is registered; this receiver must be unregistered in onDestroy.
        registerReceiver(mIntentReceiver, commandFilter);

        //启动通知栏
        initNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mServiceStartId = startId;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Any unbind asks the service to stop. Returning true makes the system call onRebind, not
     * onBind, when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        stopSelf(mServiceStartId);
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Focus is abandoned and the notification removed before the player and proxy are released.
     * unregisterReceiver pairs with the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        audioManager.abandonAudioFocus(afChangeListener);
        stopForeground(true);
        release();
        unregisterReceiver(mIntentReceiver);
    }

    /**
     * Permanent and transient focus loss both pause. Regaining focus does not resume playback, and
     * the duck-only loss is not handled.
     */
    private final AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                pause();
            }
        }
    };

    /**
     * Asks for full, lasting focus on the music stream, with afChangeListener as the callback. It
     * is called on every play start.
     */
    private void checkAudioFocus() {
        audioManager.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Set by prepare and read or changed by the stub's track id methods. It is null until the
     * first prepare, for which getCurrentTrackId answers -1.
     */
    private MusicTrack currentTrack;

    /**
     * Any pending progress tick is cancelled first, so no tick from the previous track broadcasts
     * against the new one. If playWhenReady is false, no tick is scheduled until play or seekTo
     * is called. The first tick after auto-play comes one second later.
     */
    private void prepare(MusicTrack track, boolean playWhenReady) {
        currentTrack = track;
        mainHandler.removeCallbacks(updateProgressAction);
        mPlayer.prepare(track);
        if (playWhenReady) {
            mPlayer.play();
            mainHandler.postDelayed(updateProgressAction, 1000);
            checkAudioFocus();
        }
    }

    /**
     * The tick is posted with no delay, so listeners get the current position at once, unlike the
     * one-second wait after prepare.
     */
    private void play() {
        mPlayer.play();
        mainHandler.post(updateProgressAction);
        checkAudioFocus();
    }

    /**
     * Removing the pending tick stops all progress broadcasts while paused.
     */
    private void pause() {
        mPlayer.pause();
        mainHandler.removeCallbacks(updateProgressAction);
    }

    private void stop() {
        mPlayer.stop();
        mainHandler.removeCallbacks(updateProgressAction);
    }

    /**
     * Reports playWhenReady, not whether audio is actually coming out. A buffering or ended player
     * with the flag set still counts as playing.
     */
    private boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    private boolean isComplete() {
        return mPlayer.isComplete();
    }

    private long getDuration() {
        return mPlayer.duration();
    }

    private long getPosition() {
        return mPlayer.position();
    }

    /**
     * An immediate tick shows the new position. Because updateProgress reschedules in the ready
     * state, ticks then continue once a second even while paused.
     */
    private void seekTo(long pos) {
        mPlayer.seekTo(pos);
        mainHandler.post(updateProgressAction);
    }

    private void release() {
        mPlayer.release();
        mainHandler.removeCallbacks(updateProgressAction);
    }

    private Notification.Builder mBuilder;
    private Notification notify;
    /**
     * Receives only TOGGLEPAUSE_ACTION, per the filter built in onCreate, and runs on the main
     * thread.
     */
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCommandIntent(intent);
        }
    };

    /**
     * Play state is decided by playWhenReady, so a track that is buffering counts as playing and
     * is paused by the toggle. Once the player is released the toggle is ignored.
     */
    private void handleCommandIntent(Intent intent) {
        final String action = intent.getAction();
        if (TOGGLEPAUSE_ACTION.equals(action) && mPlayer.player != null) {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        }
    }

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Reads all values first, then removes any pending tick, so each call leaves at most one tick
     * scheduled. It sends one broadcast for the current state. It reschedules only in the ready
     * and buffering states, so once the player is ended or idle the loop stops until play, seekTo
     * or an auto-playing prepare posts a new tick.
     */
    private void updateProgress() {
        long duration = mPlayer == null ? 0 : mPlayer.duration();
        long position = mPlayer == null ? 0 : mPlayer.position();
        long bufferedPosition = mPlayer == null ? 0 : mPlayer.getBufferedPosition();
        final int playbackState = mPlayer == null ? Player.STATE_IDLE : mPlayer.getPlaybackState();
        mainHandler.removeCallbacks(updateProgressAction);
        switch (playbackState) {
            case Player.STATE_READY:
                Intent intent = new Intent(POSITION_CHANGED);
                intent.putExtra("duration", duration);
                intent.putExtra("position", position);
                intent.putExtra("bufferedPosition", bufferedPosition);
                sendBroadcast(intent);
                break;
            case Player.STATE_BUFFERING:
                sendBroadcast(new Intent(STATE_BUFFERING));
                break;
            case Player.STATE_ENDED:
                // Clearing playWhenReady makes isPlaying report false after the track ends, so the
                // next toggle takes the play branch.
                mPlayer.setPlayWhenReady(false);
                sendBroadcast(new Intent(STATE_COMPLETED));
                break;
            case Player.STATE_IDLE:
                sendBroadcast(new Intent(STATE_ERROR));
                break;
        }
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            // align the next tick with the next whole second of playback
            long delayMs;
            if (mPlayer.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                // The tick lands on the next whole second of position. For position 3450, the
                // delay is 1000 - 450 = 550 ms, near 4000.
                delayMs = 1000 - (position % 1000);
                if (delayMs < 200) {
                    // When the next whole second is under 200 ms away, it is skipped. For position
                    // 3850, the delay of 150 becomes 1150 ms, and the tick lands near 5000 instead
                    // of right after this one.
                    delayMs += 1000;
                }
            } else {
                // While paused or buffering, the position does not advance with wall time, so a
                // flat one-second poll is used.
                delayMs = 1000;
            }
            mainHandler.postDelayed(updateProgressAction, delayMs);
        }
    }

    /**
     * Owns one SimpleExoPlayer, created in the constructor. After release the player field is
     * null, so only release may be called again. handleCommandIntent checks this field before
     * toggling.
     */
    private static final class InnerPlayer {

        /**
         * One bandwidth meter is shared by all instances. It is passed to both the outer data
         * source factory and the HTTP factory, so it measures the network reads.
         */
        private static final DefaultBandwidthMeter BANDWIDTH_METER =
                new DefaultBandwidthMeter();
        private Context mContext;
        private SimpleExoPlayer player;
        private DefaultTrackSelector trackSelector;
        private DataSource.Factory mediaDataSourceFactory;
        private ExtractorsFactory extractorsFactory;
        private HttpProxyCacheServer proxy;

        public InnerPlayer(Context context) {
            mContext = context;
            // Built once with the shared meter and reused for every track this player prepares.
            mediaDataSourceFactory = buildDataSourceFactory(true);
            extractorsFactory = new DefaultExtractorsFactory();
            trackSelector = new DefaultTrackSelector();
            player = ExoPlayerFactory.newSimpleInstance(context,
                    trackSelector, new DefaultLoadControl());
        }

        /**
         * With useCache, the track URL is replaced by the local proxy's URL, so ExoPlayer reads
         * through the cache server; otherwise the URL is read directly. The two nulls are the
         * media source's event handler and listener, so load errors show up only through the
         * player's state.
         */
        public void prepare(MusicTrack track) {
            Uri uri;
            String path = track.getUrl();
            if (track.useCache) {
                uri = Uri.parse(getProxy().getProxyUrl(track.getUrl()));
            } else {
                uri = Uri.parse(path);
            }
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri,
                    mediaDataSourceFactory,
                    extractorsFactory, null, null);
            player.prepare(mediaSource);
        }

        /**
         * PLAY_ACTION is broadcast as soon as the flag is set, before any audio has buffered or
         * started.
         */
        public void play() {
            player.setPlayWhenReady(true);
            mContext.sendBroadcast(new Intent(PLAY_ACTION));
        }

        public void pause() {
            player.setPlayWhenReady(false);
            mContext.sendBroadcast(new Intent(PAUSE_ACTION));
        }

        /**
         * Sends no broadcast, unlike play and pause.
         */
        public void stop() {
            player.stop();
        }

        public void setPlayWhenReady(boolean playWhenReady) {
            player.setPlayWhenReady(playWhenReady);
        }

        public long duration() {
            return player.getDuration();
        }

        public long position() {
            return player.getCurrentPosition();
        }

        public boolean isPlaying() {
            return player.getPlayWhenReady();
        }

        public boolean isComplete() {
            return player.getPlaybackState() == Player.STATE_ENDED;
        }

        public void seekTo(long pos) {
            player.seekTo(pos);
        }

        public boolean getPlayWhenReady() {
            return player.getPlayWhenReady();
        }

        public long getBufferedPosition() {
            return player.getBufferedPosition();
        }

        public int getPlaybackState() {
            return player.getPlaybackState();
        }

        /**
         * Each resource is nulled after it is freed, so a second call does nothing.
         */
        public void release() {
            if (player != null) {
                player.release();
                player = null;
                trackSelector = null;
            }
            if (proxy != null) {
                proxy.shutdown();
                proxy = null;
            }
        }

        private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
            // true selects the shared meter; false passes null, so no bandwidth is measured.
            return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
        }

        public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
            return new DefaultDataSourceFactory(mContext, bandwidthMeter,
                    buildHttpDataSourceFactory(bandwidthMeter));
        }

        public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
            // Util.getUserAgent combines the application's name and version with the given string.
            return new DefaultHttpDataSourceFactory(Util.getUserAgent(mContext, "HDEXOPlayer"), bandwidthMeter);
        }

        /**
         * The proxy server is created lazily, on the first track that uses the cache, and then
         * reused until release shuts it down.
         */
        public HttpProxyCacheServer getProxy() {
            return proxy == null ? (proxy = newProxy()) : proxy;
        }

        private HttpProxyCacheServer newProxy() {
            return new HttpProxyCacheServer(mContext);
        }
    }

    /**
     * Binder channel server
     */
    private class ServiceStub extends IMediaService.Stub {

        /**
         * Held weakly. Calls from other processes arrive on binder threads, not the main thread.
         * Only release is posted to the main handler, and the other calls run on the calling
         * thread.
         */
        private final WeakReference<MusicService> mService;

        private ServiceStub(MusicService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public int getCurrentTrackId() throws RemoteException {
            return currentTrack == null ? -1 : currentTrack.getId();
        }

        @Override
        public void setCurrentTrackId(int id) throws RemoteException {
            // Changes the id of the current track object in place. It does nothing before the
            // first prepare.
            if (currentTrack != null) {
                currentTrack.setId(id);
            }
        }

        @Override
        public void prepare(MusicTrack musicTrack, boolean playWhenReady) throws RemoteException {
            mService.get().prepare(musicTrack, playWhenReady);
        }

        @Override
        public void play() throws RemoteException {
            mService.get().play();
        }

        @Override
        public void pause() throws RemoteException {
            mService.get().pause();
        }

        @Override
        public void stop() throws RemoteException {
            mService.get().stop();
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return mService.get().isPlaying();
        }

        @Override
        public boolean isComplete() throws RemoteException {
            return mService.get().isComplete();
        }

        @Override
        public long duration() throws RemoteException {
            return mService.get().getDuration();
        }

        @Override
        public long position() throws RemoteException {
            return mService.get().getPosition();
        }

        @Override
        public void seekTo(long pos) throws RemoteException {
            mService.get().seekTo(pos);
        }

        /**
         * Runs on the main thread, where the progress ticks run, so no tick sees a released player.
         */
        @Override
        public void release() throws RemoteException {
            // mService.get() is evaluated when the method reference is created, so an empty
            // reference fails here in the binder call rather than later on the main thread.
            mainHandler.post(mService.get()::release);
        }

    }

    /**
     * Puts the service in the foreground with a persistent notification. On Android 8.0 and above,
     * a notification channel must be created first, and its id must match setChannelId. The two
     * branches use different notification ids, and stopForeground(true) in onDestroy removes
     * whichever one was shown.
     */
    private void initNotification() {
        //适配8.0的推送
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.calvonex.muse", "Channel One", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);//设置提示灯
            channel.setLightColor(Color.RED);//设置提示灯颜色
            channel.setShowBadge(true);//显示logo
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//设置锁屏可见 VISIBILITY_PUBLIC=可见
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            //创建通知栏渠道
            manager.createNotificationChannel(channel);

            PendingIntent pi = PendingIntent.getActivity(this, 1, new Intent(), 0);

            notify = new Notification.Builder(this)
                    .setChannelId("com.calvonex.muse")
                    .setTicker("正在运行")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("正在运行")
                    .setContentText("正在运行")
                    .setContentIntent(pi)
                    .getNotification();
            // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all
            // action.
            notify.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(1, notify);

        } else {//适配8.0以下的推送
            mBuilder = new Notification.Builder(this);
            // setOngoing keeps this notification from being dismissed, as FLAG_NO_CLEAR does in
            // the other branch.
            mBuilder.setContentIntent(PendingIntent.getActivity(this, 1, new Intent(), 0)) // 设置PendingIntent
                    .setPriority(Notification.PRIORITY_DEFAULT)// 设置该通知优先级
                    .setOngoing(true)
                    .setContentText("正在运行")
                    .setSmallIcon(R.drawable.ic_launcher);
            notify = mBuilder.build();
            startForeground(10000, notify);
        }
    }

}
