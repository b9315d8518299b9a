/*
 * Holds one goods property as read-only data, except id and propertyType, which have setters. It
 * carries both propertyType and type, and showValue, value and computeValue, each read through its
 * own getter with no link kept between them.
 */
package in.eltedor.entity;

import java.io.Serializable;

/**
 * A property of goods: its name and type ("SINGLE_SELECT", "TEXT", "INPUT"...), the value shown and
 * the value itself.
 */
public class Property implements Serializable {

    private long id;

    private String propertyName;

    private String propertyType;

    private PropertyValue propertyValue;

    private String showValue;

    private String value;

    private String type;

    private String computeValue;

    /**
     * show is a plain flag read by isShow; it stays false when never filled.
     */
    private boolean show;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public PropertyValue getPropertyValue() {
        return propertyValue;
    }

    public String getShowValue() {
        return showValue;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getComputeValue() {
        return computeValue;
    }

    public boolean isShow() {
        return show;
    }
}
