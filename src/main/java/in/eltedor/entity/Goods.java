/*
 * Holds one goods item with its SKUs, properties and tags, and orders items by price. compareTo
 * turns discountPrice into a number through priceValue and breaks ties on goodsId, so sorting a
 * list puts the cheapest first and gives equal prices a fixed order. Only count and virtual can be
 * changed after creation.
 */
package in.eltedor.entity;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

/**
 * A goods item, as the goods, order and VIP replies carry it. Prices are kept as text.
 */
public class Goods implements Serializable, Comparable {

    private long goodsId;

    private String goodsCode;

    private String name;

    private String desc;

    private String descUrl;

    private String imageUrl;

    private String bigImageUrl;

    private long categoryId;

    private String categoryName;

    /**
     * Text form of the price; priceValue parses it for sorting, so values such as "12.50" compare
     * as numbers.
     */
    private String discountPrice;

    private int count;

    private long skuId;

    private String propIds;

    /**
     * The pay platforms the goods can be paid with, "|"-separated, e.g. "WEIXIN|ALIPAY".
     */
    private String payPlatform;

    private boolean present;

    private boolean virtual;

    private boolean sale;

    private List<Sku> skues;

    private List<Property> properties;

    private List<GoodsTag> tags;

    public long getGoodsId() {
        return goodsId;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getDescUrl() {
        return descUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getSkuId() {
        return skuId;
    }

    public String getPropIds() {
        return propIds;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public boolean isPresent() {
        return present;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public boolean isSale() {
        return sale;
    }

    public List<Sku> getSkues() {
        return skues;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public List<GoodsTag> getTags() {
        return tags;
    }

    /**
     * Cheapest first by discountPrice, then by goodsId. A price that is missing or not a number
     * counts as 0.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        // Precondition: o must be a Goods, since the raw Comparable takes any Object; anything
        // else throws ClassCastException here.
        Goods goods = (Goods) o;
        // Example: prices "9.9" and "12" parse to 9.9 and 12, so Double.compare returns a negative
        // value and the 9.9 item sorts first; compared as text, "12" would have come first.
        int result = Double.compare(priceValue(), goods.priceValue());
        if (result == 0) {
            // Ties, including two unparsable prices that both count as 0, fall back to goodsId,
            // the lower id first.
            result = Long.compare(getGoodsId(), goods.getGoodsId());
        }
        return result;
    }

    private double priceValue() {
        // Catching Exception covers both a null discountPrice, which throws NullPointerException,
        // and text that is not a number, which throws NumberFormatException; either yields 0 and
        // places the item among the cheapest.
        try {
            return Double.parseDouble(discountPrice);
        } catch (Exception e) {
            return 0;
        }
    }
}
