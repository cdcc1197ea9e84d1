/*
 * Checks MainActivity. The device number is fetched once and kept, and each bottom tab shows only
 * its own page. A recreated activity still holds five pages with the first shown. Pressing back
 * twice within a short window exits the process with status 0. Exit is turned into an exception by
 * a temporary security manager, and pass advances both the looper clock and the wall clock because
 * the exit check reads the wall clock.
 */
package com.calvonex.smart.gk.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import com.calvonex.smart.gk.m.base.BaseConfigKt;
import com.calvonex.smart.gk.m.ui.activity.MainActivity;
import com.calvonex.smart.gk.m.ui.fragment.CultureFragment;
import com.calvonex.smart.gk.m.ui.fragment.ExhibitionFragment;
import com.calvonex.smart.gk.m.ui.fragment.GuideFragment;
import com.calvonex.smart.gk.m.ui.fragment.HomeFragment;
import com.calvonex.smart.gk.m.ui.fragment.MineFragment;
import java.security.Permission;
import java.time.Duration;
import me.yokeyword.fragmentation.ISupportFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends AppTest {
    private static final int[] TABS = {R.id.navigation_home, R.id.navigation_guide, R.id.navigation_exhibition,
            R.id.navigation_wenchuang, R.id.navigation_mine};
    private static final Class<?>[] PAGES = {HomeFragment.class, GuideFragment.class, ExhibitionFragment.class,
            CultureFragment.class, MineFragment.class};

    @Test
    public void tabsSwitchPagesDeviceNumberIsFetchedOnceAndBackTwiceLeaves() throws Exception {
        // The number is cleared so that the first start must fetch one.
        BaseConfigKt.setDevice_num("");
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> !BaseConfigKt.getDevice_num().isEmpty());
        String number = BaseConfigKt.getDevice_num();

        // The loop starts at the last tab, so every click changes the selection; the first tab is
        // already selected at start.
        for (int i = TABS.length - 1; i >= 0; i--) {
            main.findViewById(TABS[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < PAGES.length; j++) {
                // Pages are tagged with their class name, and only the page at the clicked tab's
                // index may be visible.
                boolean shown = !main.getSupportFragmentManager().findFragmentByTag(PAGES[j].getName()).isHidden();
                assertEquals(PAGES[j].getSimpleName(), i == j, shown);
            }
        }

        // Recreated (as on rotation), the screen keeps its five pages, the first one shown.
        FragmentManager restored = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().recreate()
                .get().getSupportFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        int pages = 0;
        for (Fragment f : restored.getFragments()) if (f instanceof ISupportFragment) pages++;
        assertEquals(PAGES.length, pages);
        // After recreation only the first page is visible.
        for (int j = 0; j < PAGES.length; j++) assertEquals(j != 0, restored.findFragmentByTag(PAGES[j].getName()).isHidden());

        start(MainActivity.class, new Intent());
        // A second start with the number already stored gets time to fetch. An unchanged number
        // shows it was not replaced.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(number, BaseConfigKt.getDevice_num());

        SecurityManager saved = System.getSecurityManager();
        // Every permission is allowed, which lets the saved manager be set back later. An exit
        // call throws instead, so the test JVM keeps running and can read the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            // The first press only shows the exit hint.
            assertEquals(main.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
            // After 2100 ms the earlier press no longer counts, so this press shows the hint again
            // and the screen stays.
            pass(2100);
            ShadowToast.reset();
            main.onBackPressed();
            assertEquals(main.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            // A press 1000 ms after the previous one falls inside the window and exits with status
            // 0. So the window is longer than 1000 ms and at most 2100 ms.
            pass(1000);
            main.onBackPressed();
            fail("did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(saved);
        }
        // The activity is finished before the exit call is made.
        assertTrue(main.isFinishing());
    }

    /** Lets time pass on both the looper's clock and the wall clock (the exit check reads the latter). */
    private static void pass(long millis) throws InterruptedException {
        // idleFor runs main-looper tasks due within the period, and sleep moves the system clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
    }
}
