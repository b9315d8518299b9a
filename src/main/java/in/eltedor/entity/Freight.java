package in.eltedor.entity;

import java.io.Serializable;

/**
 * A delivery option with its charge, kept as text, and its estimated arrival.
 */
public class Freight implements Serializable {

    private int type;

    private String title;

    private String desc;

    /**
     * Text, like the prices elsewhere; parse it before adding it to an order total.
     */
    private String logisticsCharge;

    private String eta;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLogisticsCharge() {
        return logisticsCharge;
    }

    public String getEta() {
        return eta;
    }
}
