/*
 * Resets local VPN authorization by blanking the saved authority string and marking the user as
 * non-VIP through UserSession.
 */
package in.eltedor.common.util;

import android.content.Context;

/**
 * VPN 授权信息
 */
public class PrefUtil {

    /**
     * VIP 已过期且没有授权信息时，清除本地的VIP状态与VIP连接授权
     */
    public static void clearVpnAuthority(Context context) {
        VpnUtils.putStringPref(context, "vpn_authority_info", "");
        UserSession.getInstance().setVip(context, false);
    }
}
