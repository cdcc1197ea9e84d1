/*
 * Tests the culture tab in MainActivity: one tab and grid per category, an item's detail dialog,
 * and a page's retry view after a failed load. openCultureTab fills the culture, pager and tabs
 * fields that grid and both tests rely on, so it must run first. settle advances the main looper
 * so posted layout and dialog work completes before views are read.
 */
package com.calvonex.smart.gk.m.culture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.calvonex.smart.gk.m.AppTest;
import com.calvonex.smart.gk.m.R;
import com.calvonex.smart.gk.m.base.BaseConfigKt;
import com.calvonex.smart.gk.m.ui.activity.MainActivity;
import com.calvonex.smart.gk.m.ui.fragment.CultureFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.othershe.nicedialog.BaseNiceDialog;
import java.time.Duration;
import org.junit.Test;
import stubserver.MuseumServer;

public class CultureTest extends AppTest {
    private Fragment culture;
    private ViewPager pager;
    private ViewGroup tabs;

    /**
     * 100 ms is enough for the posted work these checks wait on.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void openCultureTab() {
        // Set before the activity starts; the English titles asserted below are the ones expected
        // under language 2.
        BaseConfigKt.setLanguage(2);
        MainActivity main = start(MainActivity.class, new Intent());
        culture = main.getSupportFragmentManager().findFragmentByTag(CultureFragment.class.getName());
        View root = culture.getView();
        assertTrue(main.findViewById(R.id.navigation_wenchuang).performClick());
        pager = root.findViewById(R.id.viewPager);
        // slidingTabs' first child holds one view per tab.
        tabs = (ViewGroup) ((ViewGroup) root.findViewById(R.id.slidingTabs)).getChildAt(0);
        // The pager gets its adapter only after the categories have loaded.
        waitFor(() -> pager.getAdapter() != null);
        settle();
    }

    private RecyclerView grid(int position) {
        // Returns the fragment for the position and reaches into its view for the grid.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void cultureTabShowsOneGridPerCategoryAndItemDialog() {
        openCultureTab();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, tabs.getChildCount());
        assertEquals("Replicas", ((TextView) tabs.getChildAt(1)).getText().toString());
        RecyclerView stationery = grid(0);
        // The first category has four items and the third has three.
        waitFor(() -> stationery.getAdapter().getItemCount() == 4);
        assertTrue(tabs.getChildAt(2).performClick());
        RecyclerView textiles = grid(2);
        waitFor(() -> textiles.getAdapter().getItemCount() == 3);
        settle();
        View item = textiles.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Cloud pattern tote bag", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(item.performClick());
        settle();
        BaseNiceDialog dialog = null;
        // The dialog lives in the culture fragment's child manager; the last match is kept.
        for (Fragment f : culture.getChildFragmentManager().getFragments()) if (f instanceof BaseNiceDialog) dialog = (BaseNiceDialog) f;
        assertEquals("Cloud pattern tote bag",
                ((TextView) dialog.getDialog().findViewById(R.id.tv_title)).getText().toString());
        dialog.getDialog().findViewById(R.id.iv_close).performClick();
        settle();
        // Closing the dialog removes it from its manager.
        assertTrue(!dialog.isAdded());
    }

    /** Server down when a page first shows: its retry view; once the server is back, retry fills the grid. */
    @Test
    public void pageRetryViewReloadsWhenServerIsBack() {
        openCultureTab();
        // Started then stopped, so requests to its API URL get no answer.
        MuseumServer stopped = MuseumServer.start(0);
        stopped.stop();
        // Changes the base URL used for later requests, so the replicas page fails to load.
        BaseConfigKt.setHTTP_PATH(stopped.apiUrl());
        assertTrue(tabs.getChildAt(1).performClick());
        RecyclerView replicas = grid(1);
        // The empty view set after the failure holds the retry button.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) replicas.getAdapter()).getEmptyView() != null);
        settle();
        // The real server is restored before retry so the reload succeeds.
        BaseConfigKt.setHTTP_PATH(server.apiUrl());
        assertTrue(replicas.findViewById(R.id.common_tv_retry).performClick());
        waitFor(() -> ((BaseQuickAdapter<?, ?>) replicas.getAdapter()).getData().size() == 3);
        settle();
        // Once three items load, the retry view is gone from the grid.
        assertNull(replicas.findViewById(R.id.common_tv_retry));
    }
}
