package in.eltedor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The properties of a coupon: for a cash coupon its value (fee) and the order amount it needs
 * (reachedPrice, 0 for none); for a VIP coupon (type "VIP") the duration with its unit, and content,
 * the days it adds.
 */
public class CouponProp implements Serializable {

    private String type;

    /**
     * fee and reachedPrice are doubles, while Goods and CartGoods keep prices as text, so
     * comparing them needs a parse first.
     */
    private double fee;

    private double reachedPrice;

    private int content;

    private int duration;

    private String unit;

    private String desc;

    /**
     * May list several categories; an empty or missing list gets no special handling here.
     */
    private List<CouponUsableRange> usableRange;

    public String getType() {
        return type;
    }

    public double getFee() {
        return fee;
    }

    public double getReachedPrice() {
        return reachedPrice;
    }

    public int getContent() {
        return content;
    }

    public int getDuration() {
        return duration;
    }

    public String getUnit() {
        return unit;
    }

    public String getDesc() {
        return desc;
    }

    public List<CouponUsableRange> getUsableRange() {
        return usableRange;
    }
}
