package in.eltedor.entity;

/**
 * A goods item in the user's favorites. available: 1 on sale, 0 sold out, -1 off the shelf.
 */
public class Favorite {

    private long goodsId;

    private String name;

    private String imageUrl;

    private String price;

    /**
     * Compare against 1, 0 and -1 only; a field never filled stays 0 and reads as sold out.
     */
    private int available;

    public long getGoodsId() {
        return goodsId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public int getAvailable() {
        return available;
    }
}
