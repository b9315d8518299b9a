/*
 * Carries an error as a numeric code plus a message, both changeable through setters. Shared
 * AdError instances stand for fixed errors. The int constants are bare codes that callers wrap in
 * a new AdError, as the interstitial timeout does with WAITING_TIME_ERROR.
 */
package in.ads;

public class AdError {
    public static final int ACTIVITY_NOT_FOUND = 901;
    public static final int TEMPLATE_ERROR = 902;
    public static final int WAITING_TIME_ERROR = 903;
    public static final int PRELOAD_ERROR = 900;
    /**
     * Object constants hold codes 100 to 110, and the int constants use the 900 range. Codes from
     * the ad networks are also wrapped here, so the ranges can overlap with them.
     */
    public static final AdError NO_ADAPTERS =
            new AdError(100, "no adapters load success");
    public static final AdError NETWORK_NOT_AVAILABLE =
            new AdError(101, "the network is unreachable");
    public static final AdError RESPONSE_NULL =
            new AdError(102, "response is null");
    public static final int ADAPTER_NAME_ERROR = 103; //适配器名称错误
    public static final int AD_RESPONSE_ERROR = 104; //广告数据错误
    public static final AdError AD_TYPE_ERROR =
            new AdError(105, "ad type error");
    public static final AdError AD_NOT_READY =
            new AdError(106, "ad has not be loaded.");
    // 自有广告（in.eltedor.ad）的错误
    public static final AdError REQUEST_FAILED =
            new AdError(107, "ads request failed");
    public static final AdError NO_AD =
            new AdError(108, "no ad for this ad unit");
    public static final AdError IMAGE_LOAD_FAILED =
            new AdError(109, "ad image load failed");
    public static final AdError NO_AD_SELECTED =
            new AdError(110, "no ad selected");
    /**
     * Setters change the object in place, and that includes the shared constant instances above,
     * which every user of them sees.
     */
    private int code;
    private String message;

    /**
     * Neither argument is checked. The Google failure path passes an empty message, and the
     * Facebook path passes that network's own code and text.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // The fields are labelled mCode and mMessage and the message is quoted, e.g. a timeout
        // prints AdError{mCode=903, mMessage=''}.
        return "AdError{" +
                "mCode=" + code +
                ", mMessage='" + message + '\'' +
                '}';
    }

    public static final int DISPLAY_FLAG_ERROR = 913;

    public static final int AD_NULL = 914;
}
