/*
 * A three-method callback in which each method receives an int status code and a string.
 */
package in.eltedor.callback;

/**
 * detail:接口请求结果回调
 */
public interface RespListener {
    void onSuccess(int statuscode, String data);
    void onFailed(int statuscode, String result);
    //例外没有更新的情况单列回调
    void onNoUpdate(int statuscode, String data);
}
