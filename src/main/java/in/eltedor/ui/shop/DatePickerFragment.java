/*
 * Bottom dialog that lets the user pick a month from 1 to 12, or one of ten years starting at the
 * current year, on a NumberPickerView. newInstance stores the initial value and the type as
 * arguments; onCreate reads them and builds the value tables, and onCreateDialog then lays out the
 * window and binds the picker to those tables. The picker works in row indices, which
 * valueChangeListener maps back to numbers, and the confirm button reports the type and the chosen
 * number to the listener before closing.
 */
package in.eltedor.ui.shop;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;
import in.eltedor.view.NumberPickerView;

import java.util.Calendar;

/**
 * @类说明 : 日期选择
 */

public class DatePickerFragment extends DialogFragment implements View.OnClickListener {

    private static final String ARG_TYPE = "arg_type";
    private static final String ARG_NUM = "arg_num";

    /**
     * Passed in as the type argument and handed back to the listener, so one callback can serve
     * both pickers.
     */
    public static final int TYPE_MONTH = 0x101;
    public static final int TYPE_YEAR = 0x102;

    private NumberPickerView pickerView;

    private TextView titleView;
    private int type;
    private int initialValue;
    /**
     * selectedValue is the number reported on confirm, while selectedIndex is the row shown first;
     * initValues sets both.
     */
    private int selectedValue;
    private int selectedIndex;

    /**
     * values holds the plain numbers as strings and displayValues the labels with a month or year
     * suffix; the same index addresses both.
     */
    private String[] values = null;
    private String[] displayValues = null;

    public static DatePickerFragment newInstance(int num, int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_NUM, num);
        // Stored as an Integer, which onCreate reads back with getInt.
        args.putSerializable(ARG_TYPE, type);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
            initialValue = getArguments().getInt(ARG_NUM);
        }
        LogUtil.logError(TAG, "type" + type);
        initValues();
    }

    private void initValues() {
        // A missing or non-positive type falls back to the month picker.
        if (type <= 0) type = DatePickerFragment.TYPE_MONTH;
        switch (type) {
            case DatePickerFragment.TYPE_MONTH:
                values = new String[12];
                displayValues = new String[12];
                for (int i = 0; i < 12; i++) {
                    values[i] = String.valueOf(i + 1);
                    displayValues[i] = String.valueOf((i + 1) + "月");
                    if (initialValue == (i + 1)) {
                        selectedIndex = i;
                        selectedValue = initialValue;
                    }
                }
                break;
            case DatePickerFragment.TYPE_YEAR:
                // Rows run from the current year to nine years later, so row i holds the current
                // year plus i.
                long currYear = Calendar.getInstance().get(Calendar.YEAR);
                values = new String[10];
                displayValues = new String[10];
                for (int i = 0; i < 10; i++) {
                    values[i] = String.valueOf(i + currYear);
                    displayValues[i] = String.valueOf((i + currYear) + "年");
                    if (initialValue == (i + currYear)) {
                        selectedIndex = i;
                        selectedValue = initialValue;
                    }
                }
                break;
        }

        // When initialValue matched no row, for example 0 or 13 for months, selectedIndex stays 0
        // and the first row's number becomes the reported value. Confirming without scrolling then
        // returns 1 for months or the current year, which is also the result of a match on the
        // first row.
        if (selectedIndex == 0) {
            selectedValue = Integer.valueOf(values[0]);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Full-width window anchored to the bottom with its own animation; tapping outside closes
        // it.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.frag_date_picker);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        bindDialogViews(dialog);
        return dialog;
    }

    private void bindDialogViews(final Dialog dialog) {

        pickerView = (NumberPickerView) dialog.findViewById(R.id.id_date_picker);
        titleView = (TextView) dialog.findViewById(R.id.id_tv_stripe_dialog_title);

        dialog.findViewById(R.id.id_tv_cancel_select).setOnClickListener(this);
        dialog.findViewById(R.id.id_tv_confirm_select).setOnClickListener(this);

        pickerView.setOnValueChangedListener(valueChangeListener);

        // The picker shows the labels and starts at selectedIndex; its values are row indices, not
        // the numbers themselves.
        if (values != null) {
            pickerView.refreshByNewDisplayedValues(displayValues);
        }
        pickerView.setValue(selectedIndex);
        switch (type) {
            case DatePickerFragment.TYPE_MONTH:
                titleView.setText(getString(R.string.date_month));
                break;
            case DatePickerFragment.TYPE_YEAR:
                titleView.setText(getString(R.string.date_year));
                break;
        }
    }

    private String TAG = DatePickerFragment.class.getSimpleName();
    private NumberPickerView.OnValueChangeListener valueChangeListener = new NumberPickerView.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
            LogUtil.logError(TAG, "oldVal:" + oldVal + "newVal:" + newVal);
            // Maps the row index back to the number; for example, row 2 of the year picker gives
            // the current year plus 2.
            selectedValue = Integer.valueOf(values[newVal]);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tv_cancel_select:
                dismiss();
                break;
            // Only confirm reports a value; cancel closes the dialog without calling the listener.
            case R.id.id_tv_confirm_select:
                if (listener != null) {
                    listener.onDateSelected(type, selectedValue);
                }
                dismiss();
                break;
        }
    }

    private OnDateSelectedListener listener;

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnDateSelectedListener {
        /**
         * Receives the picker type and the chosen number, which is a year when the type is
         * TYPE_YEAR.
         */
        void onDateSelected(int type, int month);
    }
}
