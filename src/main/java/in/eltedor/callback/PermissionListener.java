package in.eltedor.callback;

import java.util.List;

/**
 * detail:权限申请响应监听
 */
public interface PermissionListener {
    /**
     * Callback if all permission granted.
     */
    void onGranted();

    /**
    * Callback if permission denied.
    * @param deniedPermissions The list of denied permissions.
    */
    void onDenied(List<String> deniedPermissions);
}
