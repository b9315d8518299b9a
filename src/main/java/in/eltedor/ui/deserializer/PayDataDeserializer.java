/*
 * Converts a JSON value into a PayData for Gson. JSON null or a missing value gives null. A
 * primitive is logged and its text is stored through setStrA. An object has ten string fields
 * copied by key through optString. Any other value, such as an array, gives null. deserialize only
 * forwards to parsePayData, which is public so it can also be called directly.
 */
package in.eltedor.ui.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.PayData;

import java.lang.reflect.Type;

public class PayDataDeserializer implements JsonDeserializer {

    private final String logTag = PayDataDeserializer.class.getSimpleName();

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return this.parsePayData(json, typeOfT, context);
    }

    public PayData parsePayData(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        PayData payData = new PayData();

        // The PayData built above is thrown away here and in the final else branch, so callers
        // must handle a null result.
        if (json == null || json.isJsonNull()) {
            payData = null;
        } else if (json.isJsonPrimitive()) {
            LogUtil.logError(logTag, "primitive");
            // A bare value such as "abc" gives a PayData with strA set to "abc" and every keyed
            // field left as PayData's default.
            payData.setStrA(json.getAsString());
        } else if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            // Each key is read on its own, so an object that has only appId still yields the nine
            // other fields as empty strings.
            payData.setAppId(this.optString(jsonObject.get("appId")));
            payData.setPrepayId(this.optString(jsonObject.get("prepayId")));
            payData.setPartnerId(this.optString(jsonObject.get("partnerId")));
            payData.setPackageValue(this.optString(jsonObject.get("packageValue")));
            payData.setNonceStr(this.optString(jsonObject.get("nonceStr")));
            payData.setTimestamp(this.optString(jsonObject.get("timestamp")));
            payData.setSign(this.optString(jsonObject.get("sign")));
            payData.setApprovalUrl(this.optString(jsonObject.get("approvalUrl")));
            payData.setReturnUrl(this.optString(jsonObject.get("returnUrl")));
            payData.setCancelUrl(this.optString(jsonObject.get("cancelUrl")));

        } else {
            // Arrays are the only JSON kind left at this point.
            payData = null;
        }

        return payData;
    }

    /**
     * Absent keys and JSON null values become "" instead of null; a key present with an object value
     * still throws from getAsString.
     */
    private String optString(JsonElement obj){
        return obj == null || obj.isJsonNull() ? "" : obj.getAsString();
    }

}
