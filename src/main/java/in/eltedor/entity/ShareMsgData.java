package in.eltedor.entity;

import java.util.List;

/**
 * The reply of the share message request: a status and, in fields.info, the share messages.
 */
public class ShareMsgData {

    private int status;

    private ShareFields fields;

    public int getStatus() {
        return status;
    }

    public ShareFields getFields() {
        return fields;
    }

    /**
     * Holds the info list, because the reply nests the share messages one level below fields.
     */
    public static class ShareFields {

        private List<ShareMsgInfo> info;

        public List<ShareMsgInfo> getInfo() {
            return info;
        }
    }
}
