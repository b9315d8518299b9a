/*
 * Carries the title, text, link and two image addresses the server supplies for sharing to one
 * target. It has only getters, so instances come filled from parsed replies such as the info list
 * of ShareMsgData, and being Serializable lets them be put into Intents or Bundles.
 */
package in.eltedor.entity;

import java.io.Serializable;

/**
 * A share message for one share target ("Link", "Twitter", "Email"...).
 */
public class ShareMsgInfo implements Serializable {

    private String target;

    private String title;

    private String content;

    private String url;

    private String imgUrl;

    private String bigImgUrl;

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getBigImgUrl() {
        return bigImgUrl;
    }

    /**
     * Lists every field for logging; string concatenation prints a null field as the text null.
     */
    @Override
    public String toString() {
        return "ShareMsgInfo{" +
                "target='" + target + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", bigImgUrl='" + bigImgUrl + '\'' +
                '}';
    }
}
