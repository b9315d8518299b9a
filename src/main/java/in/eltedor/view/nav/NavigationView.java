/*
 * Builds a five-tab bottom navigation bar by inflating a layout into this LinearLayout and making
 * this view the click listener of every NavigationButton. Both clicks and setSelect go through
 * doSelect, which marks one button as selected, remembers it in mCurrentNavButton and reports that
 * tab's tag to an optional listener. Callers refer to buttons by tag strings, matched without
 * regard to case, when selecting tabs or changing their visibility.
 */
package in.eltedor.view.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;

/**
 * 主界面底部导航条的封装
 * 
 */
public class NavigationView extends LinearLayout implements
		View.OnClickListener {

	private static final String TAG = NavigationView.class.getSimpleName();
	private Context context;
	private NavigationButton mVpnBtn;
	private NavigationButton mChargeBtn;
	private NavigationButton mMeBtn;
	private NavigationButton mVideoBtn;
	private NavigationButton mFindBtn; // 发现
	/**
	 * Button that is selected now. It is null only until init makes its first doSelect call.
	 */
	private NavigationButton mCurrentNavButton;

	/**
	 * Stays null until setSelectedLitener is called, so the selection made during construction
	 * notifies nobody.
	 */
	private OnNavigationReselectListener mOnNavigationReselectListener;

	/**
	 * Tag constants are passed to each button's init and compared, ignoring case, in setSelect and
	 * getSelectBtn.
	 */
	public static final String TAB_VPN = "tab_vpn";
	public static final String TAB_RECHARGE = "tab_recharge";
	public static final String TAB_ME = "tab_me";
	public static final String TAB_VIDEO = "tab_video";
	public static final String TAB_FIND = "tab_find";

	public NavigationView(Context context) {
		this(context, null);
	}

	public NavigationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		// Inflating with this as the root attaches the layout's children to this view, so the
		// lookups below search that hierarchy.
		View view = View.inflate(context, R.layout.fragment_nav, this);
		mVpnBtn = (NavigationButton) view.findViewById(R.id.id_nav_item_vpn);
		mChargeBtn = (NavigationButton) view
				.findViewById(R.id.id_nav_item_charge);
		mMeBtn = (NavigationButton) view.findViewById(R.id.id_nav_item_me);
		mVideoBtn = (NavigationButton) view.findViewById(R.id.id_nav_item_video);
		mFindBtn = (NavigationButton) view.findViewById(R.id.id_nav_item_find);

		mVpnBtn.setOnClickListener(this);
		mChargeBtn.setOnClickListener(this);
		mVideoBtn.setOnClickListener(this);
		mMeBtn.setOnClickListener(this);
		mFindBtn.setOnClickListener(this);

		// Each button gets its icon, its label and the tag that is later reported through
		// onSelect.
		mVpnBtn.init(R.drawable.tab_icon_vpn, R.string.main_tab_vpn, TAB_VPN);
		mChargeBtn.init(R.drawable.tab_icon_recharge, R.string.main_tab_charge,
				TAB_RECHARGE);
		mVideoBtn.init(R.drawable.tab_icon_video, R.string.main_tab_video, TAB_VIDEO);
		mFindBtn.init(R.drawable.tab_icon_find, R.string.main_tab_find, TAB_FIND);
		mMeBtn.init(R.drawable.tab_icon_me, R.string.mine_title, TAB_ME);
		// The VPN tab starts out selected.
		doSelect(mVpnBtn);
	}

	/**
	 * A tap on the tab that is already selected leaves the selection as it is but still notifies
	 * the listener, so repeat taps reach the caller. For a different button, the old one is
	 * cleared first, then the new one is selected, reported and remembered.
	 */
	private void doSelect(NavigationButton newNavButton) {
		if (mCurrentNavButton != null) {
			if (mCurrentNavButton == newNavButton) {
				onReselect(mCurrentNavButton);
				return;
			} else {
				mCurrentNavButton.setSelected(false);
			}
		}
		newNavButton.setSelected(true);
		onReselect(newNavButton);
		this.mCurrentNavButton = newNavButton;
	}

	/**
	 * An unknown or null tag matches no branch and leaves the selection unchanged.
	 */
	public void setSelect(String tag) {
		if (TAB_ME.equalsIgnoreCase(tag)) {
			doSelect(mMeBtn);
		} else if (TAB_VIDEO.equalsIgnoreCase(tag)) {
			doSelect(mVideoBtn);
		}else if (TAB_RECHARGE.equalsIgnoreCase(tag)) {
			doSelect(mChargeBtn);
		} else if (TAB_FIND.equalsIgnoreCase(tag)) {
			doSelect(mFindBtn);
		} else if (TAB_VPN.equalsIgnoreCase(tag)) {
			doSelect(mVpnBtn);
		} 
	}

	private void onReselect(NavigationButton navigationButton) {
		if (mOnNavigationReselectListener != null) {
			mOnNavigationReselectListener.onSelect(navigationButton.getTag());
		}
	}

	@Override
	public void onClick(View view) {
		// Views that are not NavigationButtons are ignored.
		if (view instanceof NavigationButton) {
			NavigationButton nav = (NavigationButton) view;
			doSelect(nav);
		}
	}

	public void setSelectedLitener(
			OnNavigationReselectListener onNavigationReselectListener) {
		this.mOnNavigationReselectListener = onNavigationReselectListener;
	}

	public static interface OnNavigationReselectListener {
		void onSelect(String tag);
	}

	/**
	 * 改变是否要显示红点
	 * @param flag boolean 
	 */
	public void setReceiveNewMsg(boolean flag) {
		mMeBtn.showRedDot(flag);

	}

	public void setVideoTabBtn(int visibility) {
		LogUtil.logError(TAG, "visibility:" + visibility);//视频 按钮显示隐藏
		mVideoBtn.setVisibility(visibility);
	}

	public void setTabBtnVisibility(String tabName, int visibility) {
		LogUtil.logError(TAG, "visibility:" + visibility);
		// A tab name that is not recognised resolves to null and is skipped.
		NavigationButton btn = getSelectBtn(tabName);
		if (btn != null) {
			btn.setVisibility(visibility);
		}
	}

	/**
	 * Uses the same tag matching as setSelect and returns null when no tab matches.
	 */
	private NavigationButton getSelectBtn(String tabName) {
		if (TAB_ME.equalsIgnoreCase(tabName)) {
			return mMeBtn;
		} else if (TAB_VIDEO.equalsIgnoreCase(tabName)) {
			return mVideoBtn;
		}else if (TAB_RECHARGE.equalsIgnoreCase(tabName)) {
			return mChargeBtn;
		} else if (TAB_FIND.equalsIgnoreCase(tabName)) {
			return mFindBtn;
		} else if (TAB_VPN.equalsIgnoreCase(tabName)) {
			return mVpnBtn;
		} 
		return null;
	}
}
