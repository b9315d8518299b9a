/*
 * Stand-in for com.umeng.socialize.media.UMImage of the Umeng share SDK, which is not served.
 * Written from the app's calls: an image to share, given by its URL, with an optional thumbnail.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String imageUrl;
    private UMImage thumb;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return "UMImage{" + imageUrl + (thumb == null ? "" : ", thumb=" + thumb.imageUrl) + "}";
    }
}
