/*
 * Loads each carousel image with Glide and passes image clicks on for a CarouselAdIn. The first
 * bitmap delivered with adjustHeight set resizes the carousel to that bitmap's aspect ratio at
 * screen width, and heightSet blocks later resizes. A click position is looked up in the
 * carousel's infos list and handed to the carousel's listener together with the carousel.
 */
package in.eltedor.ad.carousel;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import in.eltedor.common.util.LogUtil;
import in.eltedor.view.ImageCycleView.ImageCycleViewListener;

class CarouselImageListener implements ImageCycleViewListener {

    final CarouselAdIn carousel;
    /**
     * Shared by every displayImage call, so only the first qualifying bitmap sets the height.
     */
    boolean heightSet;

    CarouselImageListener(CarouselAdIn carousel) {
        this.carousel = carousel;
        this.heightSet = false;
    }

    @Override
    public void displayImage(String imgUrl, final ImageView imageView, final boolean adjustHeight) {
        try {
            Glide.with(carousel.getContext()).load(imgUrl).asBitmap().into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    showBitmap((Bitmap) resource, glideAnimation);
                }

                public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation){
                    // size the view to the first image's aspect ratio at screen width
                    if (adjustHeight && !heightSet) {
                        heightSet = true;
                        int height = bitmap.getHeight();
                        int width = bitmap.getWidth();
                        // Example: a 1000x500 bitmap on a 1080-pixel-wide screen gives
                        // 500*1080/1000 = 540 pixels.
                        int containerHeight = (int) ((double) (height * carousel.screenWidth) / width);
                        carousel.getLayoutParams().height = containerHeight;
                        LogUtil.e(CarouselAdIn.TAG,"\u63a7\u4ef6\u9ad8\u5ea6\uff1a" + containerHeight);
                    }
                    imageView.setImageBitmap(bitmap);
                }

            });
        } catch (Exception e) {
            //Exception catch, for loadImage failed.
        }
    }

    @Override
    public void onImageClick(int position, View imageView) {
        // Positions outside infos, or an empty infos list, produce no callback.
        if (carousel.infos.size() > 0 && position < carousel.infos.size()) {
            if (carousel.listener != null) {
                carousel.listener.onAdClicked(carousel, carousel.infos.get(position));
            }
        }
    }
}
