/*
 * Holds one goods item of a promotion and the user's pick of it. name, goodsId, categoryId, count,
 * selected and props can be read and set, while skuId and rank can only be set, having no getter.
 */
package in.eltedor.entity;

import java.util.List;

/**
 * A goods item a sales promotion offers (e.g. a gift), with the user's choice in selected.
 */
public class PromotionGoods {

    private String name;

    private long goodsId;

    private long categoryId;

    private int count;

    private long skuId;

    private int rank;

    /**
     * selected starts false, so an item counts as not picked until setSelected(true) is called.
     */
    private boolean selected;

    /**
     * props is stored by reference: the list passed to setProps is the same one getProps returns.
     */
    private List<Property> props;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<Property> getProps() {
        return props;
    }

    public void setProps(List<Property> props) {
        this.props = props;
    }
}
