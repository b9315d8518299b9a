/*
 * Wraps the Google Sign-In API for one activity. signIn starts the sign-in screen for a result.
 * The activity must then pass the returned Intent to handleActivityResult, which reports whether
 * sign-in succeeded.
 */
package in.eltedor.ui.user;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import in.eltedor.common.util.LogUtil;

/**
 * Google 登录：登录结果在页面的 onActivityResult 中以请求码 101 返回
 */
public class LoginHelper {

    private static final String TAG = LoginHelper.class.getSimpleName();
    private static final int REQUEST_CODE_SIGN_IN = 101;

    private Activity activity;

    public LoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(activity);
        activity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    public void signOut() {
        Auth.GoogleSignInApi.signOut(activity);
    }

    /**
     * 解析登录结果，返回是否登录成功
     */
    public boolean handleActivityResult(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        boolean success = result != null && result.isSuccess();
        LogUtil.logError(TAG, "google sign in success:" + success);
        return success;
    }
}
