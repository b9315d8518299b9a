/*
 * Lists installed apps that have a launcher entry, excluding this app, as AppInfo objects carrying
 * the package name and label. Icons are collected in a parallel map during the same loop and
 * handed to AppManager. Callers therefore read icons from AppManager rather than from AppInfo.
 */
package in.eltedor.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import in.eltedor.entity.AppInfo;
import in.eltedor.ui.intelligentmodel.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取本机已安装、可从桌面启动的应用（不含本应用），供智能模式选择加速应用
 */
public class AppInfoLoader {
    /**
     * 应用图标同时全量替换 AppManager 的图标缓存
     */
    public static List<AppInfo> getInstalledApps(Context context) {
        List<AppInfo> apps = new ArrayList<>();
        Map<String, Drawable> icons = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installed = pm.getInstalledApplications(0);
        for (ApplicationInfo info : installed) {
            if (context.getPackageName().equals(info.packageName)
                    || pm.getLaunchIntentForPackage(info.packageName) == null) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.setPackageName(info.packageName);
            app.setAppName(String.valueOf(info.loadLabel(pm)));
            apps.add(app);
            icons.put(info.packageName, info.loadIcon(pm));
        }
        AppManager.getInstance().replaceIcons(icons);
        return apps;
    }
}
