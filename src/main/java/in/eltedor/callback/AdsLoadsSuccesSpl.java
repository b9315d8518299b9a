/*
 * A single-method callback that receives two strings, p_id and type.
 */
package in.eltedor.callback;

/**
 * detail:广告加载成功后的回调监听
 *
 **/
public interface AdsLoadsSuccesSpl {
    void onladSucess(String p_id, String type);
}
