package in.eltedor.entity;

import java.util.List;

/**
 * A block of the shop home page. type: 1 categories, 2 hot goods, 3 events, 4 recommended goods that
 * can be hidden, 5 recommended goods. clientVisablez is set on the client only (1 shown, 0 hidden).
 */
public class Block {

    private String name;

    private int type;

    private long viewId;

    private List<ShopData> data;

    /**
     * Set only on the client. As an int it starts at 0, meaning hidden, until setClientVisablez is
     * called.
     */
    private int clientVisablez;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getViewId() {
        return viewId;
    }

    public List<ShopData> getData() {
        return data;
    }

    public int getClientVisablez() {
        return clientVisablez;
    }

    public void setClientVisablez(int clientVisablez) {
        this.clientVisablez = clientVisablez;
    }
}
