package in.eltedor.entity;

import java.util.List;

/**
 * An item of a shop home block: a category (type 1 blocks) or a goods item. Prices are kept as
 * text. The client adds an item with id -1 for "all categories".
 */
public class ShopData {

    /**
     * -1 is reserved for the "all categories" item that the client adds itself.
     */
    private long id;

    private String name;

    private String imageUrl;

    private String desc;

    /**
     * Kept as text, exactly as the server sends it; no arithmetic is done on it here.
     */
    private String price;

    private List<GoodsTag> tags;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public List<GoodsTag> getTags() {
        return tags;
    }
}
