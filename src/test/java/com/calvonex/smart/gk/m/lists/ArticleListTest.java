/*
 * Robolectric tests for the paged news and activity lists: the first page holds 20 rows under a
 * two-page banner, scrolling to the footer asks for the next page, and a short or empty page ends
 * loading. until() settles the looper on each poll because load-more starts from a layout pass,
 * not only from a network answer. pagesBy20 runs the same checks for both list types. Other tests
 * run a second MuseumServer that is stopped mid-way, or that reads data files from a temporary
 * directory named by the stub.data system property.
 */
package com.calvonex.smart.gk.m.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.calvonex.smart.gk.m.AppTest;
import com.calvonex.smart.gk.m.R;
import com.calvonex.smart.gk.m.base.BaseActivity;
import com.calvonex.smart.gk.m.base.BaseConfigKt;
import com.calvonex.smart.gk.m.ui.activity.ActiveListActivity;
import com.calvonex.smart.gk.m.ui.activity.NewsListActivity;
import com.calvonex.smart.gk.m.ui.activity.WebActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import stubserver.MuseumServer;

public class ArticleListTest extends AppTest {
    private static void settle() {
        // Advances the main looper by 50 ms, running layout passes and posted callbacks due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits for a condition that needs layout passes as well as network answers. */
    private static void until(BooleanSupplier condition) {
        waitFor(() -> {
            // Settling before each check lets the RecyclerView lay out the footer and fire its
            // load-more callback between network answers.
            settle();
            return condition.getAsBoolean();
        });
    }

    /**
     * Unlike the home tests this does not poll; the taps made here start their screen directly.
     */
    private static Intent tap(View view) {
        assertTrue(view.performClick());
        return nextStarted();
    }

    /** Scrolls to the footer and waits until the list holds rows rows and shows its end view. */
    private static void scrollToEnd(RecyclerView list, int rows) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The last adapter position is the load-more footer; bringing it on screen is what makes
        // the adapter ask for the next page.
        list.scrollToPosition(adapter.getItemCount() - 1);
        // Waits on the data size only; the end view may appear in a later layout pass.
        until(() -> adapter.getData().size() == rows);
    }

    private static boolean endShown(RecyclerView list) {
        // Searches the list's current children, so this is null while the footer is not laid out.
        View end = list.findViewById(R.id.load_more_load_end_view);
        return end != null && end.getVisibility() == View.VISIBLE;
    }

