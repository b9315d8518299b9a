package in.eltedor.entity;

/**
 * An account bound to the user: its login type (2 QQ, 4 e-mail, 5 WeChat, 6 Google, 7 ...), the
 * account name and the nickname on that platform.
 */
public class Bound {

    /**
     * Holds the login type code as a plain int; nothing here limits it to the codes listed above.
     */
    private int loginType;

    private String account;

    private String nickname;

    public int getLoginType() {
        return loginType;
    }

    public String getAccount() {
        return account;
    }

    public String getNickname() {
        return nickname;
    }
}
