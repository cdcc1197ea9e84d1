/*
 * Robolectric tests for MusicService as MainActivity binds it, and for the player and exhibit-list
 * screens that play through HDExoPlayer. The ClockAudioTrack shadow makes playback advance only as
 * the looper's clock runs, so playUntil can step time in 100 ms increments until a broadcast or
 * label changes. bindThroughMain registers a real service's binder for bindService, so starting
 * MainActivity sets the static HDExoPlayer.mService. last() reads the broadcasts the service sent,
 * and release() after each test frees the player and clears mService so the next test starts with
 * a new binding.
 */
package com.calvonex.smart.gk.m.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.calvonex.frame.hdplayer.HDExoPlayer;
import com.calvonex.frame.hdplayer.MusicService;
import com.calvonex.frame.hdplayer.model.MusicTrack;
import com.calvonex.frame.hdplayer.util.ControllerUtil;
import com.calvonex.smart.gk.m.AppTest;
import com.calvonex.smart.gk.m.R;
import com.calvonex.smart.gk.m.base.BaseConfigKt;
import com.calvonex.smart.gk.m.bean.exhibit_info_bean;
import com.calvonex.smart.gk.m.ui.activity.ExhibitListActivity;
import com.calvonex.smart.gk.m.ui.activity.MainActivity;
import com.calvonex.smart.gk.m.ui.activity.PlayerActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.smtt.sdk.WebView;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/** The player service as MainActivity binds it, and the two screens that play through it. */
@Config(shadows = PlayerTest.ClockAudioTrack.class)
public class PlayerTest extends AppTest {

