/*
 * Pairs one Goods with a chosen Sku and a count, each set separately with no check that the Sku
 * belongs to that Goods or that the count is positive. Java serialization works only if the
 * referenced Goods and Sku are Serializable or null.
 */
package in.eltedor.entity;

import java.io.Serializable;

public class GoodsForOrder implements Serializable{

    private Goods goods;

    private Sku selectedSku;

    private int selectedCount;

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public Sku getSelectedSku() {
        return selectedSku;
    }

    public void setSelectedSku(Sku selectedSku) {
        this.selectedSku = selectedSku;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    @Override
    public String toString() {
        return "GoodsForOrder{" +
                "goods=" + goods +
                ", selectedSku=" + selectedSku +
                ", selectedCount=" + selectedCount +
                '}';
    }
}
