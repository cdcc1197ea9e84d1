/*
 * Switches the app's resource locale among four languages chosen by language code. Both entry
 * points resolve the code through getLocaleByLanguage. changeAppLanguage updates the existing
 * Resources configuration. attachBaseContext returns a context built from the changed
 * configuration on API 24 and later, and the given context below that.
 */
package com.calvonex.smart.gk.m.lan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;

/**
 * 多语言工具类
 */
public class AppLanguageUtils {

    /**
     * Keys are the codes from ConstantLanguages, and only these four codes are matched directly.
     */
    private static HashMap<String, Locale> mAllLanguages = new HashMap<String, Locale>(4) {
        {
            put(ConstantLanguages.SIMPLIFIED_CHINESE, Locale.SIMPLIFIED_CHINESE);
            put(ConstantLanguages.ENGLISH, Locale.US);
            put(ConstantLanguages.JAPAN, Locale.JAPAN);
            put(ConstantLanguages.KOREAN, Locale.KOREA);
        }
    };

    /***
     * 更换语言设置
     */
    public static void changeAppLanguage(Context context, String target) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Locale locale = getLocaleByLanguage(target);
        // setLocale exists from API 17; older versions assign the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, metrics);

    }

    private static boolean isSupportLanguage(String language) {
        return mAllLanguages.containsKey(language);
    }

    public static Locale getLocaleByLanguage(String language) {

        // A supported code returns its mapped locale, so "en" gives Locale.US.
        if (isSupportLanguage(language)) {
            return mAllLanguages.get(language);
        } else {
            // Get system language,and in the mAllLanguages search
            Locale systemLocale = Locale.getDefault();
            for (String key : mAllLanguages.keySet()) {
                //There two language logo are same and return.
                if (TextUtils.equals(mAllLanguages.get(key).getLanguage(), systemLocale.getLanguage())) {
                    // This returns the system locale itself, not the mapped one. With code "fr"
                    // and a system locale of en_GB, the result is en_GB; with a system locale of
                    // fr_FR, the result falls through to Simplified Chinese.
                    return systemLocale;
                }
            }
        }
        //Still can't find it, is empty. Set up Chinese.
        return Locale.SIMPLIFIED_CHINESE;
    }

    public static Context attachBaseContext(Context context, String language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        }
        // Below API 24 the given context is returned as is, with no locale applied.
        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        Resources res = context.getResources();
        Locale locale = getLocaleByLanguage(language);
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // The chosen locale becomes the only entry in the configuration's locale list.
        config.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(config);
    }
}
