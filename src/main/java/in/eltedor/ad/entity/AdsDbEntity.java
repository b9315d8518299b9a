/*
 * Stored ad record: a position number, the ad content and a list of strings named readedList, with
 * accessors and a toString that prints all three.
 */
package in.eltedor.ad.entity;

import java.util.List;

public class AdsDbEntity {

    private int positon;
    /**
     * CarouselAdIn skips image collection when this is null; AdDataManager copies it into its
     * results even when it is null.
     */
    private AdsIn adsContent;
    private List<String> readedList;

    public int getPositon() {
        return positon;
    }

    public void setPositon(int positon) {
        this.positon = positon;
    }

    public AdsIn getAdsContent() {
        return adsContent;
    }

    public void setAdsContent(AdsIn adsContent) {
        this.adsContent = adsContent;
    }

    public List<String> getReadedList() {
        return readedList;
    }

    public void setReadedList(List<String> readedList) {
        this.readedList = readedList;
    }

    @Override
    public String toString() {
        return "AdsDbEntity{" +
                "positon=" + positon +
                ", adsContent=" + adsContent +
                ", readedList=" + readedList +
                '}';
    }

}
