/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush SDK, which is not served. Written
 * from the app's calls. With no JPush service to talk to, init registers the way the SDK does on a
 * device's first start: it makes a registration id of its own, keeps it for the app (the SDK's
 * preferences) and sends the SDK's registration broadcast (cn.jpush.android.intent.REGISTRATION
 * with cn.jpush.android.REGISTRATION_ID) to the app's receiver. getRegistrationID answers the kept
 * id, "" before registration. Pushed messages (MESSAGE_RECEIVED, NOTIFICATION_RECEIVED,
 * NOTIFICATION_OPENED) are the host's part: a test or the start's caller sends those intents.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "cn.jpush.android.prefs";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_REGISTRATION_ID, "").isEmpty()) {
            // A random id is made here; the JPush SDK gets its registration id from its servers.
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
            context.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION")
                    .setPackage(context.getPackageName())
                    .putExtra("cn.jpush.android.REGISTRATION_ID", id));
        }
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }
}
