/*
 * Robolectric tests that drive the Home tab of MainActivity against the server inherited from
 * AppTest and check which screen, and which extras, each tap opens. home() sets the language,
 * starts MainActivity and looks up HomeFragment's view, optionally waiting until the exhibit rows
 * arrive. tap() clicks a view and polls for the next started intent. page() derives the web page
 * address each screen is expected to load. The retry test points BaseConfigKt's HTTP_PATH at a
 * stopped server before home() runs, then restores the shared server's address before tapping
 * retry.
 */
package com.calvonex.smart.gk.m.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.calvonex.smart.gk.m.AppTest;
import com.calvonex.smart.gk.m.R;
import com.calvonex.smart.gk.m.base.BaseConfigKt;
import com.calvonex.smart.gk.m.ui.activity.ExhibitListActivity;
import com.calvonex.smart.gk.m.ui.activity.ExhibitionDetailActivity;
import com.calvonex.smart.gk.m.ui.activity.MainActivity;
import com.calvonex.smart.gk.m.ui.activity.NewsListActivity;
import com.calvonex.smart.gk.m.ui.activity.PlayerActivity;
import com.calvonex.smart.gk.m.ui.activity.QuanJingActivity;
import com.calvonex.smart.gk.m.ui.activity.WebActivity;
import com.calvonex.smart.gk.m.ui.activity.ZhinanActivity;
import com.calvonex.smart.gk.m.ui.fragment.HomeFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.othershe.nicedialog.BaseNiceDialog;
import com.tencent.smtt.sdk.WebView;
import java.time.Duration;
import org.junit.Test;
import stubserver.MuseumServer;

public class HomePageTest extends AppTest {
    /**
     * Kept after home() so later assertions can read string resources through the started
     * activity, which follows its language setting.
     */
    private MainActivity main;

    /**
     * Advances the main looper's clock by 100 ms, running posted and delayed tasks due in that
     * window, so adapter and layout updates that follow a network answer land before the next
     * assertion.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Swaps the API path for the page path, so an address ending in /api/ with "active/1" becomes
     * one ending in /page/active/1; replace changes every occurrence of "/api/".
     */
    private static String page(String path) {
        return server.apiUrl().replace("/api/", "/page/" + path);
    }

    /** MainActivity with the Home tab's view, once the home answer (or its error) has been shown. */
    private View home(boolean waitForData) {
        // Set before the activity starts so its creation already sees this language value.
        BaseConfigKt.setLanguage(1);
        main = start(MainActivity.class, new Intent());
        // The fragment is found by a tag equal to its class name; if no fragment has that tag, the
        // next line throws a NullPointerException.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        RecyclerView exhibits = fragment.getView().findViewById(R.id.exhibit_recyclerview);
        // Only waited for when data is expected: with the server down the exhibit list stays
        // empty, so this wait would never end.
        if (waitForData) waitFor(() -> exhibits.getAdapter().getItemCount() > 0);
        settle();
        return fragment.getView();
    }

    /** Taps the view and returns the activity it starts (waiting for a network answer if needed). */
    private static Intent tap(View view) {
        // performClick returns true only when a click listener ran, so this fails fast on a view
        // that has no handler.
        assertTrue(view.performClick());
        // A one-element array lets the lambda store the intent, because a lambda may only capture
        // effectively final locals.
        Intent[] next = {null};
        // The assignment inside the condition keeps the first non-null intent, and polling
        // continues until one appears.
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    private static View row(View root, int list, int index) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the index must be on screen or this throws.
        return ((RecyclerView) root.findViewById(list)).findViewHolderForAdapterPosition(index).itemView;
    }

