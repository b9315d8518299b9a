package in.eltedor.entity;

/**
 * One cart line as sent in "cartItems" to the cart update request: the line it stands for, the new
 * count and selection, and the sales promotion it is added for (0 when none).
 */
public class CartGoodsClient {

    private long cartId;

    private long goodsId;

    private long skuId;

    private int count;

    private boolean selected;

    private long salesPromotionId;

    /**
     * A null goods throws NullPointerException. Count and selection are copied now, so later
     * changes to the CartGoods are not seen; the setters adjust this copy.
     */
    public CartGoodsClient(CartGoods goods, long salesPromotionId) {
        this.cartId = goods.getCartId();
        this.goodsId = goods.getGoodsId();
        this.skuId = goods.getSkuId();
        this.count = goods.getCount();
        this.selected = goods.isSelected();
        this.salesPromotionId = salesPromotionId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
