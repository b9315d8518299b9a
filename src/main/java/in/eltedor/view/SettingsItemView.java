/*
 * Reusable settings row that inflates its layout into this LinearLayout and configures it from XML
 * attributes. The constructor reads the message text, an icon drawable and size, and the
 * visibility of two divider lines and a right arrow into fields, then init applies them to the
 * inflated children. Public methods later update the unread badge, the right-hand text and line B.
 */
package in.eltedor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.eltedor.R;

/**
 * 我的、更多设置项
 */
public class SettingsItemView extends LinearLayout {

    private final String TAG = SettingsItemView.class.getSimpleName();

    private Context context;
    /**
     * item显示信息
     */
    private TextView mSettingsItemMsgTv;
    /**
     * item显示图片
     */
    private ImageView mSettingsItemIcon;
    /**
     * 分割线A
     */
    private View mLineA;
    /**
     * 分割线B
     */
    private View mLineB;
    /**
     * 右箭头
     */
    private View mRightArrows;

    /**
     * 显示信息字符串
     */
    private String mMsgStr;
    /**
     * Item背景
     */
    private Drawable mItemBackgroud;
    /**
     * 图片宽度
     */
    private int mIconWidth;
    /**
     * 图片高度
     */
    private int mIconHeight;
    /**
     * 线A可见性
     */
    private int mLineAvisiable = View.INVISIBLE;
    /**
     * 线B可见性
     */
    private int mLineBvisiable = View.INVISIBLE;
    /**
     * 点击控件可见性
     */
    private int mClickViewVisibility = View.INVISIBLE;
    /**
     * vip结束时间
     */
    private TextView mVipEndTimeTv;
    private TextView setingNotify;

    public SettingsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // defStyle is passed as the default style attribute. The loop visits only attributes
        // actually set, so unset ones keep their field defaults, for example INVISIBLE for the
        // lines and the arrow.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SettingsItemView, defStyle, 0);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            // attribute indices within R.styleable.SettingsItemView
            switch (attr) {
                case 2:
                    mMsgStr = typedArray.getString(attr);
                    break;
                case 3:
                    mItemBackgroud = typedArray.getDrawable(attr);
                    break;
                case 1:
                    mIconWidth = typedArray.getDimensionPixelSize(attr, 0);
                    break;
                case 0:
                    mIconHeight = typedArray.getDimensionPixelSize(attr, 0);
                    break;
                case 4:
                    // The raw enum value goes through getSystemVisiable. A missing value reads as
                    // 1 and maps to INVISIBLE.
                    mLineAvisiable = getSystemVisiable(typedArray.getInt(attr, 1));
                    break;
                case 5:
                    mLineBvisiable = getSystemVisiable(typedArray.getInt(attr, 1));
                    break;
                case 6:
                    mClickViewVisibility = getSystemVisiable(typedArray.getInt(attr, 1));
                    break;
                default:
                    break;
            }
        }
        // The TypedArray is released before init, and all needed values have already been copied
        // into fields.
        typedArray.recycle();
        init();
    }

    public SettingsItemView(Context context) {
        // Chains to the three-argument constructor with defStyle 0. That constructor does all the
        // attribute reading and inflation.
        this(context, null);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Passing this as the root attaches the layout as children of this view. The returned view
        // is this view, used for the lookups below.
        View view = View.inflate(context, R.layout.layout_settings_item, this);
        mSettingsItemMsgTv = (TextView) view.findViewById(R.id.settings_item_msg);
        mSettingsItemIcon = (ImageView) view.findViewById(R.id.settings_item_image);
        setingNotify = (TextView) view.findViewById(R.id.seting_notify);
        mLineA = view.findViewById(R.id.settings_item_line_a);
        mLineB = view.findViewById(R.id.settings_item_line_b);
        mVipEndTimeTv = (TextView) view.findViewById(R.id.id_item_vip_end_time);
        mRightArrows = view.findViewById(R.id.right_arrows);

        if (!TextUtils.isEmpty(mMsgStr))
            mSettingsItemMsgTv.setText(mMsgStr);
        // The background attribute is drawn as the icon's background. Without it the icon is
        // removed and the message gets the icon margin on its left, centred vertically, so the
        // text takes the icon's place. The -1 passed to addRule is RelativeLayout.TRUE.
        if (mItemBackgroud != null) {
            mSettingsItemIcon.setBackgroundDrawable(mItemBackgroud);
        } else {
            mSettingsItemIcon.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int)this.getResources().getDimension(R.dimen.my_item_icon_margin), 0, 0, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            mSettingsItemMsgTv.setLayoutParams(layoutParams);
        }
        mLineA.setVisibility(mLineAvisiable);
        mLineB.setVisibility(mLineBvisiable);
        mRightArrows.setVisibility(mClickViewVisibility);
        // A custom icon size applies only when both width and height were given and are non-zero.
        // Otherwise the layout's own size is kept.
        if (mIconHeight != 0 && mIconWidth != 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
            int marginDimen = (int)this.getResources().getDimension(R.dimen.my_item_icon_margin);
            layoutParams.setMargins(marginDimen, marginDimen, marginDimen, marginDimen);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mSettingsItemIcon.setLayoutParams(layoutParams);
        }
    }

    /**
     * 获取系统可见性属性
     */
    private int getSystemVisiable(int system) {
        // Maps 1 to INVISIBLE and 2 to GONE. Any other value returns 0, which equals View.VISIBLE.
        int visiable = 0;
        switch (system) {
            case 1:
                visiable = View.INVISIBLE;
                break;
            case 2:
                visiable = View.GONE;
                break;
        }

        return visiable;
    }

    public void setSetingNotify(int mNoReadCount) {
        if (setingNotify != null) {
            // A positive count is shown as its number. Zero or a negative count hides the badge
            // while keeping its space.
            if (mNoReadCount > 0) {
                setingNotify.setText(String.valueOf(mNoReadCount));
                setingNotify.setVisibility(View.VISIBLE);
            } else {
                setingNotify.setVisibility(View.INVISIBLE);
            }
        }
    }

    /*
     * 设置最右侧文本
     */
    public void setRightText(String VipEndTimeStr) {
        // Always makes the text visible, even for an empty string. clearRightText removes it with
        // GONE, so the view frees its space.
        mVipEndTimeTv.setVisibility(View.VISIBLE);
        mVipEndTimeTv.setText(VipEndTimeStr);
    }

    /**
     * 清空右边文本
     */
    public void clearRightText() {
        mVipEndTimeTv.setVisibility(View.GONE);
        mVipEndTimeTv.setText("");
    }

    /**
     * 设置B线visable
     */
    public void setBLineVisable(boolean b) {
        // false gives INVISIBLE rather than GONE, so hiding the line keeps the row's height.
        if (mLineB != null) {
            if (b) {
                mLineB.setVisibility(View.VISIBLE);
            } else {
                mLineB.setVisibility(View.INVISIBLE);
            }
        }
    }
}
