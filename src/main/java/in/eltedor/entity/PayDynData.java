package in.eltedor.entity;

/**
 * The receipt of a Google or Stripe payment kept, encrypted, with a failed verification so that it
 * can be verified again later.
 */
public class PayDynData {

    /**
     * All five fields are plain strings; no code here encrypts, decrypts or validates them.
     */
    private String signature;

    private String signData;

    private String payAccount;

    private String description;

    /**
     * Stays null unless setToken is called; nothing here requires it alongside signature.
     */
    private String token;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
