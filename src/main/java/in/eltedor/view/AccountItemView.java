/*
 * A compound view for one account row. The constructor inflates its layout into this LinearLayout
 * and applies the icon and title attributes. Callers fill the nickname and right-hand text through
 * setters. setBoundInfo and setRightInfo write the same text view, so the later call wins. A Bound
 * entity and a bound flag are only stored for callers to read back.
 */
package in.eltedor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.entity.Bound;

/**
 * 账号页的一行：图标、平台名、绑定的昵称和右侧信息（绑定状态或账号）。
 * The icon and the platform name come from the acItemIcon and acItemTitle attributes.
 */
public class AccountItemView extends LinearLayout {

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mNickNameView;
    private TextView mRightInfoView;

    private Bound mBound;
    private boolean mIsBound;
    private AcItemClickListener mItemClickListener;

    public AccountItemView(Context context) {
        this(context, null);
    }

    public AccountItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with attachToRoot true puts the layout's views directly under this view, so the
     * lookups below search this view.
     */
    public AccountItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_account_item, this, true);
        mIconView = (ImageView) findViewById(R.id.id_ac_item_icon);
        mTitleView = (TextView) findViewById(R.id.id_ac_item_title);
        mNickNameView = (TextView) findViewById(R.id.id_ac_item_nick_name);
        mRightInfoView = (TextView) findViewById(R.id.id_ac_item_right_info);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AccountItemView, defStyleAttr, 0);
        // A resource id of 0 means the attribute is absent. The icon view is then GONE rather than
        // empty, so it takes no room in the row.
        int iconRes = typedArray.getResourceId(R.styleable.AccountItemView_acItemIcon, 0);
        if (iconRes != 0) {
            mIconView.setImageResource(iconRes);
        } else {
            mIconView.setVisibility(View.GONE);
        }
        mTitleView.setText(typedArray.getString(R.styleable.AccountItemView_acItemTitle));
        // Recycled only after both attributes have been read.
        typedArray.recycle();
    }

    /**
     * 绑定的昵称或账号，空串时不显示
     */
    public void setNickName(String nickName) {
        mNickNameView.setText(nickName);
        // The text is set before visibility, so null or "" hides the view and any non-empty value
        // shows at once.
        mNickNameView.setVisibility(nickName == null || nickName.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 右侧显示的信息
     */
    public void setRightInfo(String info) {
        mRightInfoView.setText(info);
    }

    /**
     * 是否已绑定：右侧显示“已绑定”或“未绑定”，isBound 返回它
     */
    public void setBoundInfo(boolean bound) {
        // Only this method changes mIsBound. setRightInfo replaces the text without touching the
        // flag, so isBound and the shown text can differ.
        mIsBound = bound;
        mRightInfoView.setText(bound ? R.string.ac_bound : R.string.ac_unbound);
    }

    public boolean isBound() {
        return mIsBound;
    }

    public void setBound(Bound bound) {
        this.mBound = bound;
    }

    public Bound getBound() {
        return mBound;
    }

    /**
     * A tap on the row is handed to the listener with this view, whose id tells the rows apart.
     */
    public void setItemClickListener(AcItemClickListener listener) {
        this.mItemClickListener = listener;
        // Each call installs a new click listener, which makes the view clickable. The wrapper
        // reads mItemClickListener at tap time, so passing null makes taps do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClickAcItem(v);
                }
            }
        });
    }

    public interface AcItemClickListener {
        void onClickAcItem(View v);
    }
}
