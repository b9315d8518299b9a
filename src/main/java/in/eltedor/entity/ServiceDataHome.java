/*
 * Holds an int status and a list of HomeBlock entries called fields. toString labels that list as
 * field, and both values pass through plain accessors.
 */
package in.eltedor.entity;

import java.util.List;

public class ServiceDataHome {


    private int status ;
    private List<HomeBlock> fields;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<HomeBlock> getFields() {
        return fields;
    }

    public void setFields(List<HomeBlock> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return "ServiceDataHome{" +
                "status=" + status +
                ", field=" + fields +
                '}';
    }
}
