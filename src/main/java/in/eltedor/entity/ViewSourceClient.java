/*
 * Holds a position, a type string, an AdsIn value and an int clientResId. copyViewSource fills
 * only position and type from a ViewSource, so adsDate and clientResId must be set separately.
 * toString omits clientResId.
 */
package in.eltedor.entity;

import in.eltedor.ad.entity.AdsIn;

public class ViewSourceClient {


   private int position ;
    private String type ;
    private AdsIn adsDate;
    private int clientResId ;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public AdsIn getAdsDate() {
        return adsDate;
    }

    public void setAdsDate(AdsIn adsDate) {
        this.adsDate = adsDate;
    }

    public int getClientResId() {
        return clientResId;
    }

    public void setClientResId(int clientResId) {
        this.clientResId = clientResId;
    }

    /**
     * A null source changes nothing. Calling it again overwrites position and type but keeps any
     * adsDate or clientResId already set.
     */
    public void copyViewSource(ViewSource source){
        if (source != null){
            setPosition(source.getPosition());
            setType(source.getType());

        }
    }

    @Override
    public String toString() {
        return "ViewSourceClient{" +
                "position=" + position +
                ", type='" + type + '\'' +
                ", adsDate=" + adsDate +
                '}';
    }
}
