/*
 * Types into SearchActivity's input and fires the search editor action to check its results list,
 * its blank-keyword hint and its empty view. search returns the list's adapter, and the second
 * test keeps using the first adapter it gets across later searches.
 */
package com.calvonex.smart.gk.m;

import static org.junit.Assert.*;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.calvonex.smart.gk.m.adapter.SearchAdapter;
import com.calvonex.smart.gk.m.bean.SearchResultBean;
import com.calvonex.smart.gk.m.ui.activity.PlayerActivity;
import com.calvonex.smart.gk.m.ui.activity.SearchActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {
    /**
     * Set by each test before search is called.
     */
    private SearchActivity activity;

    private SearchAdapter search(String text) {
        EditText input = activity.findViewById(R.id.et_input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Read straight after the editor action; results arrive later, so callers poll on it.
        return (SearchAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
    }

    @Test
    public void keywordListsMatchingExhibitsAndTapOpensPlayer() {
        activity = start(SearchActivity.class, new Intent());
        SearchAdapter adapter = search("bronze");
        waitFor(() -> !adapter.getData().isEmpty());
        // "bronze" yields 24 rows, each with "bronze" in its name regardless of case.
        assertEquals(24, adapter.getData().size());
        for (SearchResultBean row : adapter.getData()) assertTrue(row.getExhibit_name().toLowerCase().contains("bronze"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent player = nextStarted();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // Tapping the first row opens the player with that row's exhibit id.
        assertEquals(adapter.getData().get(0).getExhibit_id(), player.getIntExtra(PlayerActivity.Companion.getID(), -1));
    }

    @Test
    public void blankKeywordOnlyHintsAndUnknownOneShowsEmptyView() {
        activity = start(SearchActivity.class, new Intent());
        // Whitespace only shows the hint toast, with no progress dialog and no empty view.
        SearchAdapter adapter = search("   ");
        assertEquals(activity.getString(R.string.search_input_hint_text), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(adapter.getEmptyView());

        // Searched again before the first answer: both spinners close once the answers are in.
        search("unicorn");
        // The second search is sent before the first has an answer.
        search("unicorn");
        assertNotNull(ShadowDialog.getLatestDialog());
        // Done only once the empty view is set and none of the shown dialogs is still showing.
        waitFor(() -> adapter.getEmptyView() != null && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(adapter.getData().isEmpty());
        // With no data the adapter still reports one item, its empty view.
        assertEquals(1, adapter.getItemCount());
    }
}
