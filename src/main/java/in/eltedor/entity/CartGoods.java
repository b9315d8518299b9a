package in.eltedor.entity;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

/**
 * One line of the shopping cart. Prices are kept as text. clientDelSelected is a client-only flag
 * for the delete mode of the cart screen.
 */
public class CartGoods implements Serializable, Comparable {

    private long cartId;

    private long goodsId;

    private long skuId;

    private long categoryId;

    private String name;

    private String imageUrl;

    /**
     * Text, not a number; any arithmetic on it has to parse it first.
     */
    private String price;

    private int count;

    /**
     * Only written here; no getter reads it back.
     */
    private String propIds;

    private List<Property> properties;

    private boolean selected;

    /**
     * true for a gift of a sales promotion.
     */
    private boolean present;

    /**
     * true while the goods are in stock.
     */
    private boolean inventory;

    /**
     * Kept apart from selected, so marking a line for deletion leaves its order selection as it
     * was.
     */
    private boolean clientDelSelected;

    public long getCartId() {
        return cartId;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public long getSkuId() {
        return skuId;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPropIds(String propIds) {
        this.propIds = propIds;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public boolean isInventory() {
        return inventory;
    }

    public boolean isClientDelSelected() {
        return clientDelSelected;
    }

    public void setClientDelSelected(boolean clientDelSelected) {
        this.clientDelSelected = clientDelSelected;
    }

    /**
     * Same as isPresent; some callers read the flag under this name.
     */
    public boolean getPresent() {
        return present;
    }

    /**
     * Gifts come after the goods bought; the sort is stable, so the lines otherwise keep the
     * order the server gave.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        // A null argument throws NullPointerException and any other type throws
        // ClassCastException, despite the raw Comparable.
        CartGoods goods = (CartGoods) o;
        // Only the gift flag counts: a gift against a bought item gives 1, the reverse gives -1,
        // and two of a kind give 0, so price and id never affect the order.
        return (isPresent() ? 1 : 0) - (goods.isPresent() ? 1 : 0);
    }
}
