/*
 * Settings screen that sets the action-bar title, fills in the account row label and routes taps
 * on its rows to other screens. initViews must run before bindClickListeners, because the
 * listeners are set on the views that initViews looks up. A single onClick switches on the view
 * id. The back button closes the screen. The account row opens the account page or the login page
 * depending on login state. The treaty row opens a web page, and the widget row opens the widget
 * switch screen.
 */
package in.eltedor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.ui.user.AccountActivity;
import in.eltedor.ui.user.login.LoginActivity;

/**
 * 设置界面
 */

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backButton;
    private TextView titleView;
    private RelativeLayout accountLayout;
    private RelativeLayout treatyLayout;
    private TextView accountNumberView;
    private RelativeLayout widgetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        bindClickListeners();
    }

    /**
     * 初始化UI组件
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        // The title is set only if the action-bar title view exists, unlike the other lookups,
        // which are used directly.
        if (titleView != null) {
            titleView.setText(R.string.settings_title);
        }
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        accountLayout = (RelativeLayout) findViewById(R.id.settings_user_account);
        treatyLayout = (RelativeLayout) findViewById(R.id.settings_user_treaty);
        accountNumberView = (TextView) findViewById(R.id.settings_user_account_tv);
        widgetLayout = (RelativeLayout) findViewById(R.id.settings_widget);
        // Fills the account row label from a fixed string resource.
        accountNumberView.setText(R.string.settings_account_number);
    }

    /**
     * 绑定监听器
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        treatyLayout.setOnClickListener(this);
        widgetLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.settings_user_account:
                // Login state is checked when the row is tapped, so the destination follows the
                // current state, not the state when the screen was created.
                if (LoginUtil.isLoggedIn(this)) {
                    startActivity(new Intent(this, AccountActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.settings_user_treaty:
                // Passes the page title and address as the web_title and web_url extras; the
                // address is looked up through ServicePath with the UserAgreement entry.
                Intent intent = new Intent(SettingsActivity.this, WebActivity.class);
                intent.putExtra("web_title", getString(R.string.settings_user_treaty));
                intent.putExtra("web_url", ServicePath.getHtmlPath(getApplicationContext(), ServicePath.HtmlUrlEmum.UserAgreement));
                startActivity(intent);
                break;
            case R.id.settings_widget:
                // Opens the widget switch screen with no extras.
                Intent intentWidget = new Intent(this, WidgetSwitchAty.class);
                startActivity(intentWidget);
                break;
        }
    }
}
