/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush SDK, which is not served. Written
 * from the app's call: with no JPush service the device never registers, so it has no
 * registration id and the answer is "" (the app then leaves the id out).
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }
}
