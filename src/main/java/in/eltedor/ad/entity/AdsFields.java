/*
 * Wraps the list of ads carried in a service response's fields object, as held by AdsServiceData.
 */
package in.eltedor.ad.entity;

import java.util.List;

public class AdsFields {

    private List<AdsIn> ad;

    public List<AdsIn> getAd() {
        return ad;
    }

    public void setAd(List<AdsIn> ad) {
        this.ad = ad;
    }

    @Override
    public String toString() {
        return "AdsFields{" +
                "ad=" + ad +
                '}';
    }

}
