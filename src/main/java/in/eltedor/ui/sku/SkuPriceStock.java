/*
 * Holds one value of SelectGoodsSkuFrag's combination map: the parsed discount price, 0 when it
 * cannot be parsed, and the inventory.
 */
package in.eltedor.ui.sku;

/**
 * The price and the stock of a SKU combination.
 */
public class SkuPriceStock {

    private double price;

    private int stock;

    public SkuPriceStock(double price, int stock) {
        this.price = price;
        this.stock = stock;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }
}
