/*
 * Shows a RewardDialog inside its own activity so it can be opened from any Context. start passes
 * the coupons and the dialog type as extras. onCreate shows the dialog and finishes the activity
 * when the coupon list is empty or the dialog is cancelled.
 */
package in.eltedor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import in.eltedor.BaseActivity;
import in.eltedor.entity.Coupon;
import in.eltedor.view.RewardDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示RewardDialog的管理器
 *
 */
public class RewardDialogActivity extends BaseActivity {
    
    /**
     * 启动该Activity
     * @param context 上下文对象 启动Activity使用
     * @param couponList 优惠券列表
     */
    public static void start(Context context, ArrayList<Coupon> couponList, RewardDialog.DialogType type){
        Intent intent = new Intent(context, RewardDialogActivity.class);
        intent.putExtra("params_coupon", couponList);
        intent.putExtra("param_coupon_type", type);
        // NEW_TASK lets start be called with a Context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRewardDialog();
    }

    /**
     * 显示对应的RewardDialog
     */
    private void showRewardDialog() {
        ArrayList<Coupon> couponList = (ArrayList<Coupon>) getIntent().getSerializableExtra("params_coupon");
        // type is null when the extra was absent, and it goes to setType unchanged.
        RewardDialog.DialogType type = (RewardDialog.DialogType)getIntent().getSerializableExtra("param_coupon_type");
        // A missing or empty coupon list finishes the activity at once without showing anything.
        if (couponList == null || couponList.size() <= 0) {
            finish();
            return;
        }
        List<Coupon> couponsList = new ArrayList<>();
        couponsList.addAll(couponList);
        RewardDialog rewardDialog = new RewardDialog(this);
        rewardDialog.setRewardData(couponsList).setType(type).setReWardDailogLisener(new RewardDialog.RewardDialogListener() {
            @Override
            public void onCancel() {
                finish();
            }
        }).show();
    }
}
