package in.eltedor.entity;

import java.io.Serializable;

/**
 * A goods category a coupon can be used on.
 */
public class CouponUsableRange implements Serializable {

    /**
     * Stays 0 when nothing fills it, the default for a long field.
     */
    private long categoryId;

    public long getCategoryId() {
        return categoryId;
    }
}
