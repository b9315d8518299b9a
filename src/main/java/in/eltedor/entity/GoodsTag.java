package in.eltedor.entity;

import java.io.Serializable;

/**
 * A tag shown on goods. type orders the tags (higher first); 1 and 2 are shown differently.
 */
public class GoodsTag implements Serializable {

    private long id;

    private String name;

    private String title;

    private String titleImageUrl;

    /**
     * An unset type stays 0, so such a tag sorts below every tag with a positive type.
     */
    private int type;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImageUrl() {
        return titleImageUrl;
    }

    public int getType() {
        return type;
    }
}
