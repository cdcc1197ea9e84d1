/*
 * Tests the exhibition tab in MainActivity, the list of one exhibition type and an exhibition's
 * detail page against the stub server. Every screen is checked by what its taps start. tap clicks
 * a view and returns the next started intent, name reads a row's title, and assertOpens checks the
 * started class and one int extra.
 */
package com.calvonex.smart.gk.m.exhibition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.calvonex.smart.gk.m.AppTest;
import com.calvonex.smart.gk.m.R;
import com.calvonex.smart.gk.m.base.BaseConfigKt;
import com.calvonex.smart.gk.m.ui.activity.ExhibitListActivity;
import com.calvonex.smart.gk.m.ui.activity.ExhibitionDetailActivity;
import com.calvonex.smart.gk.m.ui.activity.ExhibitionListActivity;
import com.calvonex.smart.gk.m.ui.activity.MainActivity;
import com.calvonex.smart.gk.m.ui.fragment.ExhibitionFragment;
import com.tencent.smtt.sdk.WebView;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ExhibitionTest extends AppTest {

    /**
     * performClick returns false when no click listener ran, which fails here.
     */
    private static Intent tap(View view) {
        assertTrue(view.performClick());
        return nextStarted();
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * -1 is the default, so a missing extra fails unless -1 is expected.
     */
    private static void assertOpens(Class<?> type, String key, int value, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getIntExtra(key, -1));
    }

    @Test
    public void exhibitionTabShowsRecommendedAndThreeOfEachList() {
        // Language 2 matches the English titles asserted below.
        BaseConfigKt.setLanguage(2);
        MainActivity main = start(MainActivity.class, new Intent());
        View root = main.getSupportFragmentManager().findFragmentByTag(ExhibitionFragment.class.getName()).getView();
        RecyclerView theme = root.findViewById(R.id.theme_recyclerview);
        RecyclerView temporary = root.findViewById(R.id.temporary_recyclerview);
        assertEquals(0, theme.getAdapter().getItemCount()); // nothing asked for before the tab is shown
        assertTrue(main.findViewById(R.id.navigation_exhibition).performClick());
        // Both lists fill only after the tab is shown and their data arrives.
        waitFor(() -> theme.getAdapter().getItemCount() > 0 && temporary.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(4, theme.getAdapter().getItemCount()); // the header and three of the four
        assertEquals(4, temporary.getAdapter().getItemCount());
        // Position 0 is the header, so position 3 is the third exhibition.
        assertEquals("Jade Through the Dynasties", name(theme, 3));
        assertEquals("Porcelain of the Imperial Kilns", name(temporary, 2));
        String id = ExhibitionDetailActivity.Companion.getID();
        // The recommended image opens exhibition 1; row 2 of the theme list opens exhibition 2.
        assertOpens(ExhibitionDetailActivity.class, id, 1, tap(root.findViewById(R.id.iv_recommend_img)));
        assertOpens(ExhibitionDetailActivity.class, id, 2, tap(theme.findViewHolderForAdapterPosition(2).itemView));
        String type = ExhibitionListActivity.Companion.getTYPE();
        // Each header's more link opens the full list for its type: 1 for theme, 2 for temporary.
        assertOpens(ExhibitionListActivity.class, type, 1,
                tap(theme.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_more)));
        assertOpens(ExhibitionListActivity.class, type, 2,
                tap(temporary.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_more)));
    }

    @Test
    public void listShowsAllExhibitionsOfItsType() {
        BaseConfigKt.setLanguage(2);
        // Type 2 is titled with the temporary_exhibition string.
        ExhibitionListActivity list = start(ExhibitionListActivity.class, new Intent()
                .putExtra(ExhibitionListActivity.Companion.getTYPE(), 2));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(list.getString(R.string.temporary_exhibition),
                ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
        // Unlike the tab, this list has all four exhibitions and no header.
        assertEquals(4, rows.getAdapter().getItemCount());
        // The row is scrolled into view so it has a view holder to read.
        rows.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Coins of the Empire", name(rows, 3));
        // The fourth row opens exhibition 8.
        assertOpens(ExhibitionDetailActivity.class, ExhibitionDetailActivity.Companion.getID(), 8,
                tap(rows.findViewHolderForAdapterPosition(3).itemView));
    }

    @Test
    public void detailLoadsIntroAndOpensItsExhibits() {
        ExhibitionDetailActivity detail = start(ExhibitionDetailActivity.class, new Intent()
                .putExtra(ExhibitionDetailActivity.Companion.getID(), 2));
        // Polled because the web view appears only after the detail loads.
        waitFor(() -> detail.findViewById(R.id.webView) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The SDK web view wraps a platform WebView, whose shadow records the last URL loaded.
        android.webkit.WebView inner = (android.webkit.WebView) ((WebView) detail.findViewById(R.id.webView)).getView();
        // The intro page URL is the API URL with "/api/" replaced by "/page/exhibition/2".
        assertEquals(server.apiUrl().replace("/api/", "/page/exhibition/2"), shadowOf(inner).getLastLoadedUrl());
        Intent exhibits = tap(detail.findViewById(R.id.btn_go));
        // The go button opens the exhibit list for exhibition 2 with its name as title and IS_LB
        // 2.
        assertOpens(ExhibitListActivity.class, ExhibitListActivity.Companion.getID(), 2, exhibits);
        assertEquals("Bronze Age Treasures", exhibits.getStringExtra(ExhibitListActivity.Companion.getTITLE()));
        assertEquals(2, exhibits.getIntExtra(ExhibitListActivity.Companion.getIS_LB(), -1));
    }
}
