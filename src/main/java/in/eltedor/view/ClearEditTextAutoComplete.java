/*
 * Gives an auto-complete input the same clear icon as ClearEditText. Focus and text changes toggle
 * the right compound drawable through setClearIconVisible, and a touch lifting over it clears the
 * text. There is no bottom-line option, and no styleable attributes are read.
 */
package in.eltedor.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.eltedor.R;

/**
 * 带提示下拉列表的输入框，右侧有清除按钮：有焦点且有内容时显示，点击清空内容。
 */
public class ClearEditTextAutoComplete extends AppCompatAutoCompleteTextView {

    private Drawable mClearDrawable;

    public ClearEditTextAutoComplete(Context context) {
        this(context, null);
    }

    public ClearEditTextAutoComplete(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public ClearEditTextAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A right drawable set in XML is reused as the clear icon, and the default icon is used
        // only when none is set.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, R.drawable.pic_delete);
        }
        // setCompoundDrawables draws with these bounds, so they must be set before the icon is
        // first shown.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A lift inside the band of the right icon clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // Example: width 300, total right padding 60 and right padding 10 make lifts at x
            // between 240 and 290 clear the text.
            boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onIcon) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus always hides the icon.
        setClearIconVisible(focused && getText() != null && getText().length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (isFocused()) {
            // Unfocused text changes leave the icon as it was.
            setClearIconVisible(text.length() > 0);
        }
    }

    private void setClearIconVisible(boolean visible) {
        // mClearDrawable is still null while the super constructor sets the first text.
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // Slots 0, 1 and 3 are passed back unchanged, so only the right drawable changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