    /** The audio device: what is written plays out as the clock runs while the track plays. */
    @Implements(AudioTrack.class)
    public static class ClockAudioTrack extends ShadowAudioTrack {
        /**
         * The AudioTrack this shadow stands for, read for its play state and sample rate.
         */
        @RealObject private AudioTrack track;
        /**
         * Milliseconds counted as played so far; lastMs of -1 means no earlier call to measure
         * from.
         */
        private long playedMs;
        private long lastMs = -1;

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long now = SystemClock.uptimeMillis();
            // The whole interval since the previous call counts only if the track is playing now,
            // so time spent paused is not counted.
            if (lastMs >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) playedMs += now - lastMs;
            lastMs = now;
            // Capped by the base shadow's position and by played time in frames, for example 500
            // ms at 44,100 Hz gives 22,050 frames.
            return (int) Math.min(super.getPlaybackHeadPosition(), playedMs * track.getSampleRate() / 1000);
        }
    }

    /** MainActivity started as the app starts it, its binding answered by a new MusicService's binder. */
    private static MusicService bindThroughMain() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate; onBind gets a null intent here.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Any bindService for this component now receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        BaseConfigKt.setLanguage(2);
        start(MainActivity.class, new Intent());
        // The binding is delivered while MainActivity starts, so mService is already set here.
        assertNotNull(HDExoPlayer.mService);
        return service;
    }

    /** Lets the clock run, 100 ms at a time, until the condition holds. */
    private static void playUntil(BooleanSupplier condition) {
        // At most 300 steps of 100 ms, 30 s of looper time; the short real sleep gives threads
        // other than the main looper time to run between steps.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The last broadcast with this action, or null. */
    private static Intent last(String action) {
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans from the newest broadcast so the latest one with the action is returned.
        for (int i = sent.size() - 1; i >= 0; i--) if (action.equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    @After
    public void release() throws Exception {
        // Releases the player, lets the posted work from that run, then clears the static
        // reference so the next binding starts fresh.
        if (HDExoPlayer.mService != null) HDExoPlayer.mService.release();
        shadowOf(Looper.getMainLooper()).idle();
        HDExoPlayer.mService = null;
    }

    private static String media(String name) {
        return server.apiUrl().replace("/api/", "/media/audio/" + name);
    }

    @Test
    public void playsInForegroundBroadcastsStateAndTogglesOnBroadcast() throws InterruptedException {
        MusicService service = bindThroughMain();
        // The bound service is expected to have gone to the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        HDExoPlayer.prepare(new MusicTrack(7, "tone", media("tone.wav"), -1, true), true);
        assertEquals(7, HDExoPlayer.getCurrentTrackId());
        assertNotNull(last(MusicService.PLAY_ACTION));
        // Waits for a position update past 0; the tone lasts 4000 ms, as the duration extra shows.
        playUntil(() -> last(MusicService.POSITION_CHANGED) != null
                && last(MusicService.POSITION_CHANGED).getLongExtra("position", 0) > 0);
        assertEquals(4000, last(MusicService.POSITION_CHANGED).getLongExtra("duration", 0));
        assertTrue(HDExoPlayer.isPlaying());

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(MusicService.TOGGLEPAUSE_ACTION));
        playUntil(() -> last(MusicService.PAUSE_ACTION) != null);
        assertFalse(HDExoPlayer.isPlaying());
        app.sendBroadcast(new Intent(MusicService.TOGGLEPAUSE_ACTION));
        // Resuming is checked right after idling, with no wait for a broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HDExoPlayer.isPlaying());
        playUntil(() -> last(MusicService.STATE_COMPLETED) != null);
        assertTrue(HDExoPlayer.isComplete());
        assertFalse(HDExoPlayer.isPlaying());

        HDExoPlayer.prepare(new MusicTrack(8, "none", media("none.wav"), -1, false), true);
        // This track is expected to end in a STATE_ERROR broadcast.
        playUntil(() -> last(MusicService.STATE_ERROR) != null);

        // Released by a client on another thread while a tick is queued: neither the tick nor a
        // later toggle reaches the released player, so nothing is broadcast after the toggle.
        HDExoPlayer.prepare(new MusicTrack(9, "tone", media("tone.wav"), -1, false), true);
        // release is called from a thread other than the main looper, as a binder client would
        // call it.
        Thread client = new Thread(() -> {
            try {
                HDExoPlayer.mService.release();
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        client.start();
        client.join();
        // 2000 ms of looper time lets any tick that was already queued run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent toggle = new Intent(MusicService.TOGGLEPAUSE_ACTION);
        app.sendBroadcast(toggle);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The test's own toggle is the newest broadcast, so nothing was sent after it.
        assertEquals(toggle, sent.get(sent.size() - 1));
    }

    private static PlayerActivity open(int id, boolean needStop) {
        // ID selects the exhibit and NEED_STOP whether leaving the screen stops playback; the wait
        // covers the exhibit answer arriving.
        PlayerActivity player = start(PlayerActivity.class, new Intent().putExtra(PlayerActivity.Companion.getID(), id)
                .putExtra(PlayerActivity.Companion.getNEED_STOP(), needStop));
        waitFor(() -> player.findViewById(R.id.webView) != null);
        return player;
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static void tapPlay(PlayerActivity player) {
        assertTrue(player.findViewById(R.id.btn_play).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(PlayerActivity player) {
        // getCreatedFromResId gives the resource the button's drawable came from, so the play and
        // pause icons can be compared.
        return shadowOf(((ImageButton) player.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playerShowsExhibitAndPlaysItsAudioWithControls() {
        bindThroughMain();
        PlayerActivity player = open(1, true);
        assertEquals("Painted pottery basin", text(player, R.id.toolbar_title));
        android.webkit.WebView web = (android.webkit.WebView) ((WebView) player.findViewById(R.id.webView)).getView();
        assertEquals(server.apiUrl().replace("/api/", "/page/exhibit/1"), shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, player.findViewById(R.id.controller).getVisibility());
        assertEquals(1, HDExoPlayer.getCurrentTrackId());
        assertEquals(R.drawable.ic_pause, icon(player));
        // Waits until the current-time label reads one second.
        playUntil(() -> "00:01".equals(text(player, R.id.tv_time_current)));
        assertTrue(HDExoPlayer.isPlaying());
        assertEquals("00:04", text(player, R.id.tv_time_totle));
        Intent changed = last(MusicService.POSITION_CHANGED);
        SeekBar bar = player.findViewById(R.id.seekBar);
        // Progress is position thousandths of the 4000 ms duration, so any position of at least
        // 1000 ms gives at least 250.
        assertEquals(ControllerUtil.progressBarValue(4000, changed.getLongExtra("position", 0)), bar.getProgress());
        assertTrue(bar.getProgress() >= 250);

        tapPlay(player);
        assertFalse(HDExoPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(player));
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Calls the listener around setProgress as a user drag would; 750 thousandths of 4000 ms
        // is 3000 ms, so the label reads 00:03 even while paused.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(750);
        drag.onStopTrackingTouch(bar);
        playUntil(() -> "00:03".equals(text(player, R.id.tv_time_current)));
        assertEquals(750, bar.getProgress());

        tapPlay(player);
        assertTrue(HDExoPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(player));
        playUntil(() -> last(MusicService.STATE_COMPLETED) != null);
        // On completion the bar and time reset and the current track id becomes -1.
        assertEquals(0, bar.getProgress());
        assertEquals("00:00", text(player, R.id.tv_time_current));
        assertEquals(-1, HDExoPlayer.getCurrentTrackId());
        assertFalse(HDExoPlayer.isPlaying());
    }

    @Test
    public void leavingStopsUnlessToldNotToAndSilentExhibitHasNoController() {
        bindThroughMain();
        // With NEED_STOP false, leaving the screen keeps the audio playing.
        PlayerActivity keep = open(2, false);
        playUntil(HDExoPlayer::isPlaying);
        keep.onBackPressed();
        assertTrue(keep.isFinishing());
        assertTrue(HDExoPlayer.isPlaying());
        assertEquals(2, HDExoPlayer.getCurrentTrackId());

        PlayerActivity again = open(2, true);
        assertEquals(R.drawable.ic_pause, icon(again)); // the same exhibit playing on is left alone
        again.onBackPressed();
        // With NEED_STOP true, leaving stops playback and clears the current track.
        assertFalse(HDExoPlayer.isPlaying());
        assertEquals(-1, HDExoPlayer.getCurrentTrackId());

        // Exhibit 3 has no audio, so its controller is hidden and nothing plays.
        PlayerActivity silent = open(3, true);
        assertEquals("Bone flute", text(silent, R.id.toolbar_title));
        assertEquals(View.GONE, silent.findViewById(R.id.controller).getVisibility());
        assertEquals(-1, HDExoPlayer.getCurrentTrackId());
    }

    /**
     * Set by the list test; row(), time() and shownPlaying() read their rows from it.
     */
    private RecyclerView rows;

    private View row(int position) {
        // Idles 20 ms before each lookup so row rebinds from recent broadcasts are laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private String time(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_time)).getText().toString();
    }

    private boolean shownPlaying(int position) {
        return row(position).findViewById(R.id.iv_status).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rowsPageAndPlayButtonPlaysPausesAndResetsOnCompletion() {
        bindThroughMain();
        ExhibitListActivity list = start(ExhibitListActivity.class, new Intent()
                .putExtra(ExhibitListActivity.Companion.getID(), 2)
                .putExtra(ExhibitListActivity.Companion.getTITLE(), "Bronze Age Treasures")
                .putExtra(ExhibitListActivity.Companion.getIS_LB(), 2));
        rows = list.findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        waitFor(() -> adapter.getData().size() == 20);
        assertEquals("Bronze Age Treasures", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
        // Position 20 is the footer after the first 20 rows; showing it asks for the next page,
        // here 3 more rows for 23 in all.
        rows.scrollToPosition(20);
        playUntil(() -> adapter.getData().size() > 20);
        assertEquals(23, adapter.getData().size());
        assertEquals("Bronze vessel No.122", ((exhibit_info_bean) adapter.getData().get(22)).getExhibit_name());
        rows.scrollToPosition(0);
        // Before playing, a row shows its full duration.
        assertEquals("00:04", time(0));

        assertTrue(row(0).findViewById(R.id.iv_play).performClick());
        // Row 0's play button starts track 6.
        assertEquals(6, HDExoPlayer.getCurrentTrackId());
        playUntil(() -> "00:03".equals(time(0))); // time left as the audio plays
        assertTrue(shownPlaying(0));
        assertFalse(shownPlaying(1));
        assertTrue(row(0).findViewById(R.id.iv_play).performClick());
        assertFalse(HDExoPlayer.isPlaying());
        assertFalse(shownPlaying(0));
        assertTrue(row(0).findViewById(R.id.iv_play).performClick());
        assertTrue(HDExoPlayer.isPlaying());
        assertTrue(shownPlaying(0));
        playUntil(() -> last(MusicService.STATE_COMPLETED) != null);
        assertFalse(shownPlaying(0));
        // On completion the row shows its full duration again.
        assertEquals("00:04", time(0));
        assertEquals(-1, HDExoPlayer.getCurrentTrackId());

        // A tap on the row itself, not its play button, opens the player for exhibit 101 with
        // NEED_STOP false.
        assertTrue(row(1).performClick());
        Intent player = nextStarted();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(101, player.getIntExtra(PlayerActivity.Companion.getID(), -1));
        assertFalse(player.getBooleanExtra(PlayerActivity.Companion.getNEED_STOP(), true));
    }
}
