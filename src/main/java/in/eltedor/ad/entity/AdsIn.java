package in.eltedor.ad.entity;

import java.util.List;

/**
 * 一个广告位的广告数据：展示类型、配置的宽高（dp，0 表示未配置）和广告内容列表。
 */
public class AdsIn {

    /**
     * 展示类型，例如 1 图片轮播，4 插屏，5 单行。
     */
    private int type;
    private int width;
    private int height;
    /**
     * May be null when the ad unit has no content.
     */
    private List<AdsSdkContent> info;

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the stored list itself, not a copy; it may be null, so check before iterating.
     */
    public List<AdsSdkContent> getInfo() {
        return info;
    }

    @Override
    public String toString() {
        // info prints each element through AdsSdkContent.toString.
        return "AdsIn{" +
                "type=" + type +
                ", width=" + width +
                ", height=" + height +
                ", info=" + info +
                '}';
    }

}
