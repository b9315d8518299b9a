package in.eltedor.entity;

import java.io.Serializable;

/**
 * One name/value choice of a property value.
 */
public class SelectProperty implements Serializable {

    /**
     * The name shown for this choice; value holds the choice itself.
     */
    private String name;

    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
