/*
 * Builds a quantity stepper from a minus button, an editable count and a plus button, inflated
 * from a layout and styled by NumberButton XML attributes. The count is capped at the lower of
 * buy-max and inventory, and both limits start at Integer.MAX_VALUE. The buttons change the count
 * by one. Every text change, whether typed or set in code, passes through onNumberInput.
 * onNumberInput clamps the value and, when it clamps, warns about whichever limit is lower. The
 * change listener always hears clamped values, but hears in-range values only when a button caused
 * the change, which isClickChange records.
 */
package in.eltedor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.eltedor.R;

public class NumberButton extends LinearLayout implements TextWatcher, View.OnClickListener {

    /**
     * Set just before a button calls setText, and cleared once onNumberInput reports the value.
     * Typed in-range values therefore notify no one.
     */
    private boolean isClickChange;
    private EditText mCount;
    private TextView mAddButton;
    private TextView mSubButton;
    private int mInventory = Integer.MAX_VALUE;
    private int mBuyMax = Integer.MAX_VALUE;
    private OnWarnListener mOnWarnListener;
    private OnNumChangeListener mNumChangeListener;

    public NumberButton(Context context) {
        this(context, null);
    }

    public NumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_number_btn, this);
        mAddButton = (TextView) findViewById(R.id.button_add);
        mAddButton.setOnClickListener(this);
        mSubButton = (TextView) findViewById(R.id.button_sub);
        mSubButton.setOnClickListener(this);
        mCount = (EditText) findViewById(R.id.text_count);
        mCount.addTextChangedListener(this);
        mCount.setOnClickListener(this);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NumberButton);
        // Attributes are read by index 0 to 4, so this order must match the declare-styleable
        // order. A value of -1 means the layout's own size is kept.
        boolean editable = array.getBoolean(0, true);
        int btnWidth = array.getDimensionPixelSize(1, -1);
        int textWidth = array.getDimensionPixelSize(2, -1);
        int textSize = array.getDimensionPixelSize(3, -1);
        int textColor = array.getColor(4, Color.BLACK);
        array.recycle();


        setEditable(editable);

        mCount.setTextColor(textColor);
        mSubButton.setTextColor(textColor);
        mAddButton.setTextColor(textColor);

        /**
         * 监听属性值对控件进行设置
         */
        if (textSize > 0) mCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (btnWidth > 0) {
            // Both buttons get the same params object, a fixed width at full height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            mSubButton.setLayoutParams(params);
            mAddButton.setLayoutParams(params);
        }
        if (textWidth > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            mCount.setLayoutParams(params);
        }
    }

    /**
     * Empty, non-numeric or out-of-int-range text resets the field to "1" and returns 1. That
     * setText re-enters onNumberInput, which then parses "1".
     */
    public int getNumber() {
        int num;
        try {
            num = Integer.parseInt(mCount.getText().toString());
        } catch (NumberFormatException e) {
            mCount.setText("1");
            num = 1;
        }
        return num;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // For example, with buyMax 5, inventory 10 and a count of 5, plus does not step, and
        // because inventory is not below buyMax it warns about buy max. Minus does nothing at 1.
        int num = getNumber();
        if (id == R.id.button_sub) {
            //给出最小值为1的限制
            if (num > 1) {
                isClickChange = true;
                mCount.setText(num - 1 + "");
            }

        } else if (id == R.id.button_add) {
            //是否大于限制
            if (num < Math.min(mBuyMax, mInventory)) {
                isClickChange = true;
                mCount.setText(num + 1 + "");
            } else if (mInventory < mBuyMax) {
                warningForInventory();
            } else {
                warningForBuyMax();
            }
        }else if (id == R.id.text_count){
            // A tap on the count moves the cursor to the end of the text.
            mCount.setSelection(mCount.getText().toString().length());
        }
    }

    /**
     * For example, with buyMax 3 and inventory 10, typing 7 sets the text to "3". The nested call
     * sees 3 as in range and stays silent. This call then reports 3 and warns about buy max. When
     * the two limits are equal, the buy-max warning is used.
     */
    private void onNumberInput() {
        int num = getNumber();
        if (num < 0) {
            mCount.setText("0");
            if (mNumChangeListener != null)
                mNumChangeListener.onNumChange(0);
        } else {
            if (num > Math.min(mBuyMax, mInventory)) {
                num = Math.min(mBuyMax, mInventory);
                mCount.setText(num + "");
                if (mNumChangeListener != null)
                    mNumChangeListener.onNumChange(num);
                if (mInventory < mBuyMax) {
                    warningForInventory();
                } else {
                    warningForBuyMax();
                }
            } else {
                if (mNumChangeListener != null && isClickChange) {
                    mNumChangeListener.onNumChange(num);
                    isClickChange = false;
                }
            }
        }
    }

    private void warningForInventory() {
        if (mOnWarnListener != null) {
            mOnWarnListener.onWarningForInventory(mInventory);
        }
    }

    private void warningForBuyMax() {
        if (mOnWarnListener != null) {
            mOnWarnListener.onWarningForBuyMax(mBuyMax);
        }
    }

    private void setEditable(boolean editable) {
        if (editable) {
            mCount.setFocusable(true);
            // Allows digits only, with no sign or decimal point. In the non-editable branch,
            // removing the key listener leaves the buttons as the only input.
            mCount.setKeyListener(new DigitsKeyListener());
        } else {
            mCount.setFocusable(false);
            mCount.setKeyListener(null);
        }
    }

    /**
     * Values below 1 become 1, and others are clamped, so 8 with inventory 5 shows "5". Listeners
     * are not told of in-range values because isClickChange is false.
     */
    public NumberButton setCurrentNumber(int currentNumber) {
        if (currentNumber < 1) {
            mCount.setText("1");
        } else {
            mCount.setText(Math.min(Math.min(mBuyMax, mInventory), currentNumber) + "");
        }
        return this;
    }

    public int getInventory() {
        return mInventory;
    }

    /**
     * The current count is not re-clamped. The new limit applies from the next tap or text change.
     */
    public NumberButton setInventory(int inventory) {
        mInventory = inventory;
        return this;
    }

    public int getBuyMax() {
        return mBuyMax;
    }

    public NumberButton setBuyMax(int buyMax) {
        mBuyMax = buyMax;
        return this;
    }

    public NumberButton setOnWarnListener(OnWarnListener onWarnListener) {
        mOnWarnListener = onWarnListener;
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onNumberInput();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setNumChangeListener(OnNumChangeListener listener) {
        mNumChangeListener = listener;
    }

    public interface OnWarnListener {
        void onWarningForInventory(int inventory);

        void onWarningForBuyMax(int buyMax);
    }

    public interface OnNumChangeListener {
        void onNumChange(int value);
    }

    /**
     * Turns button clicks on or off and resets the count to 1 or 0. A count of 0 passes
     * onNumberInput without notifying.
     */
    public void setEditState(boolean canEdit) {
        if (canEdit) {
            mAddButton.setClickable(true);
            mSubButton.setClickable(true);
            mCount.setText("1");
        } else {
            mAddButton.setClickable(false);
            mSubButton.setClickable(false);
            mCount.setText("0");
        }
    }
}
