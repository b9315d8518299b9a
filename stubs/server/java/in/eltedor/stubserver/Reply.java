/*
 * Stands in for the app's backend server (the real one cannot be had): one reply, the JSON the app
 * parses into ServiceData (or ShareMsgData, ServiceDataHome, AdsServiceData...):
 * {"status": n, "msg": "...", "fields": {...}}. Keys are the Java field names of the app's entity
 * classes. Status 1 success, -1 failure with msg shown, -5 token invalid, 0 server-side failure;
 * other codes as the callers test them (e.g. 303 for a check-in that brought a gift).
 */
package in.eltedor.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Reply {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static final int OK = 1;
    static final int FAILED = -1;
    static final int TOKEN_INVALID = -5;
    static final int SERVER_ERROR = 0;
    /** UserLogin: a wrong password (BaseActivity's re-login tells the user so on 0). */
    static final int WRONG_PASSWORD = 0;
    /** UserLogin: logged in, and a new-user reward waits (LoginActivity then calls QueryReward). */
    static final int NEW_USER_REWARD = 119;

    private final int status;
    private String msg;
    private JsonObject fields;
    private JsonElement fieldsValue;

    private Reply(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    static Reply ok() {
        return new Reply(OK, null);
    }

    static Reply of(int status, String msg) {
        return new Reply(status, msg);
    }

    Reply msg(String text) {
        this.msg = text;
        return this;
    }

    /** Adds one key to fields; a value that is not a JsonElement is turned into JSON by Gson. */
    Reply put(String key, Object value) {
        if (fields == null) {
            fields = new JsonObject();
        }
        fields.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return this;
    }

    /** For the wrappers whose fields is not an object (e.g. ServiceDataHome: a list). */
    Reply fields(JsonElement value) {
        this.fieldsValue = value;
        return this;
    }

    int status() {
        return status;
    }

    String toJson() {
        JsonObject root = new JsonObject();
        root.addProperty("status", status);
        if (msg != null) {
            root.addProperty("msg", msg);
        }
        if (fieldsValue != null) {
            root.add("fields", fieldsValue);
        } else if (fields != null) {
            root.add("fields", fields);
        }
        return GSON.toJson(root);
    }

    /** Thrown by a handler to answer at once with a status and msg (e.g. -5 for a bad token). */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;

        final Reply reply;

        Failure(int status, String msg) {
            super(msg, null, false, false);
            this.reply = Reply.of(status, msg);
        }
    }
}
