/*
 * Remembers which advertising entries the user has closed, and reads a list of such entries from
 * stored server data. Closed entries live in one string preference as a JSON ReadAdsLocal that
 * holds the app version name and a list of ReadAds built from each AppFlat's name and URL.
 * isAdRead only reads that record. markAdRead does its read, update and write inside a Runnable
 * handed to AsyncExecutor.execute3. parseAppFlats decodes a ServiceData JSON from any preference
 * key.
 */
package in.eltedor.common.util;

import android.content.Context;
import android.text.TextUtils;

import in.eltedor.entity.AppFlat;
import in.eltedor.entity.ReadAds;
import in.eltedor.entity.ReadAdsLocal;
import in.eltedor.entity.ServiceData;

import java.util.ArrayList;
import java.util.List;

public class ReadAdsStore {
    /**
     * Preference key holding the JSON form of ReadAdsLocal; both isAdRead and markAdRead read it.
     */
    private static final String bannerReadKey = "banner_read_local_store";
    private static final String logTag = ReadAdsStore.class.getSimpleName();

    /**
     * 判断广告是否已经阅读
     */
    public static boolean isAdRead(Context context, AppFlat appFlat) {
        boolean read = false;
        String local = VpnUtils.getStringPref(context, bannerReadKey, "");

        if (!TextUtils.isEmpty(local)) {
            // A record saved under another version name counts as empty, so entries closed before
            // an app update show again. Matching uses List.contains on a new ReadAds with the same
            // name and URL, so the result depends on how ReadAds defines equals.
            ReadAdsLocal readAdsLocal = JsonUtils.fromJson2(local, ReadAdsLocal.class);
            if (null != readAdsLocal
                    && !TextUtils.isEmpty(readAdsLocal.getVersion())
                    && DeviceInfo.getAppVersionName(context).equals(readAdsLocal.getVersion())
                    && null != readAdsLocal.getReadAdsList()
                    && readAdsLocal.getReadAdsList().size() > 0) {
                ReadAds readAds = new ReadAds();
                readAds.setName(appFlat.getName());
                readAds.setUrl(appFlat.getUrl());
                read = readAdsLocal.getReadAdsList().contains(readAds);
            } else {
                read = false;
            }
        }

        return read;
    }

    /**
     * 标记广告为已阅读
     */
    public static void markAdRead(final Context context, final AppFlat appFlat) {
        LogUtil.logError(logTag, "close ads flat:" + appFlat);
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                String local = VpnUtils.getStringPref(context, bannerReadKey, "");
                LogUtil.logError(logTag, "local:" + local);
                ReadAdsLocal readAdsLocal = null;

                if (!TextUtils.isEmpty(local)) {
                    readAdsLocal = JsonUtils.fromJson2(local, ReadAdsLocal.class);
                }

                // A missing, unparsable or incomplete record is replaced by a fresh one for the
                // current version with an empty list, so the steps below never see a null list.
                if (null == readAdsLocal || TextUtils.isEmpty(readAdsLocal.getVersion()) || null == readAdsLocal.getReadAdsList()) {
                    readAdsLocal = new ReadAdsLocal();
                    readAdsLocal.setVersion(DeviceInfo.getAppVersionName(context));
                    readAdsLocal.setReadAdsList(new ArrayList<ReadAds>());
                }

                //判断版本是否变化，版本变化，清除所有已读
                if (!DeviceInfo.getAppVersionName(context).equals(readAdsLocal.getVersion())) {
                    readAdsLocal.setVersion(DeviceInfo.getAppVersionName(context));
                    readAdsLocal.getReadAdsList().clear();
                }
                LogUtil.logError(logTag, "readadsLocal obj:" + readAdsLocal);
                ReadAds readAds = new ReadAds();
                readAds.setUrl(appFlat.getUrl());
                readAds.setName(appFlat.getName());

                // An entry already present is not added twice, and the preference is rewritten
                // only when the list actually grew.
                if (!readAdsLocal.getReadAdsList().contains(readAds)) {
                    readAdsLocal.getReadAdsList().add(readAds);
                    LogUtil.logError(logTag, "保存数据：" + readAdsLocal);
                    VpnUtils.putStringPref(context, bannerReadKey, JsonUtils.toJson2(readAdsLocal));
                }
            }
        });
    }

    public static List<AppFlat> parseAppFlats(Context context, String prefKey) {
        String dataStr = VpnUtils.getStringPref(context, prefKey, "");
        LogUtil.logDebug(logTag, dataStr);

        // Always returns a new list; it stays empty when the preference is empty, the JSON parses
        // to null, status is not 1, or fields or appInfo is missing or empty.
        List<AppFlat> appFlat = new ArrayList<>();
        if (!TextUtils.isEmpty(dataStr)) {
            ServiceData flatData = JsonUtils.fromJson2(dataStr, ServiceData.class);
            //解析数据
            if (null != flatData && flatData.getStatus() == 1
                    && null != flatData.getFields()
                    && null != flatData.getFields().getAppInfo()
                    && flatData.getFields().getAppInfo().size() > 0) {
                appFlat.addAll(flatData.getFields().getAppInfo());
            }
        }
        return appFlat;
    }
}
