/*
 * Bundles the five values of one payment, all as text including orderId and price, each with a
 * getter and a setter; nothing is checked or converted, so a caller must set a price and currency
 * that agree.
 */
package in.eltedor.entity;

/**
 * What the PayPal payment is made of: the order, its price, the currency and a description.
 */
public class PayInfo {

    /**
     * orderId is text here while Order keeps it as a long, so a caller converts it when filling
     * this.
     */
    private String orderId;

    private String orderCode;

    private String price;

    private String currency;

    private String desc;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
