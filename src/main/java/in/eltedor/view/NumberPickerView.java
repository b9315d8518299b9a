/*
 * Number picker used as a wheel of texts. refreshByNewDisplayedValues swaps the texts and resets
 * the range to their indices, and the value listener reports this view rather than the base
 * picker.
 */
package in.eltedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 滚轮选择器：显示一组文字，值是所选文字的下标（0 起）。
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 换一组显示的文字；值的范围变为 0..length-1，原来的值超出范围时落在最近的一端
     */
    public void refreshByNewDisplayedValues(String[] displayedValues) {
        // The old texts must go first: the picker refuses a range wider than the texts it holds.
        setDisplayedValues(null);
        setMinValue(0);
        // Five texts give the range 0..4. A null or empty array leaves the single value 0 with no
        // texts, so it is shown as a plain number.
        setMaxValue(displayedValues == null || displayedValues.length == 0 ? 0 : displayedValues.length - 1);
        setDisplayedValues(displayedValues == null || displayedValues.length == 0 ? null : displayedValues);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        // The base listener is wrapped so callers get this view as a NumberPickerView without a
        // cast; null removes any listener.
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }

    /**
     * 值改变的监听，oldVal、newVal 为所选文字的下标
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}
