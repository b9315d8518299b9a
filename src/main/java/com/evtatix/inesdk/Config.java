/*
 * Parcelable settings bundle for the VPN service, passed across the IIneService binder in start3.
 * writeToParcel and readFromParcel use one fixed field order, so a new field must go at the same
 * position in both. Booleans travel as ints: 1 reads back true and any other value false.
 * Instances come from the full constructor or from a parcel through CREATOR.
 */
package com.evtatix.inesdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Config implements Parcelable {

    /**
     * Both constructors assign every field, so these initial values are replaced at construction.
     */
    public boolean proxyEnabled = false;
    /**
     * 是否启用调试
     */
    public boolean debug = false;
    /**
     * 是否启用通知栏
     */
    public boolean notifyEnabled = false;

    public boolean ipv6Enabled = false;

    public boolean autoReconnect = false;

    /**
     * 日志开关
     */
    public boolean logEnabled = true;

    /**
     * 超时时间
     */
    public int timeout = 600;

    public String title = "Untitled";

    public String token = "";

    public String appKey = "";

    public String userId = "";

    public String region = "";

    public String password = "";

    public String dnsServer = "8.8.8.8";

    public String route = "0.0.0.0/0";

    public int port = 10000;

    public int mtu = 4090;

    public int flags = 0;


    /**
     * 0 means no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.proxyEnabled ? 1 : 0);
        dest.writeInt(this.debug ? 1 : 0);
        dest.writeInt(this.notifyEnabled ? 1 : 0);
        dest.writeInt(this.ipv6Enabled ? 1 : 0);
        dest.writeInt(this.autoReconnect ? 1 : 0);
        dest.writeInt(this.logEnabled ? 1 : 0);
        dest.writeInt(this.timeout);
        dest.writeString(this.title);
        dest.writeString(this.token);
        dest.writeString(this.appKey);
        dest.writeString(this.password);
        dest.writeInt(this.port);
        dest.writeInt(this.mtu);
        dest.writeInt(this.flags);
        dest.writeString(this.userId);
        dest.writeString(this.region);
        dest.writeString(this.dnsServer);
        dest.writeString(this.route);
    }

    /**
     * Parameter order differs from the parcel order: logEnabled and timeout come first, and
     * user_id fills userId.
     */
    public Config(boolean logEnabled,int timeout, boolean proxyEnabled, boolean debug, boolean notifyEnabled, boolean ipv6Enabled, boolean autoReconnect, String title,
                  String token, String appKey, String password, int port, int mtu, int flags,
                  String user_id, String region, String dnsServer, String route){
        this.proxyEnabled = proxyEnabled;
        this.debug = debug;
        this.notifyEnabled = notifyEnabled;
        this.ipv6Enabled = ipv6Enabled;
        this.autoReconnect = autoReconnect;
        this.timeout = timeout;
        this.logEnabled = logEnabled;
        this.title = title;
        this.token = token;
        this.appKey = appKey;
        this.password = password;
        this.port = port;
        this.mtu = mtu;
        this.flags = flags;
        this.userId = user_id;
        this.region = region;
        this.dnsServer = dnsServer;
        this.route = route;
    }
    /**
     * Fills every field from the parcel, in the order writeToParcel wrote them.
     */
    Config(Parcel src) {
        readFromParcel(src);
    }

    public static final Creator<Config> CREATOR = new ConfigCreator();

    /**
     * Reads must stay in step with writeToParcel, because one misplaced read shifts every later
     * field. Example: proxyEnabled written as 1 reads back true, while a stored 0 or 2 reads
     * false.
     */
    public void readFromParcel(Parcel src){
        this.proxyEnabled = (src.readInt() == 1) ? true : false;
        this.debug = (src.readInt() == 1) ? true : false;
        this.notifyEnabled = (src.readInt() == 1) ? true : false;
        this.ipv6Enabled = (src.readInt() == 1) ? true : false;
        this.autoReconnect = (src.readInt() == 1) ? true : false;
        this.logEnabled = (src.readInt() == 1) ? true : false;
        this.timeout = src.readInt();
        this.title = src.readString();
        this.token = src.readString();
        this.appKey = src.readString();
        this.password = src.readString();
        this.port = src.readInt();
        this.mtu = src.readInt();
        this.flags = src.readInt();
        this.userId = src.readString();
        this.region = src.readString();
        this.dnsServer = src.readString();
        this.route = src.readString();
    }


}
