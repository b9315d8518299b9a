package in.eltedor.entity;

/**
 * A speed test target: its url, the test time and the sampling rate.
 */
public class SpeedInfo {

    private String url;

    private int time;

    /**
     * The sampling rate used during the test time.
     */
    private int rate;

    public String getUrl() {
        return url;
    }

    public int getTime() {
        return time;
    }

    public int getRate() {
        return rate;
    }
}
