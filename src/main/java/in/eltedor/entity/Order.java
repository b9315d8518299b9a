/*
 * Holds one order with its status, times, amounts, pay platform, goods lines and delivery address.
 * Identity, status and time fields, salePrice and the goods list have setters, while
 * discountPrice, preferential, brokage, freight, payPlatform and receivingAddr can only be read;
 * avaiablePoint has a setter and no getter.
 */
package in.eltedor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An order with its goods. Prices and amounts are kept as text.
 */
public class Order implements Serializable {

    private long orderId;

    private String orderCode;

    /**
     * orderStatus is the numeric state and orderStatusInfo carries its text; they are set
     * separately, so a caller changing one must change the other to keep them in step.
     */
    private int orderStatus;

    private String orderStatusInfo;

    private long makeTime;

    private long updateTime;

    private String salePrice;

    private String discountPrice;

    private String preferential;

    private String brokage;

    private String freight;

    private String payPlatform;

    private int avaiablePoint;

    /**
     * The list is stored and returned by reference, so changing the list from getGoods changes
     * this order's goods.
     */
    private List<Goods> goods;

    /**
     * ReceivingAddr implements Serializable, which this field needs for the order to be
     * serialized; it has no setter here.
     */
    private ReceivingAddr receivingAddr;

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

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderStatusInfo() {
        return orderStatusInfo;
    }

    public void setOrderStatusInfo(String orderStatusInfo) {
        this.orderStatusInfo = orderStatusInfo;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getPreferential() {
        return preferential;
    }

    public String getBrokage() {
        return brokage;
    }

    public String getFreight() {
        return freight;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public void setAvaiablePoint(int avaiablePoint) {
        this.avaiablePoint = avaiablePoint;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    public ReceivingAddr getReceivingAddr() {
        return receivingAddr;
    }
}
