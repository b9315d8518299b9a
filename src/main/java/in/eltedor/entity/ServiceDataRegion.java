package in.eltedor.entity;

import java.util.List;

/**
 * The reply of the region list request: a status, a message and the regions in fields.
 */
public class ServiceDataRegion {

    private int status;

    private String msg;

    /**
     * The regions; read them only when status is 1.
     */
    private List<Region> fields;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<Region> getFields() {
        return fields;
    }
}
