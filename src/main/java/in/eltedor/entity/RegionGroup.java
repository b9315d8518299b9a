/*
 * Pairs a region code with the regions the server returns for it, filled by JSON parsing since it
 * has only getters.
 */
package in.eltedor.entity;

import java.util.List;

/**
 * The regions under the region regionCode.
 */
public class RegionGroup {

    private String regionCode;

    private List<Region> regions;

    public String getRegionCode() {
        return regionCode;
    }

    public List<Region> getRegions() {
        return regions;
    }
}
