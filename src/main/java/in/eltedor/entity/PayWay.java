package in.eltedor.entity;

/**
 * A pay way offered to the user: the platform name (e.g. "PAYPAL"), its display name and logo, and a
 * note (decs).
 */
public class PayWay {

    private String name;

    private String displayName;

    /**
     * An Android resource id, not an image url; it stays 0 when unset, which is never a valid
     * resource id.
     */
    private int logoResId;

    /**
     * Spelled decs, not desc; the getter and setter use the same spelling.
     */
    private String decs;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
    }

    public String getDecs() {
        return decs;
    }

    public void setDecs(String decs) {
        this.decs = decs;
    }
}
