/*
 * Shows one property category as a titled row of single-choice buttons and reports which one the
 * user picked. A caller builds the buttons with setData, registers an OnSingleChecked listener,
 * and when notified reads the choice back through getCheckedContent or getCheckedPropertyId. The
 * flag isSelect is set by the group's change callback and gates both getters, so they return their
 * empty defaults until a button has been checked.
 */
package in.eltedor.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.Property;

import java.util.List;

public class SingleSelectProperty extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = SingleSelectProperty.class.getSimpleName();
    private Context mContext;
    private RadioGroup mRadioGroup;
    private TextView mCategoryNameTv;
    private View mBottomLine;
    private OnSingleChecked mCheckedListener;

    /**
     * Set to true on the first checked change and never cleared here, so the getters stay open
     * once any button has been checked.
     */
    private boolean isSelect;

    public SingleSelectProperty(Context context) {
        this(context, null);
    }

    public SingleSelectProperty(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleSelectProperty(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout's children directly to this
        // LinearLayout, so the lookups below search them.
        View view = View.inflate(mContext, R.layout.layout_single_select_property, this);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.id_property_radio_group);
        mCategoryNameTv = (TextView) view.findViewById(R.id.id_tv_sigle_select_name);
        mBottomLine = view.findViewById(R.id.id_single_bottom_line);

        // Registering here means every check made through the group, by touch or in code, goes
        // through onCheckedChanged.
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * @param propertyList 属性数据
     * @param isLast       是否是最后一个分类属性，若是，去掉底部横线
     */
    public void setData(List<Property> propertyList, boolean isLast) {
        LogUtil.logError(TAG, "properties:" + propertyList);
        // A null or empty list leaves the view untouched, including the bottom line even when
        // isLast is true.
        if (propertyList != null && propertyList.size() > 0) {
            // The category title is taken from the first entry only; the whole list is treated as
            // the values of one property.
            mCategoryNameTv.setText(propertyList.get(0).getPropertyName());

            for (int i = 0; i < propertyList.size(); i++) {
                Property property = propertyList.get(i);
                // Buttons are appended to the group and nothing here removes earlier ones, so
                // calling setData again adds to the existing set. RadioGroup gives each added
                // child that lacks an id one of its own, and getCheckedRadioButtonId later returns
                // that id.
                final PropertyRadio radioButton = new PropertyRadio(mContext);
                // The property id travels on the button so getCheckedPropertyId can recover it
                // from the checked view.
                radioButton.setValueA(property.getId());
                radioButton.setText(property.getShowValue());
                radioButton.setBackgroundResource(R.drawable.selector_redio_button_category_bg);
                // A transparent button drawable hides the radio circle, leaving the background and
                // text color selectors to show the checked state.
                radioButton.setButtonDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
                radioButton.setTextSize(13);
                radioButton.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_redio_button_category_text));
                radioButton.setPadding(DeviceInfo.dpToPx(mContext, 20), DeviceInfo.dpToPx(mContext, 2), DeviceInfo.dpToPx(mContext, 20), DeviceInfo.dpToPx(mContext, 2));
                RadioGroup.LayoutParams radioButtonParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                radioButtonParams.setMargins(DeviceInfo.dpToPx(mContext, 7), DeviceInfo.dpToPx(mContext, 4), DeviceInfo.dpToPx(mContext, 7), DeviceInfo.dpToPx(mContext, 4));
                radioButton.setLayoutParams(radioButtonParams);
                mRadioGroup.addView(radioButton);
            }

            if (isLast) {
                mBottomLine.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        isSelect = true;
        if (mCheckedListener != null) {
            // The callback carries no value; the listener calls the getters to learn what was
            // picked.
            mCheckedListener.onChecked();
        }
    }

    private boolean isChecked() {
        return isSelect;
    }

    public String getCheckedContent() {
        String content = "";
        if (isSelect && mRadioGroup != null) {
            // When nothing is checked the id is -1 and the lookup yields null, which the next
            // check turns into the empty string.
            RadioButton radioButton = (RadioButton) mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
            if (null != radioButton) {
                content = radioButton.getText().toString();
            }
        }
        return content;
    }

    public long getCheckedPropertyId() {
        long id = 0l;
        if (isSelect && mRadioGroup != null) {
            // The cast holds for buttons created by setData, which are all PropertyRadio; 0 is
            // returned when nothing is selected.
            PropertyRadio radioButton = (PropertyRadio) mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
            if (null != radioButton) {
                id = radioButton.getValueA();
            }
        }
        return id;
    }

    public void setCheckedListener(OnSingleChecked checkedListener) {
        this.mCheckedListener = checkedListener;
    }

    public interface OnSingleChecked {
        void onChecked();
    }
}
