package in.eltedor.entity;

/**
 * A property value the user entered, as sent with an order.
 */
public class PropertyForReq {

    private String propertyName;

    /**
     * A plain string, unlike Property, where propertyValue is a PropertyValue object.
     */
    private String propertyValue;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }
}
