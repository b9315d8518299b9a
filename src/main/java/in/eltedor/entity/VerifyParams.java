/*
 * Stores one payment whose verification must be tried again: the user, the order by both id and
 * code, the pay platform and that platform's proof. Unlike VerifyData, the Alipay result map is
 * kept as JSON text in verification, so the whole record holds only plain values. Every field has
 * a matching getter and setter.
 */
package in.eltedor.entity;

/**
 * A payment whose verification failed, stored to be verified again. verification is the Alipay
 * result as JSON text; for Google and Stripe paypalId holds the encrypted PayDynData.
 */
public class VerifyParams {

    private long userId;

    private long orderId;

    private String orderCode;

    /**
     * Tells which of verification, sign and paypalId carry the proof for this record.
     */
    private String payPlatform;

    private String verification;

    /**
     * The Alipay sign, matching the sign field of VerifyData.
     */
    private String sign;

    private String paypalId;

    private String category;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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

    public String getPayPlatform() {
        return payPlatform;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public String getVerification() {
        return verification;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPaypalId() {
        return paypalId;
    }

    public void setPaypalId(String paypalId) {
        this.paypalId = paypalId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
