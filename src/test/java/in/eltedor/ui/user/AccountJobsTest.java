/*
 * Drives the account screens through their real UI (login, register, forgot and change password,
 * change and bind e-mail, unbinding, the Me page) against the server that StubServerProcess points
 * the app at. Each test starts activities with Robolectric, types into fields and clicks buttons.
 * It then waits with idleUntil for the app's background requests to settle and checks toasts,
 * started intents, UserSession state and the server's own view of the data. That server view comes
 * from direct ServiceApi calls or from its __test hooks. @Before points the app at the server and
 * @After clears the login, so no session carries from one test to the next.
 */
package in.eltedor.ui.user;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.eltedor.R;
import in.eltedor.StubServerProcess;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.RewardDialogActivity;
import in.eltedor.ui.main.MainActivity;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AccountItemView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account jobs of the Me page and the login page, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Set fresh before every test; all helpers read prefs, sessions and started intents through
     * it.
     */
    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        // Each test gets its own Robolectric application, so the server address must be set again
        // before any activity starts.
        app = RuntimeEnvironment.getApplication();
        StubServerProcess.pointAppAt(app);
    }

    @After
    public void leaveNoSession() {
        // Clears the stored login so a session made by one test cannot make a later test start
        // logged in.
        LoginUtil.clearLoginInfo(app);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * start-up requests are queued when this returns.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app started (from any context) that is of the given class. */
    private Intent awaitStarted(Class<?> cls) throws Exception {
        // A one-slot array because the lambda may only capture effectively final locals but must
        // hand the match back out.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Pops started intents until one matches; intents of other classes popped on the way
            // are dropped, so a later call cannot find them.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            // Returning false makes idleUntil keep running the loopers and ask again, so starts
            // made after a network reply are still caught.
            return found[0] != null;
        });
        return found[0];
    }

    private void toastIs(String text) throws Exception {
        // Only the latest toast is compared, so a wait for text that a later toast has already
        // replaced would never end.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private LoginActivity loginPage() {
        return start(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    /** Logs in on the login page, as a user does. */
    private void logIn(String email, String password) throws Exception {
        LoginActivity login = loginPage();
        type(login, R.id.id_et_login_email, email);
        type(login, R.id.id_et_login_pwd, password);
        login.findViewById(R.id.id_btn_login_submit).performClick();
        // The login page finishes itself once the server accepts the login; only then is the
        // session checked.
        idleUntil(login::isFinishing);
        assertTrue(UserSession.getInstance().isLoggedIn(app));
    }

    private ServiceData serverLogin(String email, String password) {
        // Goes straight to the login endpoint, bypassing the UI and leaving the app's stored
        // session untouched; tests use the returned status to ask whether the server accepts a
        // password.
        return new ServiceApi().fetchServiceData(app, UrlTypeEnum.UserLogin,
                LoginUtil.buildLoginParams(app, email, password, "4"));
    }

    private static JsonObject testHook(String path) throws Exception {
        // A plain GET to a test hook path on the server's base URL; the body must be a JSON object
        // or the parse fails.
        try (InputStream in = new URL(StubServerProcess.baseUrl() + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String resetCode(String email) throws Exception {
        return testHook("__test/resetCode?email=" + URLEncoder.encode(email, "UTF-8")).get("code").getAsString();
    }

    /** Me (logged in) -> the profile -> the account page. */
    private AccountActivity accountPage() throws Exception {
        MineAty mine = start(MineAty.class, new Intent(app, MineAty.class));
        mine.findViewById(R.id.user_profile_iv).performClick();
        // The profile click starts AccountActivity; its recorded intent is used to build that
        // activity here, since Robolectric does not launch it.
        AccountActivity account = start(AccountActivity.class, shadowOf(mine).getNextStartedActivity());
        // The e-mail row gets its bound data from a server reply, so its click is not meaningful
        // until getBound() is non-null.
        idleUntil(() -> ((AccountItemView) account.findViewById(R.id.id_ac_item_e_mail)).getBound() != null);
        return account;
    }

    /** Me -> account -> e-mail row -> the e-mail page (an account with its own e-mail). */
    private EmailAty emailPage() throws Exception {
        AccountActivity account = accountPage();
        account.findViewById(R.id.id_ac_item_e_mail).performClick();
        // The row click only records the intent for the e-mail page; the page is built from that
        // intent.
        return start(EmailAty.class, shadowOf(account).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheMailedCode() throws Exception {
        // The forgot-password link on the login page records the intent that opens the
        // forgot-password screen.
        LoginActivity login = loginPage();
        login.findViewById(R.id.login_forget).performClick();
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity());

        type(forget, R.id.forget_mail_edt, "nobody@example.com");
        forget.findViewById(R.id.id_btn_forget_pwd).performClick();
        // An unknown address must stop at this toast and must not move on to the code screen.
        toastIs("No account with this email");

        type(forget, R.id.forget_mail_edt, "forgot@example.com");
        forget.findViewById(R.id.id_btn_forget_pwd).performClick();
        // The code screen is opened only after the server accepts the address, so it is awaited
        // instead of read at once.
        Intent next = awaitStarted(InputVerifyCodeActivity.class);
        InputVerifyCodeActivity verify = start(InputVerifyCodeActivity.class, next);
        assertEquals("forgot@example.com", ((TextView) verify.findViewById(R.id.id_tv_email_name)).getText().toString());

        String code = resetCode("forgot@example.com");
        // Chooses a code sure to differ from the real one: if the mailed code is "0000" it types
        // "1111", otherwise "0000".
        type(verify, R.id.id_et_verify_code, code.equals("0000") ? "1111" : "0000");
        type(verify, R.id.id_et_new_pwd_a, "forgot-new-1");
        type(verify, R.id.id_et_new_pwd_b, "forgot-new-1");
        verify.findViewById(R.id.id_btn_submit_code).performClick();
        toastIs("The verify code is wrong or has expired");

        type(verify, R.id.id_et_verify_code, code);
        verify.findViewById(R.id.id_btn_submit_code).performClick();
        toastIs(app.getString(R.string.user_set_new_pwd_set_success));
        // After a successful reset the app goes back to the login page.
        assertNotNull(awaitStarted(LoginActivity.class));

        // The old password must now be refused; status 0 is what the server answers for a failed
        // login here.
        assertEquals(0, serverLogin("forgot@example.com", "forgot123456").getStatus());
        // The UI login with the new password must succeed, which also checks the session it
        // leaves.
        logIn("forgot@example.com", "forgot-new-1");
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNextLoginUsesTheNewOne() throws Exception {
        logIn("changepw@example.com", "changepw123");
        EmailAty email = emailPage();
        assertEquals("changepw@example.com", ((TextView) email.findViewById(R.id.account_user_mail)).getText().toString());
        email.findViewById(R.id.account_modify_password).performClick();
        ChangePasswordActivity change = start(ChangePasswordActivity.class, shadowOf(email).getNextStartedActivity());

        type(change, R.id.change_old_pass_edt, "not-my-password");
        type(change, R.id.change_new_pass_edt, "changepw-new");
        type(change, R.id.change_new_pass2_edt, "changepw-new");
        change.findViewById(R.id.change_pass_btn).performClick();
        // With a wrong old password the change is refused and this error toast is shown.
        toastIs(app.getString(R.string.account_change_mail_pass_error));

        type(change, R.id.change_old_pass_edt, "changepw123");
        change.findViewById(R.id.change_pass_btn).performClick();
        toastIs(app.getString(R.string.user_set_new_pwd_set_success));
        // The screen closes itself only on success.
        assertTrue(change.isFinishing());
        // The stored session password is updated so later requests made with it still pass.
        assertEquals("changepw-new", UserSession.getInstance().getPassword(app));

        LoginUtil.clearLoginInfo(app);
        // With the session cleared, the old password must fail at the server too.
        assertEquals(0, serverLogin("changepw@example.com", "changepw123").getStatus());
        logIn("changepw@example.com", "changepw-new");

        // changed on another device meanwhile: the server finds the old password this app holds wrong
        Map<String, Object> elsewhere = new HashMap<>();
        // A second server login stands for another device, so its userId and token are used for a
        // change the app does not see.
        ServiceData other = serverLogin("changepw@example.com", "changepw-new");
        elsewhere.put("userId", other.getFields().getUserId());
        elsewhere.put("token", other.getFields().getToken());
        elsewhere.put("password", "changepw-new");
        elsewhere.put("newPassword", "changepw-other");
        // Status 1 means the server took the change, so the password this app still holds is no
        // longer the current one.
        assertEquals(1, new ServiceApi().fetchServiceData(app, UrlTypeEnum.ChangePassword, elsewhere).getStatus());
        ChangePasswordActivity again = start(ChangePasswordActivity.class, new Intent(app, ChangePasswordActivity.class));
        type(again, R.id.change_old_pass_edt, "changepw-new");
        type(again, R.id.change_new_pass_edt, "changepw-mine");
        type(again, R.id.change_new_pass2_edt, "changepw-mine");
        again.findViewById(R.id.change_pass_btn).performClick();
        // The server's error text reaches the user, and the screen stays open so the user can try
        // again.
        toastIs("The old password is wrong");
        assertFalse(again.isFinishing());
    }

    @Test
    public void changeEmailMakesTheNewOneTheLogin() throws Exception {
        logIn("changemail@example.com", "changemail123");
        EmailAty email = emailPage();
        email.findViewById(R.id.account_mail_rl).performClick();
        ChangeMailActivity change = start(ChangeMailActivity.class, shadowOf(email).getNextStartedActivity());

        type(change, R.id.change_mail_account1, "user@example.com");
        type(change, R.id.change_mail_account2, "user@example.com");
        type(change, R.id.change_mail_pass_et, "changemail123");
        change.findViewById(R.id.change_mail_ok_btn).performClick();
        // An address already in use is refused before anything changes.
        toastIs("This email is already registered");

        type(change, R.id.change_mail_account1, "changed-mail@example.com");
        type(change, R.id.change_mail_account2, "changed-mail@example.com");
        change.findViewById(R.id.change_mail_ok_btn).performClick();
        toastIs(app.getString(R.string.change_mail_success));
        // On success the screen closes itself, and the session's user name becomes the new
        // address.
        assertTrue(change.isFinishing());
        assertEquals("changed-mail@example.com", UserSession.getInstance().getUserName(app));
        // The server hook confirms the account itself now carries the new address, not only the
        // app's copy.
        assertEquals("changed-mail@example.com", testHook("__test/user?email=changed-mail%40example.com").get("email").getAsString());
    }

    @Test
    public void aThirdPartyAccountBindsItsOwnEmail() throws Exception {
        // Turns on the third-party login rows of the account page; without it the QQ row is not
        // shown.
        VpnUtils.putBooleanPref(app, "module_third_login", true);
        logIn("user-qq-standin-170012026-01-05-tmp@vpn.example", "111111");
        AccountActivity account = accountPage();
        AccountItemView qq = account.findViewById(R.id.id_ac_item_qq);
        assertTrue(qq.isBound());
        // The e-mail row shows the unbound label, so the QQ account is the only login this user
        // has.
        assertEquals(app.getString(R.string.ac_unbound),
                ((TextView) account.findViewById(R.id.id_ac_item_e_mail).findViewById(R.id.id_ac_item_right_info)).getText().toString());

        // the QQ account is the only way in: the page will not unbind it, it offers the e-mail binding
        qq.performClick();
        // The QQ row click shows a dialog, not an unbind request.
        Dialog refuse = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ac_cannot_unbind),
                ((TextView) refuse.findViewById(R.id.id_common_dlg_title)).getText().toString());
        // Confirming that dialog starts the e-mail binding screen for a result.
        refuse.findViewById(R.id.id_common_dlg_confirm).performClick();

        Intent bindIntent = shadowOf(account).getNextStartedActivityForResult().intent;
        BindEmailAty bind = start(BindEmailAty.class, bindIntent);
        type(bind, R.id.id_tv_binding_email, "qq-own@example.com");
        type(bind, R.id.id_tv_email_pwd, "qq-own-123");
        bind.findViewById(R.id.id_btn_binding).performClick();
        idleUntil(bind::isFinishing);
        // The binding screen finishes with RESULT_OK once the server accepts the new address and
        // password.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

        JsonObject user = testHook("__test/user?email=qq-own%40example.com");
        // The new address must belong to the same user as the QQ login, not to a new account.
        assertEquals(17001, user.get("userId").getAsLong());
        LoginUtil.clearLoginInfo(app);
        // The bound address and its password now work as a login of their own.
        assertEquals(1, serverLogin("qq-own@example.com", "qq-own-123").getStatus());
    }

    @Test
    public void unbindRemovesTheBoundAccount() throws Exception {
        VpnUtils.putBooleanPref(app, "module_third_login", true);
        logIn("bound@example.com", "bound123456");
        AccountActivity account = accountPage();
        AccountItemView weChat = account.findViewById(R.id.id_ac_item_we_chat);
        // The bound state comes from a server reply, so the WeChat row is awaited before clicking
        // it.
        idleUntil(weChat::isBound);

        weChat.performClick();
        // The confirm button of the unbind dialog sends the unbind request.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        idleUntil(() -> !weChat.isBound());
        // Only the clicked binding goes; the QQ binding stays.
        assertTrue(((AccountItemView) account.findViewById(R.id.id_ac_item_qq)).isBound());

        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.getInstance().getUserId(app));
        params.put("token", UserSession.getInstance().getToken(app));
        // Asks the server itself for the bound list with the session's credentials, so the check
        // does not rest on what the page shows.
        ServiceData bound = new ServiceApi().fetchServiceData(app, UrlTypeEnum.BoundList, params);
        assertEquals(2, bound.getFields().getBound().size());
    }

    @Test
    public void aNewUserGetsTheRewardDialogAfterRegistering() throws Exception {
        // the platform delivers an implicit broadcast to a receiver declared only in the manifest
        // to apps that target below O; Robolectric does not model that rule
        assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);

        // PARAM_AIM_TAB opens the login page straight on its register tab.
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class)
                .putExtra(LoginActivity.PARAM_AIM_TAB, LoginActivity.TAB_REGISTER));
        type(login, R.id.id_et_register_email, "newcomer@example.com");
        type(login, R.id.id_et_register_pwd, "newcomer123");
        login.findViewById(R.id.id_btn_register_submit).performClick();

        // The reward screen is started from the app after registering, so the wait covers the
        // server reply and the broadcast that follow.
        Intent reward = awaitStarted(RewardDialogActivity.class);
        // The login page finishes itself and the new user is already logged in.
        assertTrue(login.isFinishing());
        assertTrue(UserSession.getInstance().isLoggedIn(app));
        RewardDialogActivity dialogActivity = start(RewardDialogActivity.class, reward);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's coupon list has two items, as the server sends them for this new user.
        assertEquals(2, ((android.support.v7.widget.RecyclerView) dialog.findViewById(R.id.id_recycler_reward_coupon))
                .getAdapter().getItemCount());
        // The dialog activity stays open while its dialog is showing.
        assertFalse(dialogActivity.isFinishing());

        // the reward is told once: the next login is a plain one
        assertEquals(1, serverLogin("newcomer@example.com", "newcomer123").getStatus());
    }

    @Test
    public void loginStatusesFromTheServersState() throws Exception {
        LoginActivity login = loginPage();
        type(login, R.id.id_et_login_email, "nobody@example.com");
        type(login, R.id.id_et_login_pwd, "whatever1");
        login.findViewById(R.id.id_btn_login_submit).performClick();
        // The server's answer for an unknown address is shown as a toast.
        toastIs("No account with this email");
        type(login, R.id.id_et_login_email, "reset-elsewhere@example.com");
        login.findViewById(R.id.id_btn_login_submit).performClick();
        // A known address with a wrong password gives a different toast and leaves the user logged
        // out.
        toastIs("Wrong password");
        assertFalse(UserSession.getInstance().isLoggedIn(app));

        // logged in here, the password is then reset elsewhere: the server drops the session
        logIn("reset-elsewhere@example.com", "elsewhere123");
        // The forgot-password request is sent through ServiceApi, not this app's UI, so the
        // session stored on this device stays in place.
        Map<String, Object> params = new HashMap<>();
        params.put("openId", "reset-elsewhere@example.com");
        assertEquals(1, new ServiceApi().fetchServiceData(app, UrlTypeEnum.ForgetPassword, params).getStatus());
        // The code comes from the server's test hook, as if it had been read from the mail.
        params.put("verificationCode", resetCode("reset-elsewhere@example.com"));
        params.put("newPassword", "elsewhere-new");
        assertEquals(1, new ServiceApi().fetchServiceData(app, UrlTypeEnum.ForgetUpdatePassword, params).getStatus());

        // Opening Me makes a request with the old session, which the server now rejects; the page
        // answers with a dialog.
        MineAty mine = start(MineAty.class, new Intent(app, MineAty.class));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        // The toast carries the server's message text unchanged.
        toastIs("密码错误");
        // After the dialog is confirmed the app clears the session and sends the user to the login
        // page.
        assertNotNull(awaitStarted(LoginActivity.class));
        assertFalse(UserSession.getInstance().isLoggedIn(app));
        // Finishes the Me page so it does not stay open past this test.
        mine.finish();
    }

    @Test
    public void customerServiceRowCopiesTheServersQqNumber() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // The customer-service flag is set from server config that MainActivity fetches, so the Me
        // page is opened only after it is stored.
        idleUntil(() -> VpnUtils.getBooleanPref(app, "module_customer_service", false));
        main.findViewById(R.id.id_nav_item_me).performClick();
        // The Me tab click records the intent that opens the Me page.
        MineAty mine = start(MineAty.class, shadowOf(main).getNextStartedActivity());
        View row = mine.findViewById(R.id.id_sv_service);
        assertEquals(View.VISIBLE, row.getVisibility());
        // The QQ number also comes from the server and is stored in a pref, which the row click
        // reads.
        idleUntil(() -> !VpnUtils.getStringPref(app, "qq_custom_qq", "").isEmpty());

        row.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds exactly the number the server sent.
        assertEquals("100200301", clipboard.getText().toString());
        toastIs(app.getString(R.string.customer_qq_copied_to_search));
    }

    @Test
    public void theLoginPageShowsTheServersWelcomeImage() throws Exception {
        LoginActivity login = loginPage();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the page loads it 100 ms after it shows
        // The pref holds the time of the last background-image update and stays 0 until the image
        // has loaded.
        idleUntil(() -> VpnUtils.getLongPref(app, "KEY_LOGIN_TOP_BG_UPDATE", 0L) > 0);
        assertNotNull(login.findViewById(R.id.id_iv_welcome_guide).getBackground());
    }
}
