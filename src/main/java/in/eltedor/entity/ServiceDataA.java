package in.eltedor.entity;

import java.util.List;

/**
 * The reply of the address list request: a status, a message and the addresses in fields.
 */
public class ServiceDataA {

    private int status;

    private String msg;

    /**
     * The addresses; read them only when status is 1.
     */
    private List<ReceivingAddr> fields;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<ReceivingAddr> getFields() {
        return fields;
    }
}
