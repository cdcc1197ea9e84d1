/*
 * Opens the guide tab of MainActivity and checks that the floor list loads from the stub server
 * into GuideAdapter. It also checks that tapping a row starts MapActivity with that floor's id.
 * When the server cannot be reached, a retry view appears, and it reloads the list once the
 * address works again.
 */
package com.calvonex.smart.gk.m;

import static org.junit.Assert.*;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.calvonex.smart.gk.m.adapter.GuideAdapter;
import com.calvonex.smart.gk.m.base.BaseConfigKt;
import com.calvonex.smart.gk.m.ui.activity.MainActivity;
import com.calvonex.smart.gk.m.ui.activity.MapActivity;
import com.calvonex.smart.gk.m.ui.fragment.GuideFragment;
import java.net.ServerSocket;
import org.junit.Test;

public class GuideTest extends AppTest {
    /**
     * The guide page is found among the fragment manager's fragments after its tab is selected.
     * The test fails if it is missing.
     */
    private GuideFragment openGuideTab() {
        MainActivity main = start(MainActivity.class, new Intent());
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_guide);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof GuideFragment) return (GuideFragment) f;
        throw new AssertionError("no guide tab");
    }

    @Test
    public void floorsListedAndTapOpensTheirMap() {
        GuideFragment guide = openGuideTab();
        GuideAdapter adapter = guide.getMAdapter();
        // Loading is asynchronous, so the test waits for all four floors and then for row 1 to be
        // laid out.
        waitFor(() -> adapter.getData().size() == 4);
        RecyclerView list = guide.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        android.view.View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2F", ((TextView) row.findViewById(R.id.tv_floor_name)).getText().toString());
        assertEquals("Bronze and Jade", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        Intent map = nextStarted();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The second row, "2F", passes floor id 2 under the "MAPID" extra.
        assertEquals(2, map.getIntExtra("MAPID", -1));
    }

    @Test
    public void serverDownShowsRetryThatReloads() throws Exception {
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the request fails to connect.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        BaseConfigKt.setHTTP_PATH("http://127.0.0.1:" + closed + "/api/");
        GuideFragment guide = openGuideTab();
        GuideAdapter adapter = guide.getMAdapter();
        // The empty view is set only after the load fails; the retry control is inside it.
        waitFor(() -> adapter.getEmptyView() != null);
        TextView retry = adapter.getEmptyView().findViewById(R.id.common_tv_retry);
        assertTrue(adapter.getData().isEmpty());

        // The stub address is restored before retrying so that the reload can succeed.
        BaseConfigKt.setHTTP_PATH(server.apiUrl());
        retry.performClick();
        waitFor(() -> adapter.getData().size() == 4);
    }
}
