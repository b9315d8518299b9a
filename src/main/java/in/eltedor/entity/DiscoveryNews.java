/*
 * Holds one news item of the discovery list as fields with getters. uniquekey and ads are the only
 * fields that can be set after creation, and ads has no getter in this class, so here it can only
 * be written.
 */
package in.eltedor.entity;

/**
 * A news item of the discovery page. ads marks an ad slot the client inserts into the list.
 */
public class DiscoveryNews {

    private String uniquekey;

    private String title;

    private String date;

    private String author_name;

    private String url;

    /**
     * The three thumbnail fields s, s02 and s03 each hold one image url; any of them stays null
     * when it is never filled.
     */
    private String thumbnail_pic_s;

    private String thumbnail_pic_s02;

    private String thumbnail_pic_s03;

    private boolean ads;

    public String getUniquekey() {
        return uniquekey;
    }

    public void setUniquekey(String uniquekey) {
        this.uniquekey = uniquekey;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail_pic_s() {
        return thumbnail_pic_s;
    }

    public String getThumbnail_pic_s02() {
        return thumbnail_pic_s02;
    }

    public String getThumbnail_pic_s03() {
        return thumbnail_pic_s03;
    }

    public void setAds(boolean ads) {
        this.ads = ads;
    }
}
