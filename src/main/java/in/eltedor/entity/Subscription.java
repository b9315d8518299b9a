package in.eltedor.entity;

/**
 * A subscription of the user; type "VIP" for the VIP subscription.
 */
public class Subscription {

    /**
     * "VIP" marks the VIP subscription, so compare against that exact text.
     */
    private String type;

    public String getType() {
        return type;
    }
}
