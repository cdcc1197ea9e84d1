package com.calvonex.frame.hdplayer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.calvonex.frame.hdplayer.model.MusicTrack;

/**
 * Static front of the player: starts and binds MusicService, and passes each call on to the bound
 * service through mService, which PlayerConnectionDelegate sets. While no service is bound, or when
 * a call fails, the queries give false, 0 or -1 and the commands do nothing.
 */
public class HDExoPlayer {

    private static final String TAG = "HDExoPlayer";

    public static IMediaService mService;

    /**
     * What bindToService bound, kept so that unbindFromService can undo it.
     */
    public static final class ServiceToken {
        private final Context mContext;
        private final ServiceConnection mConnection;

        private ServiceToken(Context context, ServiceConnection connection) {
            mContext = context;
            mConnection = connection;
        }
    }

    /**
     * Starts MusicService, so it outlives a single binding, and binds the connection to it.
     * Returns null when the service can't be bound.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, MusicService.class);
        context.startService(intent);
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(context, connection);
        }
        Log.e(TAG, "bindToService: failed to bind MusicService");
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token != null) {
            token.mContext.unbindService(token.mConnection);
        }
    }

    public static boolean isPlaying() {
        try {
            return mService != null && mService.isPlaying();
        } catch (RemoteException e) {
            Log.e(TAG, "isPlaying", e);
            return false;
        }
    }

    public static boolean isComplete() {
        try {
            return mService != null && mService.isComplete();
        } catch (RemoteException e) {
            Log.e(TAG, "isComplete", e);
            return false;
        }
    }

    public static void play() {
        try {
            if (mService != null) {
                mService.play();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "play", e);
        }
    }

    public static void pause() {
        try {
            if (mService != null) {
                mService.pause();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "pause", e);
        }
    }

    public static void prepare(MusicTrack track, boolean playWhenReady) {
        try {
            if (mService != null) {
                mService.prepare(track, playWhenReady);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "prepare", e);
        }
    }

    /**
     * -1 when no track is loaded or no service is bound.
     */
    public static int getCurrentTrackId() {
        try {
            return mService == null ? -1 : mService.getCurrentTrackId();
        } catch (RemoteException e) {
            Log.e(TAG, "getCurrentTrackId", e);
            return -1;
        }
    }

    public static void setCurrentTrackId(int id) {
        try {
            if (mService != null) {
                mService.setCurrentTrackId(id);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "setCurrentTrackId", e);
        }
    }

    public static void seekTo(long position) {
        try {
            if (mService != null) {
                mService.seekTo(position);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "seekTo", e);
        }
    }

    /**
     * The current track's duration in milliseconds, 0 while no service is bound.
     */
    public static long getDuration() {
        try {
            return mService == null ? 0 : mService.duration();
        } catch (RemoteException e) {
            Log.e(TAG, "getDuration", e);
            return 0;
        }
    }
}
