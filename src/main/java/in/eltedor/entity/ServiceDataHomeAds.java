/*
 * Holds a service reply for home ads: an integer status plus the list of AppAds it carries, with
 * plain accessors and a toString that prints both.
 */
package in.eltedor.entity;

import java.util.List;

public class ServiceDataHomeAds {
    private int status;
    private List<AppAds> fields;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<AppAds> getFields() {
        return fields;
    }

    public void setFields(List<AppAds> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return "ServiceDataHomeAds{" +
                "status=" + status +
                ", fields=" + fields +
                '}';
    }
}
