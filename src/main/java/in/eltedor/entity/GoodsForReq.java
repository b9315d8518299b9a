/*
 * Collects one order line through setters only, with no getters, so a caller fills the goods id,
 * category, count, chosen property ids, both as a list and as text, and entered properties.
 */
package in.eltedor.entity;

import java.util.List;

/**
 * One goods line of an order request.
 */
public class GoodsForReq {

    private long goodsId;

    private long categoryId;

    private int count;

    private List<Long> propertyIds;

    private String propIds;

    private List<PropertyForReq> properties;

    /**
     * Free text the user adds to this line; it stays null when setRemark is never called.
     */
    private String remark;

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPropertyIds(List<Long> propertyIds) {
        this.propertyIds = propertyIds;
    }

    public void setPropIds(String propIds) {
        this.propIds = propIds;
    }

    public void setProperties(List<PropertyForReq> properties) {
        this.properties = properties;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
