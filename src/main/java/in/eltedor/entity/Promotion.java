/*
 * Pairs a discount price, kept as a string, with a list of PromotionGoods entries. Both are plain
 * get and set values, and toString prints the list through each entry's own toString.
 */
package in.eltedor.entity;

import java.util.List;

public class Promotion {

    private String discountPrice;
    private List<PromotionGoods> goodsList;

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public List<PromotionGoods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<PromotionGoods> goodsList) {
        this.goodsList = goodsList;
    }

    @Override
    public String toString() {
        return "Promotion{" +
                "discountPrice=" + discountPrice +
                ", goodsList=" + goodsList +
                '}';
    }

}
