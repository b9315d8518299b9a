/*
 * Holds one address as contact name and phone plus nation, state, city, detail line and zip code,
 * every field with a getter and a setter. id identifies the address and defaultAddr marks the one
 * chosen by default.
 */
package in.eltedor.entity;

import java.io.Serializable;

/**
 * A delivery address of the user.
 */
public class ReceivingAddr implements Serializable {

    private long id;

    private String linkName;

    private String phone;

    private String nation;

    private String state;

    private String city;

    private String detailAddr;

    /**
     * zipCode is text, so codes with leading zeros or letters keep their form.
     */
    private String zipCode;

    /**
     * defaultAddr starts false; setting it true on one address does not clear it on others, so a
     * caller holding several addresses must clear the rest itself.
     */
    private boolean defaultAddr;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDetailAddr() {
        return detailAddr;
    }

    public void setDetailAddr(String detailAddr) {
        this.detailAddr = detailAddr;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public boolean isDefaultAddr() {
        return defaultAddr;
    }

    public void setDefaultAddr(boolean defaultAddr) {
        this.defaultAddr = defaultAddr;
    }
}
