package in.eltedor.entity;

import java.util.List;

/**
 * The reply of the freight request: a status, a message and the delivery options in fields.
 */
public class ServiceFreightData {

    private int status;

    private String msg;

    /**
     * The delivery options; read them only when status is 1.
     */
    private List<Freight> fields;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<Freight> getFields() {
        return fields;
    }
}
