/*
 * Keeps one process-wide store of the installed app list, the apps the user picked, and a
 * package-name-to-icon cache, shared by every screen that calls getInstance. Selection changes go
 * through addSelectedApp and removeSelectedApp. Each one saves the selection as JSON in
 * preferences and then pushes it to the controller as an app filter, so the saved copy, the
 * in-memory list and the controller stay in step. searchApps only finds apps after
 * loadInstalledApps has filled the installed list.
 */
package in.eltedor.ui.intelligentmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.evtatix.inesdk.INEControler;

import in.eltedor.ElteDorApplication;
import in.eltedor.R;
import in.eltedor.common.util.AppInfoLoader;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已安应用数据管理器<br>
 */
public class AppManager {

    private static final String TAG = AppManager.class.getSimpleName();
    private static AppManager instance = null;
    /**
     * getInstalledApps returns this list itself, so callers share it and can change it.
     */
    private List<AppInfo> installedApps = new ArrayList<>();
    private List<AppInfo> selectedApps = new ArrayList<>();
    private Map<String, Drawable> iconCache = new HashMap<>();
    private INEControler ineControler;

    private AppManager() {
        // The controller is fetched once here, so the application object must already hold it when
        // the singleton is first created.
        ineControler = ElteDorApplication.getInstance().getIneControler();
    }

    public static AppManager getInstance() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 替换全部数据，注意是全量替换，原来的数据会被全部清除
     *
     * @param map 应用图标数据
     */
    public void replaceIcons(Map<String, Drawable> map) {
        iconCache.clear();
        if (map != null) {
            iconCache.putAll(map);
        }
    }

    public Drawable getAppIcon(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(packageName)) {
            return ContextCompat.getDrawable(context, R.drawable.pic_default_logo);
        }
        // A package that was never cached gets the same default logo as an empty name; only a null
        // context gives null.
        if (iconCache.containsKey(packageName)) {
            return iconCache.get(packageName);
        } else {
            return ContextCompat.getDrawable(context, R.drawable.pic_default_logo);
        }
    }

    public void putAppIcon(String packageName, Drawable icon) {
        if (!TextUtils.isEmpty(packageName) && packageName.length() > 0 && icon != null) {
            iconCache.put(packageName, icon);
        }
    }

    /**
     * 加载全部应用信息，注意是全量替换
     */
    public boolean loadInstalledApps(Context context) {
        boolean success = false;
        if (context != null) {
            List<AppInfo> appList = AppInfoLoader.getInstalledApps(context.getApplicationContext());
            LogUtil.logError(TAG, "install apps:" + appList);
            // A null or empty result leaves the previous list untouched and returns false, so a
            // failed load never wipes data already loaded.
            if (appList != null && appList.size() > 0) {
                installedApps.clear();
                installedApps.addAll(appList);
                success = true;
            }
        }
        return success;
    }

    public List<AppInfo> getInstalledApps() {
        return installedApps;
    }

    public List<AppInfo> getSelectedApps() {
        return selectedApps;
    }

    public void setSelectedApps(List<AppInfo> selectedApps) {
        this.selectedApps.clear();
        // The elements are copied into the kept list, so later changes to the caller's list do not
        // reach it.
        this.selectedApps.addAll(selectedApps);
    }

    public boolean hasSelectedApps() {
        return selectedApps.size() > 0;
    }

    /**
     * 添加到已选应用
     *
     * @param appInfo 应用信息
     */
    public void addSelectedApp(Context context, AppInfo appInfo) {
        // contains relies on AppInfo equality, so adding an app already present does nothing and
        // also skips the save and the filter update.
        if (appInfo != null && !selectedApps.contains(appInfo)) {
            selectedApps.add(appInfo);
            String json = JsonUtils.toJson2(selectedApps);
            // The whole list is saved after every change and the filter is then rebuilt from it,
            // so the stored selection matches what the controller receives.
            VpnUtils.putStringPref(context, "accelerate_app_list", json);
            VpnUtils.applyAppFilter(context, ineControler, selectedApps);
        }
    }

    /**
     * 从已选应用中移除
     */
    public void removeSelectedApp(Context context, AppInfo appInfo) {
        if (appInfo != null && selectedApps.contains(appInfo)) {
            selectedApps.remove(appInfo);
            String json = JsonUtils.toJson2(selectedApps);
            VpnUtils.putStringPref(context, "accelerate_app_list", json);
            VpnUtils.applyAppFilter(context, ineControler, selectedApps);
        }
    }

    /**
     * Only memory is cleared; the selection saved under accelerate_app_list stays in preferences.
     */
    public void clearCache() {
        LogUtil.logError(TAG, "清除缓存数据");
        selectedApps.clear();
        installedApps.clear();
        iconCache.clear();
    }

    /**
     * 根据输入关键词过滤应用列表
     *
     * @param query 关键字
     */
    public List<AppInfo> searchApps(String query) {
        List<AppInfo> matchedApps = new ArrayList<>();
        // Matching is a case-sensitive substring test on the app name, and apps with no name never
        // match.
        for (AppInfo app : installedApps) {
            String appName = app.getAppName();
            if (appName != null && appName.contains(query)) {
                matchedApps.add(app);
            }
        }
        // The matches are the same objects held in installedApps, so the sort key of 1 set here
        // stays on them after the search returns.
        for(AppInfo info : matchedApps){
            if(selectedApps.contains(info)){
                info.setSortKey(1);
            }
        }
        return matchedApps;
    }
}
