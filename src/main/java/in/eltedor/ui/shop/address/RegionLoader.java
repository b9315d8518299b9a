/*
 * Posts a list of region codes with the user's id and token to the region list service on a
 * background executor. It parses the raw JSON reply and hands the status, message and groups back
 * through a Handler. Because the Handler is made on the calling thread, the callback runs there,
 * and the worker never calls it directly.
 */
package in.eltedor.ui.shop.address;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import in.eltedor.common.http.ApiHttpClient;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.UserSession;
import in.eltedor.entity.RegionGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按地区编码查询地区所在的整条路径：每个编码返回一组（RegionGroup），组内是该地区及其所有上级地区
 */
public class RegionLoader {

    private static final String TAG = RegionLoader.class.getSimpleName();

    /**
     * 请求在后台线程执行，回调在调用线程（需有 Looper）中执行。
     * 状态：1 成功，regionGroups 为返回的 fields；4097 没有返回或无法解析；其它为服务器状态与消息
     */
    public static void loadRegions(final Context context, final List<String> regionCodes,
                                   final RegionLoadCallback callback) {
        // Created before the task is queued, so it binds to the caller's Looper; when the callback
        // is null, results are dropped.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            @SuppressWarnings("unchecked")
            public boolean handleMessage(Message msg) {
                if (callback != null) {
                    callback.onRegionsLoaded(msg.what, msg.getData().getString("msg", ""),
                            (List<RegionGroup>) msg.obj);
                }
                return true;
            }
        });

        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>(3);
                params.put("userId", UserSession.getInstance().getUserId(context));
                params.put("token", UserSession.getInstance().getToken(context));
                params.put("regionCodes", regionCodes);
                String data = new ApiHttpClient().postRaw(
                        ServicePath.buildUrl(context, ServicePath.UrlTypeEnum.RegionList), params);
                LogUtil.logError(TAG, "region groups:" + data);
                Message message = handler.obtainMessage();
                // 4097 is the default, so an empty reply, a reply without status and a parse error
                // all report the same code.
                message.what = 4097;
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        message.what = json.optInt("status", 4097);
                        message.getData().putString("msg", json.optString("msg", ""));
                        JSONArray fields = json.optJSONArray("fields");
                        // Groups are parsed only on status 1; on any other status obj stays null,
                        // so the callback gets a null list together with the server's message.
                        if (message.what == 1) {
                            List<RegionGroup> groups = fields == null ? null
                                    : JsonUtils.jsonToList(fields.toString(), RegionGroup[].class);
                            // A successful reply with no fields still gives an empty list rather
                            // than null.
                            message.obj = groups == null ? new ArrayList<RegionGroup>() : groups;
                        }
                    } catch (Exception e) {
                        LogUtil.logError(TAG, "parse region groups failed:" + e);
                        // The message may already hold the server's msg text here, but the code is
                        // reset so the failure is reported as 4097.
                        message.what = 4097;
                    }
                }
                handler.sendMessage(message);
            }
        });
    }

    public interface RegionLoadCallback {
        void onRegionsLoaded(int statusCode, String msg, List<RegionGroup> regionGroups);
    }
}
