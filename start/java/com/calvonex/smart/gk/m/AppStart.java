package com.calvonex.smart.gk.m;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.MuseumServer;

/**
 * The app's start, with Robolectric as its Android host: starts the stub museum API server, points
 * the app at it (museum.api.url), launches the app from its manifest and does the host's part:
 * grants the permissions the app asks for, lets time pass, and starts each activity the app starts,
 * tapping what a new visitor would (the guide's start button, then the first language). It prints
 * each screen it reaches and what the Home tab shows, and ends on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MuseumServer server = MuseumServer.start(Integer.getInteger("stub.port", 0));
        System.setProperty("museum.api.url", server.apiUrl());
        System.out.println("stub museum API server: " + server.apiUrl());

        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (next != null) {
            screen = launch(next);
            next = waitForNext(app, 3000);
            if (next == null && visitorTaps(screen)) next = waitForNext(app, 3000);
        }
        waitFor(10000);
        System.out.println("Home tab shows:");
        for (String text : texts(screen.getWindow().getDecorView(), new ArrayList<>())) {
            System.out.println("  " + text);
        }
        server.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getSimpleName());
        return activity;
    }

    /** What a new visitor taps: the guide's last page and its start button, then the first language. */
    private static boolean visitorTaps(Activity screen) {
        ViewPager pager = screen.findViewById(R.id.view_pager);
        if (pager != null) {
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            waitFor(500);
            View button = shown(screen.getWindow().getDecorView(), R.id.btn_start);
            if (button != null) return button.performClick();
        }
        View language = screen.findViewById(R.id.tv_ch);
        return language != null && language.performClick();
    }

    private static Intent waitForNext(Application app, long millis) {
        for (long waited = 0; waited < millis; waited += 100) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            waitFor(100);
        }
        return null;
    }

    private static void waitFor(long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static View shown(View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = shown(group.getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> texts(View view, List<String> out) {
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }
}
