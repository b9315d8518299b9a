/*
 * Static helpers that keep string and long values in one private SharedPreferences file and check
 * whether a package is installed. The readers return the default when the context is null or the
 * read throws, for example when the key holds a value of another type.
 */
package in.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class Util {
    private final static String sharedPrefName = "pref_in_ads";

    /**
     * String 获取share preferences
     */
    public static String getStr(Context ctx, String key, String def) {
        String tmp = def;
        if (ctx != null) {
            SharedPreferences pref = ctx
                    .getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
            try {
                tmp = pref.getString(key, def);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return tmp;
    }

    /**
     * String 保存share preferences
     */
    public static void setStr(Context ctx, String key, String str) {
        SharedPreferences pref = ctx.getSharedPreferences(sharedPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, str);
        // apply returns before the value is written to disk, but later reads in this process
        // already see it.
        editor.apply();
    }

    /**
     * long 获取share preferences
     */
    public static long getLong(Context ctx, String key, long def) {
        long tmp = def;
        if (ctx != null) {
            SharedPreferences pref = ctx
                    .getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
            try {
                tmp = pref.getLong(key, def);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return tmp;
    }

    /**
     * long 保存share preferences
     */
    public static void setLong(Context ctx, String key, long value) {
        SharedPreferences pref = ctx.getSharedPreferences(sharedPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static boolean isPackageInstalled(String packageName,PackageManager packageManager) {
        boolean installed = false;
        try {
            // getPackageInfo throws when the package is absent, so reaching the next line means it
            // is installed; any exception counts as not installed.
            packageManager.getPackageInfo(packageName, 0);
            installed = true;
        } catch (Exception e) {
        }
        return installed;
    }
}
