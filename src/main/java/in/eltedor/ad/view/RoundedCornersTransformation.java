/*
 * Glide transformation that repaints a bitmap so that only a rounded rectangle, inset by margin,
 * stays visible. The source becomes a clamped BitmapShader, and a Path with per-corner radii is
 * filled onto a bitmap borrowed from Glide's pool. getId supplies the cache key that tells each
 * radius, margin and corner combination apart.
 */
package in.eltedor.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 图片变换：把图片的指定角裁成圆角，角外透明。
 * radius 为圆角半径（px），margin 为图片四边向内缩进的距离（px）。
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source size and ignores outWidth and outHeight. A new ARGB_8888
        // bitmap is created when the pool has none to lend, and that format keeps the cut-off
        // corners transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // 顺序：左上、右上、右下、左下，每个角 x、y 两个半径
        float r = radius;
        float[] radii;
        // Only TOP_RIGHT rounds a single corner; TOP and any other value round both top corners.
        // For example, radius 8 gives {8,8,8,8,0,0,0,0}.
        switch (cornerType) {
            case TOP_RIGHT:
                radii = new float[]{0, 0, r, r, 0, 0, 0, 0};
                break;
            case TOP:
            default:
                radii = new float[]{r, r, r, r, 0, 0, 0, 0};
                break;
        }
        Path path = new Path();
        // With margin 4 on a 100x60 bitmap the filled rect is (4,4)-(96,56), which leaves a 4px
        // transparent frame around the image.
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin), radii, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public String getId() {
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin
                + ", cornerType=" + cornerType.name() + ")";
    }

    public enum CornerType {
        TOP, TOP_RIGHT
    }
}
