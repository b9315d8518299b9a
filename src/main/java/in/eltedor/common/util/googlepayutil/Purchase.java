/*
 * Holds one purchase with no setters: handleActivityResult creates it after the signature check
 * passes, and consume reads purchaseToken from the JSON in signedData.
 */
package in.eltedor.common.util.googlepayutil;

/**
 * Google Play 的一次购买：商品类型（inapp、subs）、签名的购买数据与签名
 */
public class Purchase {

    private String itemType;
    private String signedData;
    private String signature;

    public Purchase(String itemType, String signedData, String signature) {
        this.itemType = itemType;
        this.signedData = signedData;
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSignedData() {
        return signedData;
    }

    public String getSignature() {
        return signature;
    }
}
