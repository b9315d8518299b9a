/*
 * A Serializable pair of one string, valueA, and a list of SelectProperty entries; the setter
 * stores the list reference as given, and toString prints both values.
 */
package in.eltedor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品规格值
 */
public class PropertyValue implements Serializable{

    private String                  valueA;
    private List<SelectProperty>    vauleList;

    public String getValueA() {
        return valueA;
    }

    public void setValueA(String valueA) {
        this.valueA = valueA;
    }

    public List<SelectProperty> getVauleList() {
        return vauleList;
    }

    public void setVauleList(List<SelectProperty> vauleList) {
        this.vauleList = vauleList;
    }

    @Override
    public String toString() {
        return "PropertyValue{" +
                "valueA='" + valueA + '\'' +
                ", vauleList=" + vauleList +
                '}';
    }
}
