/*
 * Shared constants: the Facebook app package checked before a Facebook request, the two ad
 * platforms, a no-limit timeout marker and storage keys.
 */
package in.ads;

public class AdsConst {
   // facebook的包名
   public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
   // 广告类型
   public enum AdsPlatform {google, facebook}
   // 超时
   public static final long TIME_WITHOUT_LIMIT = -257l;
   // 存储key
   public static final String FACEBOOK_TIMEOUT = "facebook_timeout";
   public static final String GOOGLE_TIMEOUT = "google_timeout";
   public static final String SUM_TIMEOUT = "sum_timeout";

}
