/*
 * Pairs a boolean enforce flag, false unless set, with a url string, and both pass through plain
 * accessors.
 */
package in.eltedor.entity;

public class UpdateVerFieValue {
    /*
     * 是否强制更新
     */
    private boolean enforce;
    private String url;

    public boolean isEnforce() {
        return enforce;
    }

    public void setEnforce(boolean enforce) {
        this.enforce = enforce;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
