package in.eltedor.entity;

import java.util.List;

/**
 * An app-exchange (换量) ad from fields.appInfo: a name, a target url (or an appId for the
 * recommend-app page), its images and the chance, in percent, that it is picked.
 */
public class AppFlat {

    private String name;

    private String url;

    private List<String> imgUrls;

    private String appId;

    private int chance;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * This is a percent, so 30 means picked about 30 times in 100.
     */
    public int getChance() {
        return chance;
    }
}
