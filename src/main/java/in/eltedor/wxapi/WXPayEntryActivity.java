/*
 * Takes the intent the WeChat SDK starts this activity with or sends again, and passes it to the
 * SDK's handleIntent with this activity as the handler. onResp sends the error code of a pay
 * response to the WechatPay singleton. The activity finishes after any response, or as soon as
 * nothing can handle the intent.
 */
package in.eltedor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import in.eltedor.common.util.pay.WechatPay;

/**
 * The entry the WeChat SDK hands a pay result to (<package>.wxapi.WXPayEntryActivity): the
 * response code goes to WechatPay.onResponse, which answers the callback of the pay() that asked.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaced so that getIntent afterwards returns the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        WechatPay pay = WechatPay.getInstance();
        // Closes at once when no WechatPay instance exists or the SDK does not accept the intent,
        // so no empty screen is left open.
        if (pay == null || !pay.getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are not passed on, but they still close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WechatPay.getInstance().onResponse(resp.errCode);
        }
        finish();
    }
}
