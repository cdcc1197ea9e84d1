/*
 * Runs SplashActivity from a first launch: it requests three permissions, waits, then routes to
 * the guide while IS_SHOW_GUIDE is set and to LanguageActivity on the next launch. The main looper
 * clock is advanced by hand to pin down when each start happens.
 */
package com.calvonex.smart.gk.m;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import com.calvonex.smart.gk.m.base.BaseConfigKt;
import com.calvonex.smart.gk.m.ui.activity.LanguageActivity;
import com.calvonex.smart.gk.m.ui.activity.SplashActivity;
import com.calvonex.smart.gk.m.ui.activity.TipsActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class SplashTest extends AppTest {
    /**
     * Order matters: it is compared element by element with the request the splash makes.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void asksPermissionsThenRoutesToGuideOnFirstRunThenToLanguage() {
        BaseConfigKt.setIS_SHOW_GUIDE(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        nextStarted(); // the system's permission dialog
        // Without a grant, nothing else starts even three seconds later.
        idleFor(3000);
        assertNull(nextStarted());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // An int array starts as zeros, which is PERMISSION_GRANTED for all three.
        splash.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, new int[3]);
        // Nothing at 1900 ms but the guide by 2100 ms, so the delay after the grant falls between
        // them.
        idleFor(1900);
        assertNull(nextStarted());
        idleFor(200);
        Intent first = nextStarted();
        assertEquals(TipsActivity.class.getName(), first.getComponent().getClassName());
        // The default passed is true, so a missing extra would fail as well.
        assertFalse(first.getBooleanExtra(TipsActivity.Companion.getSHOW_BACK(), true));
        // The flag is cleared, which sends the next launch to the language screen.
        assertFalse(BaseConfigKt.getIS_SHOW_GUIDE());
        assertTrue(splash.isFinishing());

        // Permissions stay granted from before, so this launch skips the request.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(2100);
        Intent second = nextStarted();
        assertEquals(LanguageActivity.class.getName(), second.getComponent().getClassName());
        // Reached from the splash, FROM is 0.
        assertEquals(0, second.getIntExtra(LanguageActivity.Companion.getFROM(), -1));
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
