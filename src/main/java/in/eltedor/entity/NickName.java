/*
 * Holds three unrelated strings, QQ, SINA_WEIBO and PHONE, each null until set. There is no
 * toString override, so it prints as class name and hash.
 */
package in.eltedor.entity;

public class NickName {
    private String QQ;

    private String SINA_WEIBO;

    private String PHONE;

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public String getSINA_WEIBO() {
        return SINA_WEIBO;
    }

    public void setSINA_WEIBO(String SINA_WEIBO) {
        this.SINA_WEIBO = SINA_WEIBO;
    }

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }
}
