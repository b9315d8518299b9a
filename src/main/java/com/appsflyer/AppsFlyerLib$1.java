/*
 * Callback that merges incoming string pairs into a shared attribution map, saves that map as JSON
 * under the key "deeplinkAttribution" through AppsFlyerLib.access$3400, then passes it to
 * AppsFlyerLib.access$5000. On the failure path it saves the map unchanged and reports the message
 * to onAttributionFailure, but only when AppsFlyerLib.ˏॱ is set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements v.a {
    private AppsFlyerLib appsFlyerLib;
    private Map attributionData;
    private WeakReference contextRef;

    AppsFlyerLib$1(final AppsFlyerLib appsFlyerLib, final Map attributionData, final WeakReference contextRef) {
        this.appsFlyerLib = appsFlyerLib;
        this.attributionData = attributionData;
        this.contextRef = contextRef;
    }

    @Override
    public final void a(final Map<String, String> map) {
        for (final String s : map.keySet()) {
            // A key that is already present gets the new value in place of the earlier one.
            this.attributionData.put(s, map.get(s));
        }
        this.storeAttribution(this.attributionData);
        AppsFlyerLib.access$5000(this.attributionData);
    }

    @Override
    public final void a(final String s) {
        if (AppsFlyerLib.ˏॱ != null) {
            this.storeAttribution(this.attributionData);
            AppsFlyerLib.ˏॱ.onAttributionFailure(s);
        }
    }

    private void storeAttribution(final Map<String, String> map) {
        // The context is only weakly held, so saving is skipped once it has been collected.
        if (this.contextRef.get() != null) {
            AppsFlyerLib.access$3400((Context) this.contextRef.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
}
