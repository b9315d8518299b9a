/*
 * Write-only holder: each of its seven fields has a setter and none a getter, so a caller fills
 * one goods line field by field. The price stays text, and property ids go both as propIds text
 * and as the goodsPropIds list.
 */
package in.eltedor.entity;

import java.util.List;

/**
 * One goods line sent in "goods" to the promotion, coupon and freight requests.
 */
public class ParamGoods {

    private long goodsId;

    private long skuId;

    private int count;

    private String price;

    private String propIds;

    private List<Long> goodsPropIds;

    private boolean selected;

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPropIds(String propIds) {
        this.propIds = propIds;
    }

    public void setGoodsPropIds(List<Long> goodsPropIds) {
        this.goodsPropIds = goodsPropIds;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
