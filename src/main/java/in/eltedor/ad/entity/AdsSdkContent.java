/*
 * Holds one ad entry as it arrives from the ad data: an identifier, display texts, a click target,
 * image addresses, and two integers that control the close button and how often the entry is
 * picked. Only getters are exposed, so values are filled in by deserialization rather than by
 * setters.
 */
package in.eltedor.ad.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一条广告内容。Serializable, because InterstitialInActivity receives it through an Intent extra.
 */
public class AdsSdkContent implements Serializable {

    /**
     * Set explicitly so the serialized form does not depend on a value computed from the class
     * shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 广告编号，关闭或看过后记入该广告位的已读列表。
     */
    private String code;
    private String name;
    private String desc;
    /**
     * 点击跳转地址：speedin:// 应用内页面或 http(s) 网页。
     */
    private String url;
    private List<String> imgUrls;
    /**
     * 1 表示显示关闭按钮。
     */
    private int allowClose;
    /**
     * 被选中的概率（百分比）。
     */
    private int chance;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public int getAllowClose() {
        return allowClose;
    }

    public int getChance() {
        return chance;
    }

    @Override
    public String toString() {
        return "AdsSdkContent{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", imgUrls=" + imgUrls +
                ", allowClose=" + allowClose +
                ", chance=" + chance +
                '}';
    }

}
