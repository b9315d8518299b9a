package in.eltedor.entity;

/**
 * The note and the rate (ratio, e.g. a fee rate) of a pay platform.
 */
public class PayMeta {

    private String payPlatform;

    private String note;

    /**
     * Text, not a number; the only setter, so callers can overwrite the rate.
     */
    private String ratio;

    public String getPayPlatform() {
        return payPlatform;
    }

    public String getNote() {
        return note;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }
}
