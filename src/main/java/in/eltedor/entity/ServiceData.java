package in.eltedor.entity;

/**
 * The reply of the server: a status (1 for success), a message and the fields of the reply.
 */
public class ServiceData {

    /**
     * 1 means success; callers such as CouponSync check it before they read fields.
     */
    private int status;

    private String msg;

    private Fields fields;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Fields getFields() {
        return fields;
    }

    /**
     * Used when a failed reply is logged; fields is printed through its own toString.
     */
    @Override
    public String toString() {
        return "ServiceData{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", fields=" + fields +
                '}';
    }
}
