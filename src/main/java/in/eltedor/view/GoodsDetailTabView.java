/*
 * Shows a two-tab header, goods and detail, each a clickable container holding a label and an
 * underline. A click on either container marks that tab's label and underline selected, clears the
 * other's, then reports the tab constant to the optional listener. setTabAlpha recolours both
 * labels and fades both underlines using the selection state at call time, so it should run after
 * selection changes. The text colours it sets stay until it is called again.
 */
package in.eltedor.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.eltedor.R;

public class GoodsDetailTabView extends LinearLayout implements View.OnClickListener {
    /**
     * Values passed to setSelectedTab and reported to the listener; only TAB_DETAIL is tested
     * explicitly.
     */
    public static final int TAB_GOODS = 0X100;
    public static final int TAB_DETAIL = 0X102;

    private OnTabSelectListener mTabSelectListener;

    private TextView mGoodsTabTv;
    private TextView mDetailTabTv;
    private View mGoodsLine;
    private View mDetailLine;
    private View mGoodsTab;
    private View mDetailTab;

    private Context mContext;

    public GoodsDetailTabView(Context context) {
        super(context);
        init(context);
    }

    public GoodsDetailTabView(Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GoodsDetailTabView(Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with this as root attaches the layout's views to this LinearLayout, so the
        // lookups below find them inside it.
        View view = inflate(context, R.layout.layout_goods_detail_tab, this);
        mGoodsTabTv = (TextView)view.findViewById(R.id.id_tv_tab_goods);
        mDetailTabTv = (TextView)view.findViewById(R.id.id_tv_tab_detail);
        mGoodsLine = view.findViewById(R.id.id_line_tab_goods);
        mDetailLine = view.findViewById(R.id.id_line_tab_detail);
        mGoodsTab = view.findViewById(R.id.id_rl_tab_goods);
        mDetailTab = view.findViewById(R.id.id_rl_tab_details);
        mGoodsTab.setOnClickListener(this);
        mDetailTab.setOnClickListener(this);
    }

    /**
     * alpha is the 0 to 255 channel for Color.argb; the selected label gets one RGB and an
     * unselected label a grey, both at that alpha.
     */
    public void setTabAlpha(int alpha) {
        if(mGoodsTabTv.isSelected()){
            mGoodsTabTv.setTextColor(Color.argb(alpha, 0x2f,0xc7,0x8e));
        }
        else{
            mGoodsTabTv.setTextColor(Color.argb(alpha, 0x99,0x99,0x99));
        }
        if(mDetailTabTv.isSelected()){
            mDetailTabTv.setTextColor(Color.argb(alpha, 0x2f,0xc7,0x8e));
        }
        else{
            mDetailTabTv.setTextColor(Color.argb(alpha, 0x99,0x99,0x99));
        }

        // mutate() gives each underline its own drawable state, so the alpha change does not
        // spread to other views sharing that drawable.
        mGoodsLine.getBackground().mutate().setAlpha(alpha);
        mDetailLine.getBackground().mutate().setAlpha(alpha);
    }

    public void setSelectedTab(int tab){
        // Any value other than TAB_DETAIL, including 0, selects the goods tab.
        if (tab == TAB_DETAIL) {
            setDetailTabState(true);
            setGoodsTabState(false);
        } else {
            setGoodsTabState(true);
            setDetailTabState(false);
        }
    }

    private void setGoodsTabState(boolean state) {
        mGoodsTabTv.setSelected(state);
        mGoodsLine.setSelected(state);
    }

    private void setDetailTabState(boolean state) {
        mDetailTabTv.setSelected(state);
        mDetailLine.setSelected(state);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_rl_tab_goods:
                // Selection is updated before the listener runs, so a listener that reads this
                // view sees the new state.
                setSelectedTab(TAB_GOODS);
                if(mTabSelectListener != null) {
                    mTabSelectListener.onTabSelect(TAB_GOODS);
                }
                break;
            case R.id.id_rl_tab_details:
                setSelectedTab(TAB_DETAIL);
                if(mTabSelectListener != null) {
                    mTabSelectListener.onTabSelect(TAB_DETAIL);
                }
                break;
        }
    }

    public void setTabSelectListener(OnTabSelectListener listener) {
        mTabSelectListener = listener;
    }

    public interface OnTabSelectListener{
        void onTabSelect(int tab);
    }
}
