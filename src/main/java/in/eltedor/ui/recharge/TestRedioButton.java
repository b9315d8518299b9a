/*
 * Lets a tester start and end sign-in on one shared LoginHelper, which also receives the
 * activity's results so it can complete the sign-in flow.
 */
package in.eltedor.ui.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.ui.user.LoginHelper;

/**
 * Test screen with two buttons that start and end a Google sign-in through LoginHelper.
 */
public class TestRedioButton extends BaseActivity implements View.OnClickListener {
    /**
     * Built with this activity when the activity is constructed; both buttons and onActivityResult
     * use this same instance.
     */
    LoginHelper googleLoginHelper = new LoginHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_redio_button);
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.id_goolge_login).setOnClickListener(this);
        findViewById(R.id.id_goolge_logout).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // onStart and onStop only call through to the superclass.
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_goolge_login://登录
                googleLoginHelper.signIn();
                break;
            case R.id.id_goolge_logout://结束登录
                googleLoginHelper.signOut();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked; every result's data Intent is passed on to
        // the helper.
        googleLoginHelper.handleActivityResult(data);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
