/*
 * Serializable promotion group within a cart: promotion id, mode, cut text, image, title,
 * description, a goods status, a triggered flag, a freebie limit and its list of goods. Sorting
 * and equality both use only cartGoodsStatus, so carts order by that status and two carts with the
 * same status count as equal in sets and maps even when their promotions or goods differ. The
 * remaining fields are plain values carried through getters and setters.
 */
package in.eltedor.entity;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class Cart implements Serializable, Comparable {

    private long promotionId;

    private int promotionMode;

    private String promotionCut;

    private String promotionImageUrl;

    private String promotionDesc;

    private String promotionTitle;

    private int cartGoodsStatus;

    private boolean triggered;

    private int maxFreebie;

    /**
     * Stored and returned by reference; setGoods keeps the caller's list, so changes through
     * either reference are shared.
     */
    private List<CartGoods> goods;


    public long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    public String getPromotionImageUrl() {
        return promotionImageUrl;
    }

    public void setPromotionImageUrl(String promotionImageUrl) {
        this.promotionImageUrl = promotionImageUrl;
    }

    public String getPromotionDesc() {
        return promotionDesc;
    }

    public void setPromotionDesc(String promotionDesc) {
        this.promotionDesc = promotionDesc;
    }

    public List<CartGoods> getGoods() {
        return goods;
    }

    public void setGoods(List<CartGoods> goods) {
        this.goods = goods;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    public void setPromotionTitle(String promotionTitle) {
        this.promotionTitle = promotionTitle;
    }

    public int getCartGoodsStatus() {
        return cartGoodsStatus;
    }

    public void setCartGoodsStatus(int cartGoodsStatus) {
        this.cartGoodsStatus = cartGoodsStatus;
    }

    public int getMaxFreebie() {
        return maxFreebie;
    }

    public void setMaxFreebie(int maxFreebie) {
        this.maxFreebie = maxFreebie;
    }

    public int getPromotionMode() {
        return promotionMode;
    }

    public void setPromotionMode(int promotionMode) {
        this.promotionMode = promotionMode;
    }

    public String getPromotionCut() {
        return promotionCut;
    }

    public void setPromotionCut(String promotionCut) {
        this.promotionCut = promotionCut;
    }

    /**
     * Includes the goods list, which prints each element through its own toString.
     */
    @Override
    public String toString() {
        return "Cart{" +
                "promotionId=" + promotionId +
                ", promotionMode=" + promotionMode +
                ", promotionCut='" + promotionCut + '\'' +
                ", promotionImageUrl='" + promotionImageUrl + '\'' +
                ", promotionDesc='" + promotionDesc + '\'' +
                ", promotionTitle='" + promotionTitle + '\'' +
                ", cartGoodsStatus=" + cartGoodsStatus +
                ", triggered=" + triggered +
                ", maxFreebie=" + maxFreebie +
                ", goods=" + goods +
                '}';
    }

    /**
     * Ascending by cartGoodsStatus via subtraction. Example: statuses 0 and 2 give 0 - 2 = -2, so
     * the status-0 cart sorts first; equal statuses give 0.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        Cart cart = (Cart) o;
        return getCartGoodsStatus() - cart.getCartGoodsStatus();
    }


    /**
     * Compares only cartGoodsStatus, consistent with compareTo returning 0 and with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Cart cart = (Cart) o;

        return cartGoodsStatus == cart.cartGoodsStatus;

    }

    /**
     * Uses the status value itself as the hash, so carts that are equal hash alike.
     */
    @Override
    public int hashCode() {
        return cartGoodsStatus;
    }
}