    @Test
    public void homeShowsSectionsThatOpenTheirScreens() {
        View home = home(true);
        // The banner's first child is used as the pager that holds its pages.
        ViewGroup pager = (ViewGroup) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        View shown = null;
        // The pager may keep neighbouring pages as children; the page whose left edge equals the
        // scroll offset is the visible one, and shown stays null when none matches.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = pager.getChildAt(i);
        Intent detail = tap(shown.findViewById(R.id.banner));
        assertEquals(ExhibitionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra(ExhibitionDetailActivity.Companion.getID(), -1));

        RecyclerView activities = home.findViewById(R.id.activity_recyclerview);
        assertEquals(4, activities.getAdapter().getItemCount()); // header and the three home activities
        // Row 0 is the header, so row 1 is the first activity and should open page active/1.
        assertEquals(page("active/1"), tap(row(home, R.id.activity_recyclerview, 1)).getStringExtra(WebActivity.URL));

        assertEquals(6, ((RecyclerView) home.findViewById(R.id.exhibit_recyclerview)).getAdapter().getItemCount());
        Intent player = tap(row(home, R.id.exhibit_recyclerview, 1));
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(2, player.getIntExtra(PlayerActivity.Companion.getID(), -1));
        // The more link in the exhibit header is expected to open the exhibit list with ID 0 and
        // IS_LB 1.
        Intent more = tap(home.findViewById(R.id.exhibit_header).findViewById(R.id.tv_more));
        assertEquals(ExhibitListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(0, more.getIntExtra(ExhibitListActivity.Companion.getID(), -1));
        assertEquals(1, more.getIntExtra(ExhibitListActivity.Companion.getIS_LB(), -1));

        // Row 0 carries the more link, and row 2 should open news page 2 with the news-detail
        // title.
        Intent news = tap(row(home, R.id.news_recyclerview, 2));
        assertEquals(main.getString(R.string.news_detail), news.getStringExtra(WebActivity.TITLE));
        assertEquals(page("news/2"), news.getStringExtra(WebActivity.URL));
        Intent newsMore = tap(row(home, R.id.news_recyclerview, 0).findViewById(R.id.tv_more));
        assertEquals(NewsListActivity.class.getName(), newsMore.getComponent().getClassName());
    }

    @Test
    public void overviewOpensWebPageWithServersAddress() {
        View home = home(true);
        Intent web = tap(home.findViewById(R.id.tv_overview));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The title is read through main.getString so the check follows the language set in
        // home().
        assertEquals(main.getString(R.string.overview), web.getStringExtra(WebActivity.TITLE));
        assertEquals(page("overview"), web.getStringExtra(WebActivity.URL));
    }

    @Test
    public void panoramaLoadsServersAddressInLandscape() {
        View home = home(true);
        Intent intent = tap(home.findViewById(R.id.tv_quanjing));
        // Started with the intent the tap produced, so the extras it carries reach
        // QuanJingActivity.
        QuanJingActivity panorama = start(QuanJingActivity.class, intent);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, panorama.getRequestedOrientation());
        assertEquals(page("panorama"), shadowOf(panorama.getMWebView()).getLastLoadedUrl());
    }

    @Test
    public void guideShowsGuidePageAndNoticeDialogThatCloses() {
        ZhinanActivity guide = start(ZhinanActivity.class, new Intent());
        waitFor(() -> {
            WebView web = guide.findViewById(R.id.webView);
            // The SDK WebView wraps a platform WebView reached through getView; the cast gives
            // Robolectric's shadow, which records the last loaded address, and the null check
            // covers a view not yet inflated.
            return web != null && page("guide").equals(shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        });
        // A tap on this view is expected to show the notice dialog as a fragment.
        assertTrue(guide.findViewById(R.id.iv_refersh).performClick());
        BaseNiceDialog[] dialog = {null};
        waitFor(() -> {
            // Scans every fragment and keeps the last BaseNiceDialog found; the wait also needs
            // the dialog created and showing, because adding the fragment comes before the dialog
            // exists.
            for (Fragment f : guide.getSupportFragmentManager().getFragments()) if (f instanceof BaseNiceDialog) dialog[0] = (BaseNiceDialog) f;
            return dialog[0] != null && dialog[0].getDialog() != null && dialog[0].getDialog().isShowing();
        });
        WebView notice = dialog[0].getDialog().findViewById(R.id.xuzhi_webview);
        assertEquals(page("notice"), shadowOf((android.webkit.WebView) notice.getView()).getLastLoadedUrl());
        dialog[0].getDialog().findViewById(R.id.btn_close).performClick();
        // Lets the dismissal's fragment transaction run; only then does isAdded turn false.
        settle();
        assertFalse(dialog[0].isAdded());
    }

    /** Server down: the retry view replaces the activities; once the server is back, retry loads the page. */
    @Test
    public void retryViewReloadsHomeWhenServerIsBack() {
        // Stopped straight after start, so its address has nothing listening and every request to
        // it fails.
        MuseumServer stopped = MuseumServer.start(0);
        stopped.stop();
        // Set before home() so the first home request goes to the stopped address.
        BaseConfigKt.setHTTP_PATH(stopped.apiUrl());
        View home = home(false);
        RecyclerView activities = home.findViewById(R.id.activity_recyclerview);
        // The activities adapter's empty view is where the retry view appears, so a non-null empty
        // view marks the failed load.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) activities.getAdapter()).getEmptyView() != null);
        settle();
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.exhibit_recyclerview)).getAdapter().getItemCount());
        // A failed load must not open any screen.
        assertNull(nextStarted());

        // Restored before the retry tap so the reload reaches the working server.
        BaseConfigKt.setHTTP_PATH(server.apiUrl());
        activities.findViewById(R.id.common_tv_retry).performClick();
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.exhibit_recyclerview)).getAdapter().getItemCount() == 6);
        settle();
        assertEquals(4, activities.getAdapter().getItemCount());
        // After a successful reload the retry view is no longer in the list.
        assertNull(activities.findViewById(R.id.common_tv_retry));
    }
}
