/*
 * A Serializable bean with an id, an address, an ip, a url, speed text, a provider and a port,
 * plus two booleans. The accessors keep the s-prefixed names as written, such as getsIp and
 * setsPort. isFree follows the is/set pattern for booleans instead, and toString prints all nine
 * fields.
 */
package in.eltedor.entity;

import java.io.Serializable;

public class ServiceValue implements Serializable{

    private int         sId;
    private String      sAddress;
    private String      sIp;
    private String      sUrl;
    private String      sInternetSpeed;
    /**
     * This boolean is read through getsIsFlag, which uses the get prefix, unlike isFree.
     */
    private boolean     sIsFlag;
    /**
     * Because of the is prefix, its accessors are isFree and setFree, so under bean naming the
     * property is called free.
     */
    private boolean     isFree;
    private String      sProvider;
    /**
     * Holds a plain int with no range check, and it reads as 0 until set.
     */
    private int         sPort;


    public String getsProvider() {
        return sProvider;
    }

    public void setsProvider(String sProvider) {
        this.sProvider = sProvider;
    }

    public int getsPort() {
        return sPort;
    }

    public void setsPort(int sPort) {
        this.sPort = sPort;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * The parameter is free, so the assignment reaches the field isFree without this.
     */
    public void setFree(boolean free) {
        isFree = free;
    }

    public String getsInternetSpeed() {
        return sInternetSpeed;
    }

    public void setsInternetSpeed(String sInternetSpeed) {
        this.sInternetSpeed = sInternetSpeed;
    }

    public int getsId() {
        return sId;
    }

    public void setsId(int sId) {
        this.sId = sId;
    }

    public String getsAddress() {
        return sAddress;
    }

    public void setsAddress(String sAddress) {
        this.sAddress = sAddress;
    }

    public String getsIp() {
        return sIp;
    }

    public void setsIp(String sIp) {
        this.sIp = sIp;
    }

    public String getsUrl() {
        return sUrl;
    }

    public void setsUrl(String sUrl) {
        this.sUrl = sUrl;
    }

    public boolean getsIsFlag() {
        return sIsFlag;
    }

    public void setsIsFlag(boolean sIsFlag) {
        this.sIsFlag = sIsFlag;
    }

    @Override
    public String toString() {
        return "ServiceValue{" +
                "sId=" + sId +
                ", sAddress='" + sAddress + '\'' +
                ", sIp='" + sIp + '\'' +
                ", sUrl='" + sUrl + '\'' +
                ", sInternetSpeed='" + sInternetSpeed + '\'' +
                ", sIsFlag=" + sIsFlag +
                ", isFree=" + isFree +
                ", sProvider='" + sProvider + '\'' +
                ", sPort=" + sPort +
                '}';
    }
}
