/*
 * A Serializable price and stock entry for one spec combination: an id, a pipe-separated propIds
 * string, an inventory count and two price strings. convertPropIdArr parses propIds into
 * clientPropIdsZ as a list of longs. The setters never call it, so it must run after propIds is
 * set and before clientPropIdsZ is read.
 */
package in.eltedor.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务端识别
 * 型号的规格值
 */
public class Sku implements Serializable{

    private long                    id;                 // 规格id
    private String                  propIds;            // 规格组合ids
    private int                     inventory;
    private String                  originalPrice;      // 原价
    private String                  discountPrice;      // 优惠价
    private List<Long>              clientPropIdsZ ;    // 型号规格ids,

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPropIds() {
        return propIds;
    }

    public void setPropIds(String propIds) {
        this.propIds = propIds;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public List<Long> getClientPropIdsZ() {
        return clientPropIdsZ;
    }

    public void setClientPropIdsZ(List<Long> clientPropIdsZ) {
        this.clientPropIdsZ = clientPropIdsZ;
    }

    @Override
    public String toString() {
        return "Sku{" +
                "id=" + id +
                ", propIds='" + propIds + '\'' +
                ", inventory=" + inventory +
                ", originalPrice='" + originalPrice + '\'' +
                ", discountPrice='" + discountPrice + '\'' +
                ", clientPropIdsZ=" + clientPropIdsZ +
                '}';
    }

    // 1|4|5
    public void convertPropIdArr(){
        // A null or empty propIds leaves clientPropIdsZ unchanged.
        if (propIds != null && propIds.length() > 0){
            // split takes a regex, so the pipe has to be escaped: "1|4|5" gives "1", "4" and "5".
            // Trailing empty parts are dropped, so "1|4|" gives just "1" and "4".
            String[] split = propIds.split("\\|");
            if (split != null && split.length > 0){
                List<Long> integerList = new ArrayList<>();
                // A part that is not a number throws. The catch ends the loop early and leaves
                // integerList shorter than split.
                try {
                    for (String aSplit : split) {
                        long i = Long.valueOf(aSplit);
                        integerList.add(i);
                    }
                }catch (Exception e){

                }
                // Only a complete parse replaces clientPropIdsZ. For "1|x|5", 1 is added and x
                // fails, so the sizes are 1 and 3 and the old value stays. For "|4", the leading
                // empty part fails in the same way.
                if (split.length == integerList.size()){
                    setClientPropIdsZ(integerList);
                }
            }
        }
    }

}
