package in.eltedor.entity;

/**
 * An ad source of a home block as the server sends it: its position and type.
 */
public class ViewSource {

    /**
     * Where the ad sits within the home block.
     */
    private int position;

    private String type;

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }
}
