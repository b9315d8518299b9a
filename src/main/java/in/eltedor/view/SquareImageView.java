/*
 * An AppCompatImageView whose measurement is the superclass result re-applied unchanged through
 * setMeasuredDimension, with the measured width and height logged before and after that call.
 */
package in.eltedor.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import in.eltedor.common.util.LogUtil;

public class SquareImageView extends AppCompatImageView {

    private static final String TAG = SquareImageView.class.getSimpleName();

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtil.logError(TAG, "w:" + getMeasuredWidth() + ",h:" + getMeasuredHeight());
        // Passing the measured values back keeps the size the superclass chose; width and height
        // are not tied to each other here.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        LogUtil.logError(TAG, "af w:" + getMeasuredWidth() + ",h:" + getMeasuredHeight());
    }

}
