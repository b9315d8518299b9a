/*
 * Serializable coupon record with id, title, props, a giftable flag, start and expiry times, and
 * source and type codes, all reached through getters and setters. Identity is the id alone: equals
 * and hashCode ignore every other field, so a coupon whose title or times changed still matches
 * any coupon with the same id in sets and maps.
 */
package in.eltedor.entity;

import java.io.Serializable;

public class Coupon implements Serializable{

    /**
     * The only field used by equals and hashCode.
     */
    private long id;

    private String title;

    private CouponProp props;

    private int giftable;

    private long startTime;

    private long expireTime;

    private int source;

    private String sourceName;

    private int couponValueType;

    private int couponType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CouponProp getProps() {
        return props;
    }

    public void setProps(CouponProp props) {
        this.props = props;
    }

    public int getGiftable() {
        return giftable;
    }

    public void setGiftable(int giftable) {
        this.giftable = giftable;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getCouponValueType() {
        return couponValueType;
    }

    public void setCouponValueType(int couponValueType) {
        this.couponValueType = couponValueType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Coupon coupon = (Coupon) o;

        return id == coupon.id;

    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same result as
     * Long.hashCode. Example: id 5 has high half 0, giving 5; id 4294967297 has high half 1 and
     * low half 1, which XOR to 0.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * props is printed through its own toString.
     */
    @Override
    public String toString() {
        return "Coupon{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", props=" + props +
                ", giftable=" + giftable +
                ", startTime=" + startTime +
                ", expireTime=" + expireTime +
                ", source=" + source +
                ", sourceName='" + sourceName + '\'' +
                ", couponValueType=" + couponValueType +
                ", couponType=" + couponType +
                '}';
    }
}
