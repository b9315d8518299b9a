package in.eltedor.entity;

import java.io.Serializable;

/**
 * A region (country, state, city...) with the code of the region it belongs to.
 */
public class Region implements Serializable {

    private String regionCode;

    private String regionName;

    /**
     * Code of the region this one belongs to; it links each region to its parent region.
     */
    private String parentCode;

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getParentCode() {
        return parentCode;
    }
}
