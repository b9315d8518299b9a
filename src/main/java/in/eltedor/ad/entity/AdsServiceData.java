/*
 * Top-level service response: an integer status and an AdsFields wrapper that holds the ad list,
 * with accessors and a toString that prints both.
 */
package in.eltedor.ad.entity;

public class AdsServiceData {

    private int status;
    private AdsFields fields;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public AdsFields getFields() {
        return fields;
    }

    public void setFields(AdsFields fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return "AdsServiceData{" +
                "status=" + status +
                ", fields=" + fields +
                '}';
    }
}
