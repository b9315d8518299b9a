/*
 * Turns VPN callback events into Android Handler messages for every registered screen. A single
 * lazily created instance receives the callbacks. Status changes, start errors and proxy status
 * changes are logged. For listed status codes, each one becomes one message per handler in the
 * key-to-Handler map, so delivery runs on each handler's own thread. Rate updates skip the
 * handlers and go straight to at most one RateListener. Screens register a handler under a key to
 * receive events and unregister it with the same key when done.
 */
package in.eltedor.ui.main;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evtatix.inesdk.INECallback;

import in.eltedor.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class VpnStatusDispatcher implements INECallback {
	private static final String TAG = VpnStatusDispatcher.class.getSimpleName();

	/**
	 * Keys under which screens register handlers; registering again with the same key replaces the
	 * earlier handler, since the map keeps one handler per key.
	 */
	public static final String VPN_MAIN_KEY = "vpn_main";
	public static final String NOTIFICATION_KEY = "notification";

	/**
	 * Message what codes sent to handlers: MSG_VPN_START_ERROR and MSG_PROXY_ERROR also carry the
	 * status in arg1 and the description in obj, while the other two are sent as empty messages.
	 */
	public static final int MSG_VPN_CONNECTED = 0x101;
	public static final int MSG_VPN_START_ERROR = 0x102;
	public static final int MSG_VPN_DISCONNECTED = 0x103;
	public static final int MSG_PROXY_ERROR = 0x104;

	private static VpnStatusDispatcher instance = null;

	private VpnStatusDispatcher() {
	}

	public static VpnStatusDispatcher getInstance() {
		// The outer null check skips the lock once the instance exists, and the second check
		// inside the lock stops two threads from both creating one.
		if (instance == null) {
			synchronized (VpnStatusDispatcher.class) {
				if (instance == null) {
					instance = new VpnStatusDispatcher();
				}
			}
		}
		return instance;
	}

	@Override
	public void currentTotalTrafficData(long incoming, long outgoing) {
	}

	@Override
	public void bindServiceBack(boolean isSucc) {
	}

	@Override
	public void vpnStatusChanged(int status, String desc) {
		LogUtil.logError(TAG, status + "vpnStatusChanged  " + desc);

		// Only status 3022 and 3024 are forwarded; any other status is just logged.
		if (status == 3022) {
			sendEmptyToHandlers(MSG_VPN_CONNECTED);
		}

		if (status == 3024) {
			sendEmptyToHandlers(MSG_VPN_DISCONNECTED);
		}
	}

	@Override
	public void vpnStartError(int status, String desc) {
		LogUtil.logError(TAG, status + "vpnStartError  " + desc);

		// A status outside this list is logged but reaches no handler.
		if (status == -1 || status == 3004 || status == 3005 || status == 3006 || status == 3007 || status == 3009 || status == 3025 || status == 3012 || status == 3041 || status == 3044) {
			sendToHandlers(MSG_VPN_START_ERROR, status, desc);
		}
	}

	@Override
	public void proxyServerStatusChanged(int status, String desc) {
		LogUtil.logError(TAG, status + " proxyServerStatusChanged " + desc);

		if (status == 3030 || status == 3031 || status == 3032 || status == 3033 || status == 3034 || status == 3035 || status == 3036 || status == 3042 || status == 3043) {
			sendToHandlers(MSG_PROXY_ERROR, status, desc);
		}
	}

	@Override
	public void currentRate(String up, String down) {
		// With no listener set, the rate is dropped.
		if (rateListener != null) {
			rateListener.onRate(up, down);
		}
	}

	private Map<String, Handler> handlers = new HashMap<String, Handler>();

	private void sendToHandlers(int msg, int status, String desc) {
		// Entries with an empty key or a null handler are skipped; each handler gets its own
		// Message from obtainMessage because one Message cannot be queued on two handlers.
		for (String key : handlers.keySet()) {
			if (!TextUtils.isEmpty(key)
					&& handlers.get(key) != null) {
				Message message = handlers.get(key).obtainMessage();
				message.what = msg;
				message.arg1 = status;
				message.obj = desc;
				handlers.get(key).sendMessage(message);
			}
		}
	}

	private void sendEmptyToHandlers(int msg) {
		for (String key : handlers.keySet()) {
			if (!TextUtils.isEmpty(key)
					&& handlers.get(key) != null) {
				handlers.get(key).sendEmptyMessage(msg);
			}
		}
	}

	public void registerHandler(String key, Handler handler) {
		handlers.put(key, handler);
	}

	public void unregisterHandler(String key) {
		handlers.remove(key);
	}

	/**
	 * Holds one listener at a time: setRateListener replaces the previous one and
	 * clearRateListener stops delivery.
	 */
	private RateListener rateListener;

	public void setRateListener(RateListener rateListener) {
		this.rateListener = rateListener;
	}

	public void clearRateListener() {
		rateListener = null;
	}

	public interface RateListener {
		void onRate(String up, String down);
	}

}
