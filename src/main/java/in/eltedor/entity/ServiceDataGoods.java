package in.eltedor.entity;

/**
 * The reply of the goods detail request: a status, a message and the goods in fields.
 */
public class ServiceDataGoods {

    private int status;

    private String msg;

    /**
     * The goods detail; read it only when status is 1.
     */
    private Goods fields;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Goods getFields() {
        return fields;
    }
}
