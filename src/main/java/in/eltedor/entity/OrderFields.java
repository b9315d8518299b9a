/*
 * Holds one order as a Serializable bean: an id, an order code, price, discount and payment values
 * kept as strings, a shortage list of long values, goods name, code and count, and an int
 * discountWay. The copy constructor takes its order-level values from a Fields object and leaves
 * the goods values at their defaults. Everything else is set and read through plain accessors, and
 * toString prints every field except goodsCount and discountWay.
 */
package in.eltedor.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderFields implements Serializable {

    /**
     * Stays 0 until it is set directly or copied from a Fields value.
     */
    private long orderId;
    // 商品名称
    private String goodsName;
    private String goodsCode;
    // 商品数量
    private int goodsCount;


    private String orderCode;       //订单号
    private String salePrice;
    private String preferential;        //优惠
    private String payPlatform;
    /**
     * The setter keeps the list reference it is given rather than a copy, so later changes the
     * caller makes to that list show up here.
     */
    private ArrayList<Long> shortage;       //缺货

    /**
     * Starts at -1 under both constructors, and only setDiscountWay changes it, so 0 or any other
     * value must be set explicitly.
     */
    private int discountWay = -1;

    public OrderFields() {
    }

    /**
     * A null argument leaves every field at its default. Otherwise six values are copied, and
     * goodsName, goodsCode, goodsCount and discountWay stay untouched.
     */
    public OrderFields(Fields betOrder) {

        if (betOrder != null) {
            setOrderId(betOrder.getOrderId());
            setOrderCode(betOrder.getOrderCode());
            setPayPlatform(betOrder.getPayPlatform());
            setPreferential(betOrder.getPreferential());
            setSalePrice(betOrder.getSalePrice());
            setShortage(betOrder.getShortage());
        }
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getPreferential() {
        return preferential;
    }

    public void setPreferential(String preferential) {
        this.preferential = preferential;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public ArrayList<Long> getShortage() {
        return shortage;
    }

    public void setShortage(ArrayList<Long> shortage) {
        this.shortage = shortage;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getDiscountWay() {
        return discountWay;
    }

    public void setDiscountWay(int discountWay) {
        this.discountWay = discountWay;
    }

    @Override
    public String toString() {
        return "OrderFields{" +
                "orderId=" + orderId +
                ", goodsName='" + goodsName + '\'' +
                ", goodsCode='" + goodsCode + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", salePrice='" + salePrice + '\'' +
                ", preferential='" + preferential + '\'' +
                ", payPlatform='" + payPlatform + '\'' +
                ", shortage=" + shortage +
                '}';
    }
}
