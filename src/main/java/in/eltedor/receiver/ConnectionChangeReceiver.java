/*
 * Reacts to connectivity broadcasts. When the active network is lost while the VPN controller
 * reports state 1 or 2, it sends the stop broadcast and marks that it did; on the next connected
 * event it sends the start broadcast and clears the mark. This receiver starts the VPN again only
 * when it was the one that stopped it.
 */
package in.eltedor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtatix.inesdk.INEControler;

import in.eltedor.common.util.LogUtil;

/**
 * 网络变化接收器：网络断开时若VPN已连接或正在连接则断开VPN，网络恢复后重新连接
 * （通过 VpnFragment 处理的 stop_vpn / start_vpn 广播）
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "ConnectionChangeReceiver";
	private static final String ACTION_START_VPN = "in.eltedor.main.start_vpn";
	private static final String ACTION_STOP_VPN = "in.eltedor.main.stop_vpn";

	// 因网络断开而停止了VPN，网络恢复后需要重连
	private boolean stoppedByNetworkLoss = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network is treated as disconnected.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		LogUtil.logError(TAG, "网络变化 connected=" + connected);

		if (!connected) {
			INEControler controler = INEControler.getInstance(context);
			// A null controller is mapped to 4, which is not one of the states that cause a stop.
			int state = controler == null ? 4 : controler.getINEState();
			if (state == 1 || state == 2) {
				stoppedByNetworkLoss = true;
				context.sendBroadcast(new Intent(ACTION_STOP_VPN));
			}
		} else if (stoppedByNetworkLoss) {
			stoppedByNetworkLoss = false;
			context.sendBroadcast(new Intent(ACTION_START_VPN));
		}
	}
}
