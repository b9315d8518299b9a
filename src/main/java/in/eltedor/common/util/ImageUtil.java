package in.eltedor.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers for drawable resources.
 */
public class ImageUtil {
    // The bitmap is cropped to the target size
    public static Bitmap loadCroppedBitmap(Context ctx, int resId, int targetWidth,
                                           int targetHeight) {
        // The crop is limited to the dimensions of the decoded resource.
        Bitmap source = BitmapFactory.decodeResource(ctx.getResources(), resId);
        return Bitmap.createBitmap(source, 0, 0, Math.min(targetWidth, source.getWidth()),
                Math.min(targetHeight, source.getHeight()));
    }

}
