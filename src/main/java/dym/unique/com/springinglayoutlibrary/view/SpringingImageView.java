/*
 * An ImageView with the same touch and draw forwarding to registered effects, plus an optional
 * circular crop. In circular mode, onDraw paints the drawable into an offscreen layer sized to the
 * view. It then draws a cached oval mask over it with DST_IN, so only the pixels inside the oval
 * survive. Otherwise normal ImageView drawing is used.
 */
package dym.unique.com.springinglayoutlibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import dym.unique.com.springinglayoutlibrary.handler.HandlerController;
import dym.unique.com.springinglayoutlibrary.handler.SpringingHost;

public class SpringingImageView extends ImageView implements SpringingHost {
    private HandlerController handlers = null;
    private boolean circular = false;
    private Paint maskPaint = null;
    private Bitmap maskBitmap = null;

    public SpringingImageView(Context context) {
        super(context);
        initHandlers();
    }

    public SpringingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandlers();
    }

    private void initHandlers() {
        handlers = new HandlerController();
        maskPaint = new Paint();
        // DST_IN keeps existing pixels only where the mask is opaque, scaled by the mask's alpha,
        // and erases them where the mask is transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The mask is drawn at its own size at 0,0, so no bitmap filtering is requested.
        maskPaint.setFilterBitmap(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        for (int i = 0; i < handlers.size(); i++) {
            handlers.get(i).onTouch(event);
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circular) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                // In circular mode with no drawable, nothing is drawn, not even a background from
                // super.onDraw.
                return;
            }
            try {
                // The offscreen layer confines DST_IN to the image, so content already on the
                // canvas behind the view is not erased. restoreToCount then composites the layer
                // back.
                int saved = canvas.saveLayer(0, 0, getWidth(),
                        getHeight(), null, Canvas.ALL_SAVE_FLAG);

                // The drawable is stretched to the full view size, bypassing scale type and
                // padding, so a non-square view gives an ellipse rather than a circle.
                drawable.setBounds(0, 0, getWidth(), getHeight());
                drawable.draw(canvas);
                // The mask is built lazily on the first circular draw and reused while it is not
                // recycled.
                if (maskBitmap == null || maskBitmap.isRecycled()) {
                    maskBitmap = createMask(getWidth(), getHeight());
                }
                canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
                canvas.restoreToCount(saved);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            super.onDraw(canvas);
        }
    }

    /**
     * return a mask bitmap
     * @param width width of the bitamp
     * @param height height of the bitmap
     * @return mask bitmap
     */
    private Bitmap createMask(int width, int height) {
        // ARGB_8888 gives the alpha channel DST_IN needs. Pixels outside the oval stay fully
        // transparent and the oval is opaque, with anti-aliased edges at partial alpha.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        RectF oval = new RectF(0, 0, width, height);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawOval(oval, paint);
        return mask;
    }

    /**
     * Effects draw after the image, including over the circular crop.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < handlers.size(); i++) {
            handlers.get(i).draw(canvas);
        }
    }

    @Override
    public HandlerController getSpringingHandlerController() {
        return handlers;
    }

    /** set to create a circular effect by using PorterDuffXfermode */
    public SpringingImageView setCircular(boolean circular) {
        this.circular = circular;
        // Forces a redraw so the new mode shows at once. The method returns this for chaining.
        invalidate();
        return this;
    }
}
