/*
 * Describes one line entry. The entry is identified by host, port, mode, provider, os and abroad,
 * and it also carries delay, names, rule urls, a description and client-side values: test speed,
 * signal, auto, favorite and defaultOrder. equals and hashCode use only the six identifying
 * fields, so two entries that differ only in delay, favorite or order are equal. compareTo sorts
 * by favorite, larger first, then by defaultOrder ascending, and it reads none of the fields that
 * equals uses.
 */
package in.eltedor.entity;

import android.support.annotation.NonNull;

import java.util.List;

public class VpnLine implements Comparable {


    /**
     * These constants are the two values the abroad field takes. Since abroad is part of equals,
     * the same host and port on each side counts as two distinct lines.
     */
    public final static int CHINA = 0;
    public final static int ABROAD = 1;

    private String host;            // 线路url
    private int port;               // 端口
    /**
     * Not part of equals or hashCode, so it can change while the entry sits in a HashSet without
     * changing its bucket.
     */
    private int delay;              // 延时
    private int mode;               // 当前中转方式
    private String provider;        // 运营商名称,
    private String os;              // windows linux
    private int abroad;             // 0 中国 1 国外

    /**
     * The setter stores the list reference as given, and this list plays no part in equals or
     * sorting.
     */
    private List<VpnLineName> lineName;
    private String ruleUrl;
    private String defaultRuleUrl;
    private String desc;

    /**
     * Like clientSignal and auto below, this field is outside equals, hashCode and compareTo.
     */
    private String clientTestSpeed;

    private int clientSignal;

    private int auto;

    /**
     * compareTo subtracts favorite values, so a larger value sorts earlier.
     */
    private int favorite;           // 收藏

    /**
     * Used by compareTo only when two entries have the same favorite value.
     */
    private int defaultOrder;       // 用于本地排序, client排序

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }


    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }


    public List<VpnLineName> getLineName() {
        return lineName;
    }

    public void setLineName(List<VpnLineName> lineName) {
        this.lineName = lineName;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }


    public int getAbroad() {
        return abroad;
    }

    public void setAbroad(int abroad) {
        this.abroad = abroad;
    }

    public String getClientTestSpeed() {
        return clientTestSpeed;
    }

    public void setClientTestSpeed(String clientTestSpeed) {
        this.clientTestSpeed = clientTestSpeed;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public String getDefaultRuleUrl() {
        return defaultRuleUrl;
    }

    public void setDefaultRuleUrl(String defaultRuleUrl) {
        this.defaultRuleUrl = defaultRuleUrl;
    }

    public int getClientSignal() {
        return clientSignal;
    }

    public void setClientSignal(int clientSignal) {
        this.clientSignal = clientSignal;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getAuto() {
        return auto;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(int defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VpnLine vpnLine = (VpnLine) o;

        // The primitive fields are checked first. provider and os may be null, and then they match
        // only another null, while host is compared with equals.
        if (port != vpnLine.port) return false;
        if (mode != vpnLine.mode) return false;
        if (abroad != vpnLine.abroad) return false;
        if (!host.equals(vpnLine.host)) return false;
        if (provider != null ? !provider.equals(vpnLine.provider) : vpnLine.provider != null)
            return false;
        return os != null ? os.equals(vpnLine.os) : vpnLine.os == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal lines always share a hash. The
        // order of mixing differs from equals, which does not affect that rule.
        int result = host.hashCode();
        result = 31 * result + port;
        result = 31 * result + mode;
        result = 31 * result + (provider != null ? provider.hashCode() : 0);
        result = 31 * result + (os != null ? os.hashCode() : 0);
        result = 31 * result + abroad;
        return result;
    }

    @Override
    public String toString() {
        // favorite and defaultOrder are left out of this text.
        return "VpnLine{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", delay=" + delay +
                ", mode=" + mode +
                ", provider='" + provider + '\'' +
                ", os='" + os + '\'' +
                ", abroad=" + abroad +
                ", lineName=" + lineName +
                ", ruleUrl='" + ruleUrl + '\'' +
                ", defaultRuleUrl='" + defaultRuleUrl + '\'' +
                ", desc='" + desc + '\'' +
                ", clientTestSpeed='" + clientTestSpeed + '\'' +
                ", clientSignal=" + clientSignal +
                ", auto=" + auto +
                '}';
    }


    // 排序
    @Override
    public int compareTo(@NonNull Object o) {
        // The raw Comparable takes an Object, so it is cast here. An argument that is not a
        // VpnLine throws ClassCastException.
        VpnLine vpnLine = (VpnLine) o;
        int score = 0;
        // A null argument leaves score at 0, so it compares as equal to this entry.
        if (vpnLine != null) {
            // 收藏 > 排序(defaultOrder)
            if (getFavorite() != vpnLine.getFavorite()) {
                // Example: this favorite is 0 and the other is 1, which gives 1, so this entry
                // sorts after the favorite.
                score = vpnLine.getFavorite() - getFavorite();
            } else {
                // Example: with defaultOrder 3 here and 5 there, this gives -2, so this entry
                // sorts first.
                score = getDefaultOrder() - vpnLine.getDefaultOrder();
            }
        }
        return score;
    }
}
