/*
 * Stands in for the app's backend server (the real one cannot be had): the account jobs of the Me
 * page and the login page, registered by ApiHandlers.register(). Every reply is computed from
 * State (users, their passwords, emails, bound accounts, tokens and reset codes).
 *
 * URL types served (params the app sends -> what the reply carries):
 *   ForgetPassword        openId(email) -> a registered email gets a new 4-digit verify code, kept
 *                         in the user's state for 30 minutes (the stand-in sends no mail; tests
 *                         read it through GET /__test/resetCode); -1 for an unknown email
 *   ForgetUpdatePassword  openId, verificationCode, newPassword -> with the code issued last and
 *                         still valid, sets the new password, drops the code and logs the user
 *                         out everywhere (all tokens revoked); -1 for an unknown email, a wrong
 *                         or expired code, or a password shorter than 6
 *   ChangePassword        userId, token, password, newPassword -> checks the old password and
 *                         stores the new one; -1 for a wrong old password or a short new one
 *   ChangeEmail           userId, token, password, newAccount -> checks the password and makes
 *                         newAccount the user's email (and login); -1 for a wrong password, an
 *                         invalid email or one another user has
 *   BindEmail             userId, token, openId (the current, generated email), password (its
 *                         password), newAccount, newPassword -> replaces the generated email and
 *                         its password with the user's own; -1 when the current credentials do
 *                         not match, the email is invalid or taken, or the password is short
 *   UnBindPlat            userId, token, openId, loginType -> removes that bound third-party
 *                         account; -1 when it is not bound, or when it is the only way into an
 *                         account whose email is a generated one
 * All that take userId + token answer -5 for a token the server does not know.
 */
package in.eltedor.stubserver;

import in.eltedor.common.util.ServicePath.UrlTypeEnum;

import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Pattern;

final class AccountHandlers {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final long RESET_CODE_VALID = 30 * 60_000L;
    /** The form of the email LoginActivity signs up for a third-party login (VpnUtils.isTempAccountEmail). */
    private static final String GENERATED_PREFIX = "user-";
    private static final String GENERATED_SUFFIX = "-tmp@vpn.example";

    private final State state;
    private final ApiHandlers api;
    private final SecureRandom random = new SecureRandom();

    AccountHandlers(State state, ApiHandlers api) {
        this.state = state;
        this.api = api;
    }

    void register(Map<UrlTypeEnum, ApiHandlers.Handler> handlers) {
        handlers.put(UrlTypeEnum.ForgetPassword, this::forgetPassword);
        handlers.put(UrlTypeEnum.ForgetUpdatePassword, this::forgetUpdatePassword);
        handlers.put(UrlTypeEnum.ChangePassword, this::changePassword);
        handlers.put(UrlTypeEnum.ChangeEmail, this::changeEmail);
        handlers.put(UrlTypeEnum.BindEmail, this::bindEmail);
        handlers.put(UrlTypeEnum.UnBindPlat, this::unbindPlat);
    }

    private Reply forgetPassword(Req r) {
        State.User u = state.findByEmail(r.str("openId").trim());
        if (u == null) {
            return Reply.of(Reply.FAILED, r.text("该邮箱未注册", "No account with this email"));
        }
        u.resetCode = String.format("%04d", random.nextInt(10_000));
        u.resetCodeExpire = state.now() + RESET_CODE_VALID;
        return Reply.ok().msg(r.text("验证码已发送到邮箱", "The verify code has been sent to your email"));
    }

    private Reply forgetUpdatePassword(Req r) {
        State.User u = state.findByEmail(r.str("openId").trim());
        if (u == null) {
            return Reply.of(Reply.FAILED, r.text("该邮箱未注册", "No account with this email"));
        }
        if (u.resetCode == null || u.resetCodeExpire <= state.now()
                || !u.resetCode.equals(r.str("verificationCode").trim())) {
            return Reply.of(Reply.FAILED, r.text("验证码错误或已过期", "The verify code is wrong or has expired"));
        }
        String password = r.str("newPassword");
        if (password.length() < 6) {
            return Reply.of(Reply.FAILED, r.text("密码至少6位", "The password needs at least 6 characters"));
        }
        u.password = password;
        u.resetCode = null;
        u.tokens.clear();
        return Reply.ok().msg(r.text("密码已重置", "Your password has been reset"));
    }

    private Reply changePassword(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        if (!u.password.equals(r.str("password"))) {
            return Reply.of(Reply.FAILED, r.text("原密码错误", "The old password is wrong"));
        }
        String password = r.str("newPassword");
        if (password.length() < 6) {
            return Reply.of(Reply.FAILED, r.text("密码至少6位", "The password needs at least 6 characters"));
        }
        u.password = password;
        return Reply.ok().msg(r.text("密码已修改", "Your password has been changed"));
    }

    private Reply changeEmail(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        if (!u.password.equals(r.str("password"))) {
            return Reply.of(Reply.FAILED, r.text("密码错误", "Wrong password"));
        }
        Reply bad = checkNewEmail(r, u);
        if (bad != null) {
            return bad;
        }
        u.email = r.str("newAccount").trim();
        return Reply.ok().msg(r.text("邮箱已修改", "Your email has been changed"));
    }

    private Reply bindEmail(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        if (!u.email.equalsIgnoreCase(r.str("openId").trim()) || !u.password.equals(r.str("password"))) {
            return Reply.of(Reply.FAILED, r.text("账号验证失败", "The account could not be verified"));
        }
        Reply bad = checkNewEmail(r, u);
        if (bad != null) {
            return bad;
        }
        String password = r.str("newPassword");
        if (password.length() < 6) {
            return Reply.of(Reply.FAILED, r.text("密码至少6位", "The password needs at least 6 characters"));
        }
        u.email = r.str("newAccount").trim();
        u.password = password;
        return Reply.ok().msg(r.text("绑定成功", "Bound"));
    }

    private Reply checkNewEmail(Req r, State.User u) {
        String email = r.str("newAccount").trim();
        if (!EMAIL.matcher(email).matches()) {
            return Reply.of(Reply.FAILED, r.text("请输入有效的邮箱", "Please enter a valid email"));
        }
        State.User other = state.findByEmail(email);
        if (other != null && other != u) {
            return Reply.of(Reply.FAILED, r.text("该邮箱已注册", "This email is already registered"));
        }
        return null;
    }

    private Reply unbindPlat(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        int loginType = r.integer("loginType", 0);
        String[] bound = u.bound.get(loginType);
        if (bound == null || !bound[0].equals(r.str("openId"))) {
            return Reply.of(Reply.FAILED, r.text("未绑定该账号", "This account is not bound"));
        }
        if (u.bound.size() == 1 && u.email.startsWith(GENERATED_PREFIX) && u.email.endsWith(GENERATED_SUFFIX)) {
            return Reply.of(Reply.FAILED, r.text("请先绑定邮箱再解绑", "Bind an email before you unbind this account"));
        }
        u.bound.remove(loginType);
        return Reply.ok().msg(r.text("解绑成功", "Unbound"));
    }
}
