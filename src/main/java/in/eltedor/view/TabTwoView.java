/*
 * Two-button tab switch whose buttons come from an inflated layout. The selected button gets a
 * white shape with title-colored text, and the other gets a plain shape with white text. The
 * constructor reads titles and visibility from XML attributes, then init applies them, wires both
 * buttons to one click listener and starts with tab A selected. A click restyles the pair and
 * reports position 0 or 1 to OnTabClickListener, while showTabA and showTabB instead hide the
 * opposite button and give the root a shadow background.
 */
package in.eltedor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;

public class TabTwoView extends LinearLayout {

    private final String TAG = TabTwoView.class.getSimpleName();
    private Context context;
    private Button textA;
    private Button textB;
    /**
     * Both flags default to true, so a button is shown unless its attribute says otherwise.
     */
    private boolean aVisiable = true;
    private boolean bVisiable = true;
    private View rootView;

    private String strA;
    private String strB;
    private int bgcolor;
    private int selectColor;

    public TabTwoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Attributes are read before init so the titles and visibility flags are in the fields
        // when init applies them.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TabTwoView, defStyleAttr, 0);

        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            // 按属性下标读取：A可见、背景色、B可见、A标题、B标题
            switch (index) {
                case 0:
                    aVisiable = typedArray.getBoolean(index, true);
                    break;
                case 1:
                    bgcolor = typedArray.getColor(index, context.getResources().getColor(R.color.white));
                    break;
                case 2:
                    bVisiable = typedArray.getBoolean(index, true);
                    break;
                // Index 3 has no case, so that attribute is not read here.
                case 4:
                    strA = typedArray.getString(index);
                    break;
                case 5:
                    strB = typedArray.getString(index);
                    break;
            }
        }

        LogUtil.logError(TAG, "bgcolor:" + bgcolor);

        // The TypedArray is recycled before init, which only needs the values already copied into
        // fields.
        typedArray.recycle();

        init();
    }

    public TabTwoView(Context context) {
        this(context, null);
    }

    public TabTwoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        View view = View.inflate(context, R.layout.layout_two_tab, this);
        textA = (Button) view.findViewById(R.id.tab_btn_a);
        textB = (Button) view.findViewById(R.id.tab_btn_b);
        rootView = view.findViewById(R.id.tabtwo_rootview);

        // An empty or missing title keeps whatever text the layout gives the button.
        if (!TextUtils.isEmpty(strA)) {
            textA.setText(strA);
        }

        if (!TextUtils.isEmpty(strB)) {
            textB.setText(strB);
        }

        if (aVisiable) {
            textA.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the hidden button's space in the layout.
            textA.setVisibility(INVISIBLE);
        }
        if (bVisiable) {
            textB.setVisibility(VISIBLE);
        } else {
            textB.setVisibility(INVISIBLE);
        }
        LogUtil.logError(TAG, "setbgcolor:" + bgcolor);
        textA.setOnClickListener(btnOnclick);
        textB.setOnClickListener(btnOnclick);

        // Tab A starts selected without calling the listener, which cannot have been set yet.
        selectTabA();
    }

    /**
     * Field initializers run after the superclass constructor returns and before the rest of the
     * constructor body, so this listener exists by the time init attaches it.
     */
    private OnClickListener btnOnclick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_btn_a:
                    selectTabA();
                    // The view restyles itself before notifying, so the listener sees the new tab
                    // already selected.
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(0);
                    }
                    break;
                case R.id.tab_btn_b:
                    selectTabB();
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(1);
                    }
                    break;
            }
        }
    };


    private OnTabClickListener onTabClickListener;

    public void setOnTabClickListener(OnTabClickListener tabClickListener) {
        this.onTabClickListener = tabClickListener;
    }

    /**
     * Only styles change and visibility is untouched, so a button hidden by showTabA or showTabB
     * stays hidden.
     */
    public void selectTabA() {
        textA.setBackgroundResource(R.drawable.shape_rect_white);
        textA.setTextColor(context.getResources().getColor(R.color.title_bg));

        textB.setBackgroundResource(R.drawable.shape_rect);
        textB.setTextColor(Color.WHITE);
        invalidate();
    }

    public void selectTabB() {
        textB.setBackgroundResource(R.drawable.shape_rect_white);
        textB.setTextColor(context.getResources().getColor(R.color.title_bg));

        textA.setBackgroundResource(R.drawable.shape_rect);
        textA.setTextColor(Color.WHITE);
        invalidate();
    }

    /**
     * The flag picks the selected or unselected style for A, while B is always made INVISIBLE;
     * nothing in this class makes a hidden button visible again.
     */
    public void showTabA(boolean isHiedBBtn) {
        if (isHiedBBtn) {
            textA.setBackgroundResource(R.drawable.shape_rect_white);
            textA.setTextColor(context.getResources().getColor(R.color.title_bg));
        } else {
            textA.setBackgroundResource(R.drawable.shape_rect);
            textA.setTextColor(Color.WHITE);
        }

        textB.setVisibility(INVISIBLE);
        // The shadow background set here is not changed by the select methods.
        rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rect_shadow));
        invalidate();
    }

    public void showTabB(boolean isHiedABtn) {
        if (isHiedABtn) {
            textB.setBackgroundResource(R.drawable.shape_rect_white);
            textB.setTextColor(context.getResources().getColor(R.color.title_bg));
        } else {
            textB.setBackgroundResource(R.drawable.shape_rect);
            textB.setTextColor(Color.WHITE);
        }

        // Calling showTabB after showTabA leaves both buttons invisible, since each only hides its
        // opposite.
        textA.setVisibility(INVISIBLE);
        rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rect_shadow));
        invalidate();
    }


    /**
     * Position is 0 for button A and 1 for button B.
     */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }
}
