/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it is focused
 * and non-empty. A touch that lifts over that slot clears the text. Focus changes and text changes
 * both call setClearIconVisible, which swaps the right drawable and keeps the other three. A right
 * drawable given in XML becomes the clear icon, so it starts hidden like the default one. An
 * optional styleable flag makes onDraw draw a line along the bottom edge.
 */
package in.eltedor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.eltedor.R;

/**
 * 类描述：
 * <p>右侧带有清除按钮的输入框：有焦点且有内容时显示清除图标，点击图标清空内容</p>
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable mClearDrawable;
    private boolean mHasBottomLine;
    private Paint mLinePaint;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ClearEditText, defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            // 0: 底部横线
            if (index == 0) {
                mHasBottomLine = typedArray.getBoolean(index, false);
            }
        }
        typedArray.recycle();

        // 没有设置 DrawableRight 时使用默认的清除图标
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, R.drawable.pic_delete);
        }
        // setCompoundDrawables uses the drawable's own bounds, so without this the icon would have
        // empty bounds and not show.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // Hidden at first, because a new view has no focus.
        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A lift inside the band of the right icon clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The band runs from the icon's left edge to the inner side of the right padding.
            // Example: width 300, total right padding 60 and right padding 10 give x between 240
            // and 290.
            boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onIcon) {
                setText("");
            }
        }
        // The event still goes to super, so normal cursor and focus handling run as well.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus always hides the icon, whatever the text.
        setClearIconVisible(focused && getText() != null && getText().length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Text set while unfocused, such as from code, leaves the icon unchanged.
        if (isFocused()) {
            setClearIconVisible(text.length() > 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHasBottomLine) {
            // Built once, on the first draw that needs the line.
            if (mLinePaint == null) {
                mLinePaint = new Paint();
                mLinePaint.setStyle(Paint.Style.STROKE);
                mLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.split_line));
            }
            // 下划线，随内容横向滚动
            int left = getScrollX();
            // height - 1 keeps the line on the last pixel row inside the view.
            canvas.drawLine(left, getHeight() - 1, left + getWidth() - 1, getHeight() - 1, mLinePaint);
        }
    }

    private void setClearIconVisible(boolean visible) {
        // mClearDrawable is still null while the super constructor sets the first text.
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    /**
     * 内边距，四个参数都是尺寸资源 id（R.dimen.*）
     */
    public void setMyPadding(int leftRes, int topRes, int rightRes, int bottomRes) {
        // Each id is resolved to whole pixels with getDimensionPixelSize before setPadding.
        setPadding(getResources().getDimensionPixelSize(leftRes),
                getResources().getDimensionPixelSize(topRes),
                getResources().getDimensionPixelSize(rightRes),
                getResources().getDimensionPixelSize(bottomRes));
    }
}
