/*
 * Fetches the current user's receiving address list from the QueryAddressList service and reports
 * it through AddressListCallback. loadAddressList builds a request from the user id and token,
 * runs it through AsyncExecutor.execute3, and posts the response to a Handler made on the calling
 * thread. That Handler's callback passes the response to dispatchResult, which turns it into one
 * status code, a message and a list.
 */
package in.eltedor.ui.shop.address;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.entity.ReceivingAddr;
import in.eltedor.entity.ServiceDataA;
import in.eltedor.common.ServiceApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressListLoader {
    /**
     * Status reported when the service answers with status 1 but the address list is null or
     * empty; the list handed to the callback is then null.
     */
    public static final int STATUS_EMPTY = 8193;

    public static void loadAddressList(final Context context, final AddressListCallback callback) {
        // Handler(Callback) binds to the calling thread's Looper, so this method must be called
        // from a thread that has one, and the callback then runs on that thread.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ServiceDataA result = (ServiceDataA) msg.obj;
                dispatchResult(result, callback);
                return true;
            }
        });

        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>(1);
                params.put("userId", UserSession.getInstance().getUserId(context));
                params.put("token", UserSession.getInstance().getToken(context));
                ServiceDataA result = new ServiceApi().fetchAs(context, ServicePath.UrlTypeEnum.QueryAddressList, params, ServiceDataA.class);

                Message message = handler.obtainMessage();
                message.obj = result;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Mapping: a null response gives 4097 with an empty message; status 1 with entries gives 1
     * plus the list; any other status is passed through with the server message and a null list. A
     * null callback silently drops the result.
     */
    private static void dispatchResult(ServiceDataA result, AddressListCallback callback) {
        int status = 0;
        List<ReceivingAddr> receivingAddrs = null;
        String msg = "";
        if (result == null) {
            // no response from the service
            status = 4097;
        } else {
            if (result.getStatus() == 1) {
                msg = result.getMsg();
                if (result.getFields() != null && result.getFields().size() > 0) {
                    status = 1;
                    receivingAddrs = result.getFields();
                } else {
                    status = STATUS_EMPTY;
                }
            } else {
                status = result.getStatus();
                msg = result.getMsg();
            }
        }

        if (callback != null) {
            callback.onAddressList(status, msg, receivingAddrs);
        }
    }


    public interface AddressListCallback {
        void onAddressList(int status, String msg, List<ReceivingAddr> receivingAddrs);
    }
}
