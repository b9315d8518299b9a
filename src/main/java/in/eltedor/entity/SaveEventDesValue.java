/*
 * A Serializable bean of ten string values and one int, vpn. Each value is stored and returned
 * unchanged by its own accessor pair, with no parsing and no checks, and no defaults other than
 * null and 0.
 */
package in.eltedor.entity;

import java.io.Serializable;

public class SaveEventDesValue implements Serializable{
    private String startTime;
    /**
     * This field name is capitalized, but its accessors are named getSpeedTest and setSpeedTest,
     * so name-based bean access follows those methods.
     */
    private String SpeedTest;
    /**
     * Longitude and latitude are kept as strings, so a caller that needs numbers must parse them.
     */
    private String longitude;
    /**
     * Also capitalized. setSize assigns to it without this., which works only because the
     * parameter is the lowercase size.
     */
    private String Size;
    private String downloadUrl;
    private String latitude;
    private String finshDateTest;
    /**
     * An int rather than a boolean, and it reads as 0 until set.
     */
    private int vpn;
    private String mac;
    private  String speedTime ;
    private String telephony ;

    public String getTelephony() {
        return telephony;
    }

    public void setTelephony(String telephony) {
        this.telephony = telephony;
    }

    public String getSpeedTest() {
        return SpeedTest;
    }

    /**
     * The plain assignment reaches the field because the parameter differs in case from SpeedTest.
     */
    public void setSpeedTest(String speedTest) {
        SpeedTest = speedTest;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getFinshDateTest() {
        return finshDateTest;
    }

    public void setFinshDateTest(String finshDateTest) {
        this.finshDateTest = finshDateTest;
    }

    public int getVpn() {
        return vpn;
    }

    public void setVpn(int vpn) {
        this.vpn = vpn;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSpeedTime() {
        return speedTime;
    }

    public void setSpeedTime(String speedTime) {
        this.speedTime = speedTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
