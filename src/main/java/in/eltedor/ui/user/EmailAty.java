/*
 * Shows the name UserSession holds as the account mail and opens the mail-change or
 * password-change screen when its row is tapped; the back control finishes it.
 */
package in.eltedor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.util.UserSession;

/**
 * 邮箱
 */
public class EmailAty extends BaseActivity implements View.OnClickListener {
    private LinearLayout backButton; // 返回
    private TextView titleText; // 标题
    private RelativeLayout mailRow; // 邮箱
    private TextView accountMailText; // 用户账号
    private RelativeLayout passwordRow; // 密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置视图
        setContentView(R.layout.aty_e_mail);
        // 基础初始化
        initViews();
        // 设置监听器
        setListeners();
    }

    // 初始化
    private void initViews() {
        titleText = (TextView) findViewById(R.id.actionbar_title);
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        mailRow = (RelativeLayout) findViewById(R.id.account_mail_rl);
        accountMailText = (TextView) findViewById(R.id.account_user_mail);
        passwordRow = (RelativeLayout) findViewById(R.id.account_modify_password);

        titleText.setText(R.string.ac_e_mail);

        // 设置user name
        accountMailText.setText(UserSession.getInstance().getUserName(this));
    }

    // 设置监听器
    private void setListeners() {
        backButton.setOnClickListener(this);
        mailRow.setOnClickListener(this);
        passwordRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                EmailAty.this.finish();
                break;
            case R.id.account_mail_rl:
                // Each row starts its screen without asking for a result; the displayed name is
                // refreshed in onResume instead.
                startActivity(new Intent(this, ChangeMailActivity.class));
                break;
            case R.id.account_modify_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置user name
        accountMailText.setText(UserSession.getInstance().getUserName(EmailAty.this));
    }
}
