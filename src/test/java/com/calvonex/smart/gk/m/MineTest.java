/*
 * Opens the Mine tab of MainActivity and checks the visitor name and ID derived from the stored
 * device number. It also checks which activity, with which extras, each entry starts. Earlier
 * start requests are drained first so that tap's nextStarted returns the intent from that click.
 */
package com.calvonex.smart.gk.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.calvonex.smart.gk.m.base.BaseConfigKt;
import com.calvonex.smart.gk.m.ui.activity.FeedbackActivity;
import com.calvonex.smart.gk.m.ui.activity.LanguageActivity;
import com.calvonex.smart.gk.m.ui.activity.MainActivity;
import com.calvonex.smart.gk.m.ui.activity.TipsActivity;
import com.calvonex.smart.gk.m.ui.activity.WebActivity;
import com.calvonex.smart.gk.m.ui.activity.ZhinanActivity;
import com.calvonex.smart.gk.m.ui.fragment.MineFragment;
import com.calvonex.smart.gk.m.view.MineItemView;
import org.junit.Test;

public class MineTest extends AppTest {
    @Test
    public void showsVisitorAndOpensEachEntry() {
        // The visible name is the youke string plus the last four characters, 0042, and the ID
        // line is "ID:" plus the whole number.
        BaseConfigKt.setDevice_num("GK1234560042");
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.navigation_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View mine = main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName()).getView();
        assertEquals(main.getString(R.string.youke) + "0042", text(mine, R.id.tv_username));
        assertEquals("ID:GK1234560042", text(mine, R.id.tv_id));
        while (nextStarted() != null) ;

        assertEquals(ZhinanActivity.class.getName(), tap(mine, R.id.miv_zhinan).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), tap(mine, R.id.mvFeedback).getComponent().getClassName());
        Intent help = tap(mine, R.id.miv_help);
        assertEquals(TipsActivity.class.getName(), help.getComponent().getClassName());
        // The help guide opens with SHOW_BACK true, unlike the first-run guide.
        assertTrue(help.getBooleanExtra(TipsActivity.Companion.getSHOW_BACK(), false));
        Intent language = tap(mine, R.id.miv_lan);
        assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());
        // FROM is 1 from here, while the splash and guide screens pass 0.
        assertEquals(1, language.getIntExtra(LanguageActivity.Companion.getFROM(), 0));

        mine.findViewById(R.id.mvQuestion).performClick();
        // A one-element array lets the polling lambda store the intent, since the question entry
        // starts its activity asynchronously.
        Intent[] web = new Intent[1];
        waitFor(() -> (web[0] = nextStarted()) != null);
        assertEquals(WebActivity.class.getName(), web[0].getComponent().getClassName());
        // The page URL is the API URL with "/api/" replaced by "/page/question/1".
        assertEquals(server.apiUrl().replace("/api/", "/page/question/1"), web[0].getStringExtra(WebActivity.URL));
        assertEquals(main.getString(R.string.wenjuan), web[0].getStringExtra(WebActivity.TITLE));

        // An item built in code, with no title attribute, builds.
        new MineItemView(main);
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent started by the click, or null when nothing was started.
     */
    private static Intent tap(View root, int id) {
        root.findViewById(id).performClick();
        return nextStarted();
    }
}
