package in.eltedor.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers for drawable resources.
 */
public class ImageUtil {
    // The target size is ignored; the bitmap is always cropped to 100x100
    public static Bitmap loadCroppedBitmap(Context ctx, int resId, int targetWidth,
                                           int targetHeight) {
        // The decoded resource must be at least 100 pixels in each dimension, or createBitmap
        // throws IllegalArgumentException.
        return Bitmap.createBitmap(BitmapFactory.decodeResource(ctx.getResources(), resId), 0, 0, 100, 100);
    }

}
