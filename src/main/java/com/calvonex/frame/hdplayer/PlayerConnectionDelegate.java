/*
 * Binds an activity to the player service and publishes the resulting binder interface in the
 * static HDExoPlayer.mService field, clearing that field on disconnect. The host activity must
 * call onCreate to bind and onDestroy to unbind with the saved token.
 */
package com.calvonex.frame.hdplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class PlayerConnectionDelegate implements ServiceConnection {

    private static final String TAG = "PlayerConnectionDelegat";

    private HDExoPlayer.ServiceToken mToken;
    private Activity mActivity;

    /**
     * Throws unless the connection object is also an Activity, which is needed for binding.
     */
    public PlayerConnectionDelegate(IPlayerConnection connection) {
        if (connection instanceof Activity) {
            mActivity = (Activity) connection;
        } else {
            throw new RuntimeException("Must extends Activity");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        mToken = HDExoPlayer.bindToService(mActivity, this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "onServiceConnected: ");
        // The field is static, so every HDExoPlayer caller sees this binder, and a later
        // connection replaces it.
        HDExoPlayer.mService = IMediaService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "onServiceDisconnected: ");
        // The system calls this when the connection is lost, such as when the service's process
        // dies, and not on an ordinary unbind.
        HDExoPlayer.mService = null;
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        // The null check makes a repeated onDestroy, or one without a prior onCreate, do nothing.
        if (mToken != null) {
            HDExoPlayer.unbindFromService(mToken);
            mToken = null;
        }
    }

}
