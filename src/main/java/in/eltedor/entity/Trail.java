package in.eltedor.entity;

import java.io.Serializable;

/**
 * A step of a parcel's logistics trail.
 */
public class Trail implements Serializable {

    private String detail;

    /**
     * When this step was recorded; steps can be ordered by this value.
     */
    private long updateTime;

    public String getDetail() {
        return detail;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
