/*
 * Data holder for one shipment: a logistics code, a logistics time, a package name and its Goods
 * list. Equality and hashing use only the logistics code, with null matching null, while the
 * natural order follows the logistics time. So two groups can compare as 0 and still be unequal,
 * and sorting puts earlier times first.
 */
package in.eltedor.entity;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Raw Comparable, so compareTo takes any Object and casts it.
 */
public class ShippedGroup implements Comparable{

    private String logisticsCode;

    private long logisticsTime;

    private List<Goods> goodsList;

    public ShippedGroup(){}

    private String pachageName;

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public long getLogisticsTime() {
        return logisticsTime;
    }

    public void setLogisticsTime(long logisticsTime) {
        this.logisticsTime = logisticsTime;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    public String getPachageName() {
        return pachageName;
    }

    public void setPachageName(String pachageName) {
        this.pachageName = pachageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShippedGroup that = (ShippedGroup) o;

        return logisticsCode != null ? logisticsCode.equals(that.logisticsCode) : that.logisticsCode == null;
    }

    @Override
    public int hashCode() {
        return logisticsCode != null ? logisticsCode.hashCode() : 0;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        int result = 0;
        // An argument that is not a ShippedGroup throws ClassCastException here, and a null one
        // gives 0.
        ShippedGroup shippedGroup =(ShippedGroup)o;
        if (shippedGroup != null){
            long from = this.getLogisticsTime();
            long to = shippedGroup.getLogisticsTime();
            // Compares rather than subtracting, so large times cannot overflow; e.g. from 100 and
            // to 200 give -1, and equal times leave 0.
            if (from < to){
                result = -1;
            }else if (from != to){
                result =1;
            }
        }
        return result;

    }
}
