/*
 * Holds the pay reply fields for every platform in one object, each with a getter and a setter; a
 * caller reads only the group its platform filled, and the rest stay null. The WeChat group runs
 * from appId to sign, the PayPal group from approvalUrl to cancelUrl. Every field is a String, so
 * the whole object can be serialized.
 */
package in.eltedor.entity;

import java.io.Serializable;

/**
 * What the pay request returns for the chosen platform: WeChat pay parameters, PayPal credit urls,
 * or, when the server sends a plain string (e.g. the Alipay order string or a currency), strA.
 */
public class PayData implements Serializable {

    /**
     * strA stands apart from both groups and is read alone when the reply is a bare string.
     */
    private String strA;

    private String appId;

    private String prepayId;

    private String partnerId;

    private String packageValue;

    private String nonceStr;

    private String timestamp;

    /**
     * sign belongs with the WeChat fields above it, so they must be passed on together, exactly as
     * received.
     */
    private String sign;

    /**
     * approvalUrl is where the payer approves the PayPal payment; returnUrl and cancelUrl are
     * where the flow lands after approval or after cancelling.
     */
    private String approvalUrl;

    private String returnUrl;

    private String cancelUrl;

    public String getStrA() {
        return strA;
    }

    public void setStrA(String strA) {
        this.strA = strA;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getApprovalUrl() {
        return approvalUrl;
    }

    public void setApprovalUrl(String approvalUrl) {
        this.approvalUrl = approvalUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }
}
