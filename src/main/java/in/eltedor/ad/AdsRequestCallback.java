package in.eltedor.ad;

/**
 * AdsRequester 的请求结果回调，在主线程调用。
 */
public interface AdsRequestCallback {

    /**
     * @param resultCode 1 表示服务器已应答（status 为 1），结果已写入缓存数据库，可以从数据库读取；
     *                   0 表示请求失败
     */
    void onResult(int resultCode);

}
