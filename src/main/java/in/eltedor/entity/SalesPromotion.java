/*
 * Holds one promotion offer tied to an order: an id, a display title, a numeric mode, a triggered
 * flag and the linked Promotion details. Every value moves through plain accessors, and the id can
 * be set but has no getter here.
 */
package in.eltedor.entity;

/**
 * A sales promotion that applies to an order. mode 3 is buy-and-gift; triggered tells whether the
 * order meets it.
 */
public class SalesPromotion {

    private long salesPromotionId;

    private String title;

    private int mode;

    private boolean triggered;

    /**
     * The promotion these offer settings belong to, held as a separate object rather than copied
     * into this class.
     */
    private Promotion promotion;

    public void setSalesPromotionId(long salesPromotionId) {
        this.salesPromotionId = salesPromotionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }
}
