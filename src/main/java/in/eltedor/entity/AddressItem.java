package in.eltedor.entity;

import java.util.List;

/**
 * One level of the region picker: the level title, the code of its parent region, the code chosen
 * at this level ("" while nothing is chosen) and the regions offered at this level.
 */
public class AddressItem {

    private String title;

    private String parentCode;

    /**
     * Holds the code chosen at this level. It is "" while nothing is chosen, not null.
     */
    private String selectCode;

    private List<Region> regionList;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This is the code of the region one level up, whose children fill regionList.
     */
    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getSelectCode() {
        return selectCode;
    }

    public void setSelectCode(String selectCode) {
        this.selectCode = selectCode;
    }

    public List<Region> getRegionList() {
        return regionList;
    }

    public void setRegionList(List<Region> regionList) {
        this.regionList = regionList;
    }
}
