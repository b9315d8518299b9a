/*
 * Applies the saved language choice to both the app's Resources and the JVM default Locale, so
 * later string and formatting lookups follow it.
 */
package in.eltedor.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 应用语言设置
 */
public class PreferenceUtil {

    private static final String TAG = PreferenceUtil.class.getSimpleName();

    /**
     * 按 "language" 设置（auto、zh、tw、en）切换应用的语言：auto 使用系统语言
     */
    public static void applyLanguage(Context context) {
        String language = VpnUtils.getStringPref(context, "language", "auto");
        Locale locale;
        if ("zh".equalsIgnoreCase(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("tw".equalsIgnoreCase(language)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if ("en".equalsIgnoreCase(language)) {
            locale = Locale.US;
        } else {
            // Any other value, including auto, takes the locale from Resources.getSystem rather
            // than the app's own Resources, which may still hold an earlier choice.
            locale = Resources.getSystem().getConfiguration().locale;
        }
        LogUtil.logError(TAG, "language:" + language + ",locale:" + locale);
        Locale.setDefault(locale);
        // Works on the application context's Resources, whatever kind of context is passed in.
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.setLocale(locale);
        resources.updateConfiguration(config, dm);
    }
}
