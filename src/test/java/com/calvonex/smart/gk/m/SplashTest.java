package com.calvonex.smart.gk.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

public class SplashTest extends AppTest {
    @Test
    public void routesToGuideOnFirstRunThenToLanguage() {
        BaseConfigKt.setIS_SHOW_GUIDE(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent first = nextStarted();
        assertEquals(TipsActivity.class.getName(), first.getComponent().getClassName());

        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent second = nextStarted();
        assertEquals(LanguageActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(0, second.getIntExtra(LanguageActivity.Companion.getFROM(), -1));
    }
}
