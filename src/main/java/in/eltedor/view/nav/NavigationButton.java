package in.eltedor.view.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import in.eltedor.R;

/**
 * 底部导航条的一个按钮：图标、标题和右上角的红点。
 * The selected state set on the button reaches the icon and the title, whose drawable and text
 * colour follow it.
 */
public class NavigationButton extends FrameLayout {

	private ImageView mIconView;
	private TextView mTitleView;
	private View mRedDot;

	public NavigationButton(Context context) {
		this(context, null);
	}

	public NavigationButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NavigationButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attaching to this frame makes the inflated views children of the button, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.layout_nav_button, this, true);
		mIconView = (ImageView) findViewById(R.id.id_nav_btn_icon);
		mTitleView = (TextView) findViewById(R.id.id_nav_btn_title);
		mRedDot = findViewById(R.id.id_nav_btn_dot);
	}

	/**
	 * @param drawableRes 图标
	 * @param stringRes   标题
	 * @param tag         按钮的标签，getTag 返回它
	 */
	public void init(int drawableRes, int stringRes, String tag) {
		mIconView.setImageResource(drawableRes);
		mTitleView.setText(stringRes);
		setTag(tag);
	}

	/**
	 * 显示或隐藏红点
	 */
	public void showRedDot(boolean show) {
		// GONE rather than INVISIBLE, so a hidden dot takes no room in the layout.
		mRedDot.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The tag given to init; null before init.
	 */
	@Override
	public String getTag() {
		Object tag = super.getTag();
		// A tag set through setTag(Object) that is not a String reads as null here.
		return tag instanceof String ? (String) tag : null;
	}
}
