/*
 * Checks TipsActivity in both modes: SHOW_BACK false gives the three-page first-run guide whose
 * last page starts LanguageActivity, and SHOW_BACK true gives a help guide with a back arrow and
 * no start button. page swipes the pager and returns the page fragment's view.
 */
package com.calvonex.smart.gk.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.calvonex.smart.gk.m.ui.activity.LanguageActivity;
import com.calvonex.smart.gk.m.ui.activity.TipsActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TipsTest extends AppTest {
    /**
     * Indexed by page position, so the order must match the pager.
     */
    private static final int[] TEXTS = {R.string.guide_map, R.string.guide_list, R.string.guide_audio};
    private static final int[] IMAGES = {R.drawable.app_img_splash_1, R.drawable.app_img_splash_2, R.drawable.app_img_splash_3};

    @Test
    public void firstRunGuideShowsThreePagesAndStartOpensLanguage() {
        TipsActivity tips = open(false);
        assertEquals(View.GONE, tips.findViewById(R.id.iv_back).getVisibility());
        for (int i = 0; i < 3; i++) {
            View page = page(tips, i);
            assertEquals(tips.getString(TEXTS[i]), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            ImageView image = page.findViewById(R.id.iv_img);
            // Checks the resource the drawable was created from.
            assertEquals(IMAGES[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            // The start button is visible only on the last page and INVISIBLE, not GONE,
            // elsewhere.
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, page.findViewById(R.id.btn_start).getVisibility());
        }
        page(tips, 2).findViewById(R.id.btn_start).performClick();
        Intent next = nextStarted();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        // Same route as from the splash: LanguageActivity with FROM 0, and the guide finishes.
        assertEquals(0, next.getIntExtra(LanguageActivity.Companion.getFROM(), -1));
        assertTrue(tips.isFinishing());
    }

    @Test
    public void helpGuideHasBackArrowAndNoStartButton() {
        TipsActivity tips = open(true);
        // In help mode the start button stays invisible even on the last page.
        assertEquals(View.INVISIBLE, page(tips, 2).findViewById(R.id.btn_start).getVisibility());
        View back = tips.findViewById(R.id.iv_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(tips.isFinishing());
    }

    /**
     * An explicit component intent carrying the mode flag.
     */
    private static TipsActivity open(boolean showBack) {
        return start(TipsActivity.class, new Intent(RuntimeEnvironment.getApplication(), TipsActivity.class)
                .putExtra(TipsActivity.Companion.getSHOW_BACK(), showBack));
    }

    /** The guide page at position, after swiping to it. */
    private static View page(TipsActivity tips, int position) {
        ViewPager pager = tips.findViewById(R.id.view_pager);
        // Any page count other than three fails each lookup.
        assertEquals(3, pager.getAdapter().getCount());
        // No smooth scroll; the idle lets the pager attach the page's fragment.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags page fragments as "android:switcher:" plus the pager id and
        // the position.
        return tips.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }
}
