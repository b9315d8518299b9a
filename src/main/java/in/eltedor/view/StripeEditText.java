/*
 * Text input that shows a clear button on the right while focused and non-empty, swaps in an error
 * icon and error background through setErrState, and can draw a bottom rule. Focus and text
 * listeners registered on itself keep the right-hand drawable in step with its state. onTouchEvent
 * maps a tap on that drawable either to clearing the text or to the OnClickErrListener, depending
 * on focus and mType. Attributes are read before init, and a right drawable from the layout, if
 * any, becomes the clear icon.
 */
package in.eltedor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import in.eltedor.R;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.VpnUtils;

/**
 * 类描述：
 * <p>自定义右侧带有错误提示标志及清楚按钮的输入框控件</p>
 */
public class StripeEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    private static final String TAG = StripeEditText.class.getSimpleName();
    public static final int TYPE_NULL = 0x00000101;
    private static final int TYPE_CLEAR = 0x00000102;
    private static final int TYPE_FORMAT_ERR = 0x00000103;
    public static final int TYPE_VALID_ERR = 0x00000104;

    private boolean isSetPadding;

    private Drawable mClearDrawable;
    private boolean hasFoucs;
    private Context mContext;
    /**
     * Last type passed to setErrState, starting as TYPE_NULL; onTouchEvent reads it to decide
     * whether to notify the error listener.
     */
    private int mType = TYPE_NULL;
    private OnClickErrListener mClickErrListener;

    private boolean mHasBottomLine;
    private int leftP;
    private int topP;
    private int rightP;

    private int bottomP;

    public StripeEditText(Context context) {
        this(context, null);
    }

    public StripeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public StripeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mContext has to be assigned first because getParams reads the theme through it.
        this.mContext = context;
        getParams(attrs, defStyleAttr);
        init();
    }

    private void init() {
        //1 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.pic_delete);
        }
        // Bounds must be set explicitly because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws drawables with the bounds they already have.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        //初始化 clearDrawable隐藏
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        //设置输入框里面内容发生改变的监听
        addTextChangedListener(this);

        //设置禁止输入空格
        VpnUtils.blockSpaceInput(this);

        // isSetPadding is only set by setMyPadding, so during construction the dimension-based
        // left and right padding with zero top and bottom applies.
        if (isSetPadding) {
            setPadding(leftP, topP, rightP, bottomP);
        } else {
            setPadding((int) getResources().getDimension(R.dimen.clear_et_left_padding),
                    0,
                    (int) getResources().getDimension(R.dimen.clear_et_right_padding),
                    0
            );
        }
    }

    private void getParams(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.ClearEditText, defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            // Only attribute index 0 of the ClearEditText styleable is read; any other index is
            // ignored.
            switch (index) {
                // 底部横线属性
                case 0:
                    mHasBottomLine = typedArray.getBoolean(index, false);
                    break;
            }
        }
        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //判断 如果是抬起 ，并且在清理上面抬起的，我们就把内容清空
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit zone is the strip between the right drawable's outer edge and the right
                // padding. For width 300, paddingRight 10 and a 40px drawable with no drawable
                // padding, getTotalPaddingRight is 50, so x must fall between 250 and 290.
                boolean istouch = (event.getX() > (getWidth() - getTotalPaddingRight())) &&
                        (event.getX() < ((getWidth() - getPaddingRight())));
                if (istouch) {
                    // While focused, the right drawable is the clear icon, so the tap empties the
                    // field; unfocused, the error listener is notified only for TYPE_NULL and
                    // TYPE_VALID_ERR, the types setErrState marks with its error icon.
                    if (hasFoucs) {
                        setText("");
                    } else if (mType == TYPE_NULL || mType == TYPE_VALID_ERR) {
                        if (mClickErrListener != null) {
                            mClickErrListener.onClickErr(this);
                        }
                    }
                }
            }
        }

        // The event still goes to the superclass, so normal cursor and focus handling happens on
        // every touch, including a tap on the icon.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
            // Gaining focus replaces any error background set by setErrState, and the clear-icon
            // call above also drops the error icon, though mType keeps its value.
            setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_in_white_stroke_gray_a));
        } else {
            // Losing focus empties the right slot, so an error icon is hidden as well.
            setClearIconVisible(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHasBottomLine) {
            // The rule sits one pixel above the bottom edge, at y = height - 1, across the full
            // width.
            Paint mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(ContextCompat.getColor(mContext, R.color.split_line));
            // 下划线
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     *
     * @param visible
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // The left, top and bottom drawables are passed back, so only the right slot changes.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a focused field toggles the icon, so text set in code while unfocused leaves the
        // right drawable as it is.
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Stores the values and applies them as the padding right away.
     */
    public void setMyPadding (int left,int top,int right,int bottom)
    {
        isSetPadding = true;
        this.leftP = left;
        this.topP = top;
        this.rightP = right;
        this.bottomP = bottom;
        setPadding(left, top, right, bottom);
    }

    public void setErrState(int type) {
        // This local shadows the field, so the clear icon itself is kept for later focus changes.
        Drawable mClearDrawable = ContextCompat.getDrawable(mContext, R.drawable.stripe_info_error);
        // The error icon is fixed at 19dp square, and the next call clears the left, top and
        // bottom drawables.
        mClearDrawable.setBounds(0, 0, DeviceInfo.dpToPx(mContext,19), DeviceInfo.dpToPx(mContext,19));
        this.setCompoundDrawables(null, null, mClearDrawable, null);
        // TYPE_NULL selects one error background; every other type selects the other.
        setBackground(ContextCompat.getDrawable(mContext, type == TYPE_NULL ? R.drawable.shape_stripe_err_et : R.drawable.shape_stripe_err_top));
        mType = type;
    }

    public void setOnClickErrListener(OnClickErrListener clickErrListener) {
        this.mClickErrListener = clickErrListener;
    }

    public interface OnClickErrListener {
        void onClickErr(View view);
    }

}