    /** First page of 20 under the lb banner, then a short page, then no more requests. */
    private static <T extends BaseActivity> void pagesBy20(Class<T> type, String kind, int total, int detailTitle) {
        T screen = start(type, new Intent());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        until(() -> adapter.getData().size() == 20);
        // Base of the detail pages, for example an address ending in /page/news/, so page + 1 ends
        // in /page/news/1.
        String page = server.apiUrl().replace("/api/", "/page/" + kind + "/");

        ViewPager pager = (ViewPager) ((ViewGroup) screen.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        View shown = null;
        // Picks the visible banner page: the child whose left edge equals the pager's scroll
        // offset.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = pager.getChildAt(i);
        Intent web = tap(shown);
        assertEquals(screen.getString(detailTitle), web.getStringExtra(WebActivity.TITLE));
        // The first banner page is expected to open article 1 under the screen's detail title.
        assertEquals(page + 1, web.getStringExtra(WebActivity.URL));

        // total is one full page plus a short one, for example 25 = 20 + 5.
        scrollToEnd(list, total);
        // The new rows push the footer down, so the list is scrolled again to lay the footer out
        // and show its end view.
        list.scrollToPosition(adapter.getItemCount() - 1);
        until(() -> endShown(list));
        assertEquals(total, adapter.getData().size());
        // Rows are expected in id order, so the last row at position total - 1 opens article
        // total, for example active/25.
        assertEquals(page + total, tap(list.findViewHolderForAdapterPosition(total - 1).itemView).getStringExtra(WebActivity.URL));
    }

    @Test
    public void activitiesPageBy20UnderBanner() {
        // 25 activities: a page of 20, then a short page of 5.
        pagesBy20(ActiveListActivity.class, "active", 25, R.string.active_detail);
    }

    @Test
    public void newsPageBy20UnderBanner() {
        // 26 news items: a page of 20, then a short page of 6.
        pagesBy20(NewsListActivity.class, "news", 26, R.string.news_detail);
    }

    /** A later page that fails shows the footer's failed view; a tap on it asks for the page again. */
    @Test
    public void failedPageCanBeAskedForAgain() {
        // A separate server, so stopping it leaves the shared one running; its port is kept so it
        // can be restarted at the same address.
        MuseumServer other = MuseumServer.start(0);
        int port = other.port();
        BaseConfigKt.setHTTP_PATH(other.apiUrl());
        RecyclerView list = start(NewsListActivity.class, new Intent()).findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        until(() -> adapter.getData().size() == 20);
        // Stopped only after the first page arrives, so only the second page request fails.
        other.stop();
        list.scrollToPosition(adapter.getItemCount() - 1);
        until(() -> {
            View failed = list.findViewById(R.id.load_more_load_fail_view);
            return failed != null && failed.getVisibility() == View.VISIBLE;
        });
        // Started again on the same port, so the address the app already holds works again.
        MuseumServer again = MuseumServer.start(port);
        try {
            // The footer is at the last adapter position; a click on its failed view asks for the
            // page again.
            list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView.performClick();
            // 26 = the first 20 plus the 6 from the retried page.
            until(() -> adapter.getData().size() == 26);
        } finally {
            // Stopped in finally so a failed wait does not leave the server running.
            again.stop();
        }
    }

    /** An empty first page shows the empty view; an empty page after full ones ends loading. */
    @Test
    public void emptyPagesEndTheList() throws Exception {
        Path dir = Files.createTempDirectory("articles");
        // Two data files are copied unchanged; only news.json is written below.
        for (String f : new String[] {"museum.json", "collection.json"}) Files.copy(Path.of("stubs/server/data", f), dir.resolve(f));
        // The news list is empty and the activities list holds 40 entries, two full pages of 20.
        Files.writeString(dir.resolve("news.json"), "{\"news\":[],\"activities\":[{\"repeat\":40,\"from\":1,"
                + "\"item\":{\"id\":\"{i}\",\"title\":\"Talk {i}\",\"date\":\"2024-07-{d}\"}}]}");
        // The property is read while the server starts and cleared right after, so later servers
        // load their usual data.
        System.setProperty("stub.data", dir.toString());
        MuseumServer other = MuseumServer.start(0);
        System.clearProperty("stub.data");
        try {
            BaseConfigKt.setHTTP_PATH(other.apiUrl());
            RecyclerView news = start(NewsListActivity.class, new Intent()).findViewById(R.id.recyclerView);
            BaseQuickAdapter<?, ?> empty = (BaseQuickAdapter<?, ?>) news.getAdapter();
            until(() -> empty.getEmptyView() != null);
            // An item count of 1 is the empty view alone, and it is the list's first child.
            assertEquals(1, empty.getItemCount());
            assertEquals(empty.getEmptyView(), news.getChildAt(0));

            RecyclerView active = start(ActiveListActivity.class, new Intent()).findViewById(R.id.recyclerView);
            // 21 = a page of 20 rows plus the load-more footer.
            until(() -> active.getAdapter().getItemCount() == 21);
            // After two full pages the third request returns an empty page, which is what ends
            // loading at 40.
            scrollToEnd(active, 40);
            active.scrollToPosition(active.getAdapter().getItemCount() - 1);
            until(() -> endShown(active));
            assertEquals(40, ((BaseQuickAdapter<?, ?>) active.getAdapter()).getData().size());
        } finally {
            other.stop();
        }
    }
}
