/*
 * Checks the four app languages. Choosing one on LanguageActivity stores its code and 1-based
 * number in BaseConfig, applies its locale to the screen and the application, and opens
 * MainActivity with tab titles in that language. AppLanguageUtils maps codes to locales with a
 * fallback, and LanguageTool applies locales by name. The four arrays are aligned by index, so
 * entry i of each describes the same language. After each test the stored language goes back to
 * Chinese, so later tests start from the default.
 */
package com.calvonex.smart.gk.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.LocaleList;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import com.calvonex.smart.gk.m.base.BaseApp;
import com.calvonex.smart.gk.m.base.BaseConfigKt;
import com.calvonex.smart.gk.m.lan.AppLanguageUtils;
import com.calvonex.smart.gk.m.ui.activity.LanguageActivity;
import com.calvonex.smart.gk.m.ui.activity.MainActivity;
import com.calvonex.smart.jsyz.m.tools.LanguageTool;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LanguageTest extends AppTest {
    private static final int[] BUTTONS = {R.id.tv_ch, R.id.tv_en, R.id.tv_ja, R.id.tv_ko};
    private static final String[] CODES = {"zh", "en", "ja", "ko"};
    private static final Locale[] LOCALES = {Locale.SIMPLIFIED_CHINESE, Locale.US, Locale.JAPAN, Locale.KOREA};
    /**
     * The expected titles of the first and fifth tab in each language.
     */
    private static final String[][] TABS = {{"首页", "我的"}, {"Home", "Me"}, {"ホーム", "マイページ"}, {"홈", "마이"}};

    @After
    public void backToChinese() {
        // BaseConfig values persist across tests, so the default is restored here.
        BaseConfigKt.setLanguage_name("zh");
        BaseConfigKt.setLanguage(1);
    }

    @Test
    public void eachLanguageIsStoredAppliedAndOpensMainInIt() {
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 4; i++) {
            // Alternates between FROM values 0 and 1 so that both ways of opening the screen are
            // covered.
            int from = i % 2;
            // The address is cleared first; the test expects starting the screen to set it back to
            // the stub server's.
            BaseConfigKt.setHTTP_PATH("");
            LanguageActivity screen = start(LanguageActivity.class,
                    new Intent(app, LanguageActivity.class).putExtra(LanguageActivity.Companion.getFROM(), from));
            assertEquals(server.apiUrl(), BaseConfigKt.getHTTP_PATH());
            screen.findViewById(BUTTONS[i]).performClick();
            assertEquals(CODES[i], BaseConfigKt.getLanguage_name());
            // The stored number is the index plus one: zh 1, en 2, ja 3, ko 4.
            assertEquals(i + 1, BaseConfigKt.getLanguage());
            assertEquals(LOCALES[i], screen.getResources().getConfiguration().getLocales().get(0));
            assertEquals(LOCALES[i], BaseApp.Companion.getInstance().getResources().getConfiguration().getLocales().get(0));
            assertTrue(screen.isFinishing());

            Intent next = nextStarted();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            // Both new-task and clear-task flags are expected only when FROM is not 0.
            assertEquals("fresh task from " + from, from != 0, (next.getFlags() & fresh) == fresh);
            MainActivity main = start(MainActivity.class, next);
            Menu tabs = ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getMenu();
            assertEquals(TABS[i][0], tabs.getItem(0).getTitle().toString());
            // Item 4 is the fifth tab, "Me" in English.
            assertEquals(TABS[i][1], tabs.getItem(4).getTitle().toString());
        }
    }

    @Test
    public void appLanguageUtilsMapsCodesAndFallsBackToSupportedSystemLanguage() {
        for (int i = 0; i < 4; i++) assertEquals(LOCALES[i], AppLanguageUtils.getLocaleByLanguage(CODES[i]));
        Locale saved = Locale.getDefault();
        try {
            // With an unsupported code the system locale is used when its language is supported,
            // as English is here. Under French the result falls back to simplified Chinese, and
            // null behaves the same way.
            Locale.setDefault(Locale.UK);
            assertEquals(Locale.UK, AppLanguageUtils.getLocaleByLanguage("fr"));
            Locale.setDefault(Locale.FRANCE);
            assertEquals(Locale.SIMPLIFIED_CHINESE, AppLanguageUtils.getLocaleByLanguage("fr"));
            assertEquals(Locale.SIMPLIFIED_CHINESE, AppLanguageUtils.getLocaleByLanguage(null));
        } finally {
            // The JVM default locale is shared, so it is restored even if an assertion fails.
            Locale.setDefault(saved);
        }
        // The returned context carries only the Korean locale, so its strings resolve to the
        // Korean resources.
        Context korean = AppLanguageUtils.attachBaseContext(RuntimeEnvironment.getApplication(), "ko");
        assertEquals(new LocaleList(Locale.KOREA), korean.getResources().getConfiguration().getLocales());
        assertEquals("홈", korean.getString(R.string.tab_home));
    }

    @Test
    public void languageToolAppliesRegionLocalesAndKeepsTheCurrentOneForUnknownNames() {
        Context app = RuntimeEnvironment.getApplication();
        LanguageTool tool = LanguageTool.INSTANCE;
        String[] names = {tool.getChinese(), tool.getEnglish(), tool.getJapanese(), tool.getKorean()};
        for (int i = 0; i < 4; i++) {
            // Each call changes the application's own configuration, which the following string
            // lookup reads.
            tool.configLanguage(app, names[i]);
            assertEquals(LOCALES[i], app.getResources().getConfiguration().getLocales().get(0));
            assertEquals(TABS[i][1], app.getString(R.string.tab_mine));
        }
        // An unknown name leaves the last locale applied, Korean from the loop above.
        tool.configLanguage(app, "FRENCH");
        assertEquals(Locale.KOREA, app.getResources().getConfiguration().getLocales().get(0));
    }
}
