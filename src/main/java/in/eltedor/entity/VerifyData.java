package in.eltedor.entity;

import java.util.Map;

/**
 * What the pay platform returned for a payment, sent as "verifyData" for the server to verify it:
 * PayPal the payment id, Alipay the sign and the result map, Google the signed data and signature,
 * Stripe the token and description; payAccount is the paying account.
 */
public class VerifyData {

    /**
     * The Alipay sign, checked together with the verification map.
     */
    private String sign;

    /**
     * The Alipay result map; VerifyParams stores it as JSON text.
     */
    private Map<String, String> verification;

    /**
     * The PayPal payment id.
     */
    private String paypalId;

    /**
     * The Google signed data; signature belongs to this exact text.
     */
    private String signData;

    private String signature;

    /**
     * The account that paid, whatever the platform.
     */
    private String payAccount;

    /**
     * The Stripe token; description is sent with it.
     */
    private String token;

    private String description;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Map<String, String> getVerification() {
        return verification;
    }

    public void setVerification(Map<String, String> verification) {
        this.verification = verification;
    }

    public String getPaypalId() {
        return paypalId;
    }

    public void setPaypalId(String paypalId) {
        this.paypalId = paypalId;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
