/*
 * Serializable app entry holding a name, package, rule and sort key, used for sorting and
 * grouping. A sort key of 1 overrides the rule with "proxy" and selects the accelerated category
 * label; any other value uses the stored rule and the other label. Identity is the package name
 * alone, while ordering uses sort key then name.
 */
package in.eltedor.entity;

import android.content.Context;
import android.support.annotation.NonNull;

import in.eltedor.R;

import java.io.Serializable;

public class AppInfo implements Serializable, Comparable {
    private static final String TAG = AppInfo.class.getSimpleName();

    private String appName;

    private String packageName;

    private String rule;

    private int sortKey;


    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns "proxy" whenever sortKey is 1, whatever rule holds; toString still prints the stored
     * field.
     */
    public String getRule() {
        if (sortKey == 1)
            return "proxy";
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }


    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Higher sort keys come first, then names ascending. Example: keys 1 and 0 give 0 - 1 = -1, so
     * the key-1 entry sorts ahead; equal keys fall back to String.compareTo on the names.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        AppInfo appInfo = (AppInfo) another;

        if (getSortKey() != appInfo.getSortKey()) {
            return appInfo.getSortKey() - getSortKey();
        }
        return getAppName().compareTo(appInfo.getAppName());
    }

    /**
     * Chooses between two string resources solely on whether sortKey is 1.
     */
    public String getCategoryName(Context context) {
        if (sortKey == 1)
            return context.getString(R.string.intelli_accele_apps);
        return context.getString(R.string.intelli_no_accele_apps);
    }


    /**
     * Equal when package names match or both are null; name, rule and sort key are ignored,
     * matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AppInfo that = (AppInfo) o;

        if (packageName != null) {
            return packageName.equals(that.packageName);
        } else {
            if (that.packageName != null) {
                return false;
            }
        }
        return true;
    }


    @Override
    public int hashCode() {
        return packageName != null ? packageName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", rule='" + rule + '\'' +
                ", sortKey=" + sortKey +
                '}';
    }
}
