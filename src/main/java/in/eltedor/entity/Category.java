/*
 * A plain data holder for one goods category: the id, which alone has a setter, plus the name,
 * image url and description, each read only through a getter.
 */
package in.eltedor.entity;

import java.io.Serializable;

/**
 * A goods category.
 */
public class Category implements Serializable {

    private long categoryId;

    private String name;

    private String imageUrl;

    private String desc;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDesc() {
        return desc;
    }
}
