package in.eltedor.ad.util;

/**
 * 自有广告的固定设置。
 */
public class AdSettings {

    /**
     * 广告缓存数据库，AdsRequester 写入，各广告控件和 AdDataManager 读取。
     */
    public static final String DB_NAME = "ads_in.db";

}
