/*
 * Search box that centers its hint and left search icon while it is empty and unfocused, then
 * drops the icon and draws from the left once focused. Focus changes set isLeft and the compound
 * drawable, and onDraw reads isLeft to decide whether to shift the canvas. The key listener hides
 * the soft keyboard on Enter and reports it to an OnSearchClickListener. pressSearch, set by
 * onKey, keeps the focus handler from changing the icon right after Enter.
 */
package in.eltedor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;

public class SearchEditText extends AppCompatEditText implements View.OnFocusChangeListener,
        View.OnKeyListener {
    /**
     * True while focused with empty text; onDraw then skips the centering shift.
     */
    private boolean isLeft = false;
    private static final String TAG = SearchEditText.class.getSimpleName();
    //判定是否按下搜索
    private boolean pressSearch = false;

    private OnSearchClickListener listener;

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }


    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //初始化
    private void init() {
        // 获取焦点改变的事件
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtil.logError(TAG, "onDraw");
        if(!isLeft) {
            // Index 0 of getCompoundDrawables is the left drawable.
            Drawable drawableLeft = getCompoundDrawables()[0];
            translate(drawableLeft, canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * 左偏移
     */
    public void translate(Drawable drawableLeft, Canvas canvas) {
        Paint paint = this.getPaint();
        // A hint must be set, since getHint() is dereferenced directly.
        String hintString = this.getHint().toString();// 提示文字
        float textWidth = paint.measureText(hintString);
        //　drawablePadding
        int drawablePadding = this.getCompoundDrawablePadding();
        int drawableWidth = 0;
        if(drawableLeft != null) {
            drawableWidth = drawableLeft.getIntrinsicWidth();
        }
        float bodyWidth = textWidth + drawableWidth + drawablePadding;
        // For example, width 400, padding 20 on each side, hint 100, icon 24 and drawable padding
        // 8 give a body of 132 and a shift of (400 - 132 - 40) / 2 = 114.
        float translationX = (getWidth() - bodyWidth - getPaddingLeft() - getPaddingRight()) / 2;
        canvas.translate(translationX, 0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LogUtil.logWarn(TAG, "onFocusChange execute");
        // Acts only on an empty field not just submitted with Enter; with text present the icon
        // state is left unchanged.
        if(!pressSearch && TextUtils.isEmpty(this.getText().toString())) {
            isLeft = hasFocus;
            if(!hasFocus) {
                //无焦点
                this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pic_search_resource, 0, 0, 0);
            } else {
                setCompoundDrawables(null, null, null, null);
            }
        }
    }

    public interface OnSearchClickListener {
        void onSearchClick(View v);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //回车键
        pressSearch = (keyCode == KeyEvent.KEYCODE_ENTER);
        if(pressSearch && listener != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden on both the down and up events of Enter.
            if(imm.isActive()) {
                imm.hideSoftInputFromWindow(
                    v.getApplicationWindowToken(), 0);
            }
            // The listener fires once per press, on release.
            if(event.getAction() == KeyEvent.ACTION_UP) {
                listener.onSearchClick(v);
            }
        }

        // Returning false lets the EditText still handle the key normally.
        return false;
    }
}
