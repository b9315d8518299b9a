/*
 * Shows a reward popup that lists coupons above a banner ad, with a header image chosen by
 * DialogType. Callers chain setRewardData, setType and setReWardDailogLisener before show().
 * onCreate then binds the list into a RecyclerView, loads the banner and sizes the layout. The
 * banner callbacks size the dialog again when the ad fails, is dismissed or reports its picture
 * height, each through setDialogHeight, which reads the shared coupon list. Showing records the
 * listed coupon ids, and the close button plays an exit animation whose end performs the real
 * dismiss, which notifies the listener's onCancel.
 */
package in.eltedor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import in.eltedor.R;
import in.ads.AdError;
import in.eltedor.ad.banner.BannerAdListener;
import in.eltedor.ad.banner.BannerInAdView;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.Coupon;
import in.eltedor.ui.main.CouponSync;
import in.eltedor.ui.mytickets.MyTicketsActivity;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own dismiss listener and as the click handler for the close button.
 */
public class RewardDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private static final String TAG = RewardDialog.class.getSimpleName();
    private View       mDialogView;
    /**
     * 进入动画
     */
    private AnimationSet enterAnim;
    /**
     * 退出动画
     */
    private AnimationSet quitAnim;
    /**
     * 卡券列表
     */
    List<Coupon> mCouponList = new ArrayList();
    /**
     * 取消的监听器
     */
    private RewardDialogListener mRewardDialogListener;
    private RecyclerView         mRecycler;
    /**
     * 广告View
     */
    private BannerInAdView       mBanner;
    /**
     * 对话框类型
     */
    private DialogType           mType;
    /**
     * Banner ad unit id, reset to 2300 on each onCreate and switched to 2200 for TYPE_NEW_USER; it
     * is also passed to UrlRouter when the ad is clicked.
     */
    private int                  mAdUnitId;
    /**
     * 可变化的TextView
     */
    private TextView             mBottomTv;
    private View                 mWrap;
    private View                 mContentV;

    /**
     * 设置数据
     */
    public RewardDialog setRewardData(List<Coupon> data) {
        if(data!=null) {
            // Appends rather than replaces, so repeated calls accumulate; onCreate binds the
            // adapter to this same list, so data belongs here before the dialog is first shown.
            mCouponList.addAll(data);
        }

        return this;
    }

    /**
     * 设置监听对象
     */
    public RewardDialog setReWardDailogLisener(RewardDialogListener listener) {
        mRewardDialogListener = listener;
        return this;
    }

    /**
     * 设置类型
     */
    public RewardDialog setType(DialogType type) {
        mType = type;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward);
        mAdUnitId = 2300;
        if(getWindow() != null) {
            // Root content view that both animations run on; if there is no window it stays null,
            // and onStart and the close button then skip animating.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        ImageView topImg = (ImageView) findViewById(R.id.id_iv_reward_top);
        mRecycler = (RecyclerView) findViewById(R.id.id_recycler_reward_coupon);
        mWrap = findViewById(R.id.id_reward_dialog_wrap);
        mContentV = findViewById(R.id.id_ll_reward_dialog_content);
        mBottomTv = (TextView) findViewById(R.id.id_tv_reward_bottom);
        mBanner = (BannerInAdView) findViewById(R.id.reward_banner);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Sizes the layout with 67 dp of extra room before the banner has reported anything.
        setDialogHeight();
        int picId;
        // mType must be set through setType first, because a switch on a null enum throws
        // NullPointerException.
        switch(mType) {
            case TYPE_CHECK_IN:
                picId = R.drawable.dialog_award_top_checkin;
                break;
            case TYPE_NEW_USER:
                mAdUnitId = 2200;
                picId = R.drawable.dialog_award_top_newuser;
                break;
            case TYPE_EVENT_CODE:
                picId = R.drawable.dialog_award_top_exchange;
                break;
            case TYPE_NEW_REWARD:
                picId = R.drawable.dialog_award_top_new_reward;
                break;
            default:
                picId = R.drawable.dialog_award_top_exchange;
                break;
        }
        topImg.setBackground(ContextCompat.getDrawable(getContext(), picId));
        mBanner.setAdUnitId(mAdUnitId);
        mBanner.setBannerAdInListener(mBannerAdInListener);
        mBanner.loadAds();
        // The adapter renders each coupon from mCouponList with item_reward_tickets; value, unit
        // and detail text depend on the coupon type.
        mRecycler.setAdapter(new CommonAdapter<Coupon>(getContext(), R.layout.item_reward_tickets, mCouponList) {
            @Override
            protected void convert(ViewHolder holder, final Coupon coupon, int position) {
                holder.setText(R.id.id_tv_reward_coupon_name, coupon.getTitle());
                holder.setText(R.id.id_tv_reward_coupon_valid_time, calcValid(coupon.getExpireTime()));
                //满减类型
                if(coupon.getCouponType() == 2) {
                    if(coupon.getProps() != null) {
                        holder.setText(R.id.id_tv_reward_coupon_value, "" + coupon.getProps().getFee());
                        holder.setText(R.id.id_tv_reward_coupon_unit, getContext().getString(R.string.common_currency));
                        holder.setVisible(R.id.id_tv_reward_coupon_detail, true);
                        if(coupon.getProps().getReachedPrice() > 0) {
                            holder.setText(R.id.id_tv_reward_coupon_detail,
                                "满" + getContext().getResources().getString(R.string.currency_unit) + coupon.getProps().getReachedPrice() + "可用");
                        } else if(coupon.getProps().getReachedPrice() == 0) {
                            //无门槛
                            holder.setText(R.id.id_tv_reward_coupon_detail, getContext().getString(R.string.coupon_no_threshold));
                        }
                    }
                }
                //时长类型
                else if(coupon.getCouponType() == 3) {
                    // Type 3 shows the duration with a unit label from VpnUtils and hides the
                    // detail line.
                    holder.setText(R.id.id_tv_reward_coupon_value, String.valueOf(coupon.getProps().getDuration()));
                    holder.setText(R.id.id_tv_reward_coupon_unit, VpnUtils.getTimeUnitLabel(coupon.getProps().getUnit()));
                    holder.setVisible(R.id.id_tv_reward_coupon_detail, false);
                }
                holder.setOnClickListener(R.id.id_tv_use_coupon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), MyTicketsActivity.class);
                        // Type 3 opens the tickets screen with from=EXCHANGE; type 2 and every
                        // other type fall through to default and send DISCOUNT.
                        switch(coupon.getCouponType()) {
                            //优惠
                            case 2:
                            default:
                                intent.putExtra("from", "DISCOUNT");
                                getContext().startActivity(intent);
                                break;
                            //兑换类型
                            case 3:
                                intent.putExtra("from", "EXCHANGE");
                                getContext().startActivity(intent);
                                break;
                        }
                        // Plain Dialog.dismiss, so this path closes without the exit animation but
                        // still reaches onDismiss.
                        dismiss();
                    }
                });
            }
        });
        (findViewById(R.id.id_iv_reward_close)).setOnClickListener(this);
        setOnDismissListener(this);
        setOnShowListener(showListener);

    }

    /**
     * Runs each time the dialog is shown, passing the whole current coupon list to CouponSync.
     */
    DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            /**
             * 将已展示过的优惠券id记录起来
             */
            CouponSync.recordCouponIds(getContext(), mCouponList);
        }
    };

    /**
     * 广告回调
     */
    private BannerAdListener mBannerAdInListener = new BannerAdListener() {
        @Override
        public void onError(BannerInAdView ad, AdError error) {
            // On load failure the banner is removed and the layout is recomputed with no extra
            // height.
            mBanner.setVisibility(View.GONE);
            setDialogHeight(0);
        }

        @Override
        public void onAdLoaded(BannerInAdView ad) {
        }

        @Override
        public void onAdClicked(BannerInAdView ad, String url) {
            UrlRouter.openUrlWithStat(getContext(), url, mAdUnitId, ad.getName());
        }

        @Override
        public void onLoggingImpression(BannerInAdView ad) {
        }

        @Override
        public void onBannerDismissed(BannerInAdView ad) {
            setDialogHeight(0);
        }

        @Override
        public void onShowBanner(BannerInAdView ad) {
            // Converts the banner picture's pixel height to dp and uses it as the extra height,
            // but only when the view already has a height and the converted value is positive.
            int height = ad.getPicHeight();
            LogUtil.logError(TAG, "onShowBanner,height:" + height);
            if(ad.getHeight() > 0) {
                int dbHeight = DeviceInfo.pxToDp(getContext(), height);
                if(dbHeight > 0) {
                    LogUtil.logError(TAG, "onShowBanner,height:(db)" + dbHeight);
                    setDialogHeight(dbHeight);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        // Plays the enter animation whenever the dialog starts.
        if(mDialogView == null || enterAnim == null) {
            return;
        }
        mDialogView.startAnimation(enterAnim);
    }

    public RewardDialog(Context context) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        // The back key can close the dialog, but touches outside it do not.
        setCanceledOnTouchOutside(false);
        enterAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // The real close waits for the exit animation to end and is posted to the view's
                // queue; RewardDialog.super.dismiss reaches Dialog's own dismiss from this inner
                // class.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        RewardDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called for every dismissal: close button, use button or back key.
        if(mRewardDialogListener != null) {
            mRewardDialogListener.onCancel();
        }
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.id_iv_reward_close:
                if(mDialogView == null || quitAnim == null) {
                    return;
                }
                // Only starts the animation; quitAnim's end callback performs the dismissal.
                mDialogView.startAnimation(quitAnim);
                break;
            default:
                break;
        }
    }

    /**
     * 对话框的类型
     */
    public enum DialogType {
        TYPE_CHECK_IN, TYPE_NEW_USER, TYPE_EVENT_CODE, TYPE_NEW_REWARD
    }

    /**
     * 礼物对话框关闭事件
     */
    public interface RewardDialogListener {
        void onCancel();
    }

    /**
     * 设置Dilaog高度
     */
    private void setDialogHeight() {
        // 67 dp is the extra room reserved before the banner size is known.
        setDialogHeight(67);
    }

    /**
     * 设置整体高度
     */
    private void setDialogHeight(int extra) {
        // Heights are in dp. For example, 2 coupons with extra 67 give a 160 dp list and 305 + 67
        // = 372 dp of content, and the wrapper gets 372 + 112 = 484 dp.
        int totalHeight = 0;
        int recycleHeight = 0;
        int bottomTextHeight = 0;
        int paddingHeight = 112;
        RelativeLayout.LayoutParams rLParams = (RelativeLayout.LayoutParams) mBottomTv.getLayoutParams();
        // Only list sizes of one, two and three or more set heights; with no coupons the list
        // height stays 0 and the total is just extra.
        if(mCouponList.size() == 1) {
            recycleHeight = 80;
            bottomTextHeight = 239;
        }
        //2张
        else if(mCouponList.size() == 2) {
            recycleHeight = 160;
            bottomTextHeight = 305;
        }
        //3张及以上
        else if(mCouponList.size() >= 3) {
            recycleHeight = 200;
            bottomTextHeight = 345;
            // Only three or more coupons swap the bottom text background.
            mBottomTv.setBackgroundResource(R.drawable.dialog_award_bottom);
        }
        bottomTextHeight += extra;
        totalHeight = bottomTextHeight;
        // With no coupons and zero extra the total stays 0, and the layout is left unchanged.
        if(totalHeight > 0) {
            mRecycler.getLayoutParams().height = DeviceInfo.dpToPx(getContext(), recycleHeight);
            mContentV.getLayoutParams().height = DeviceInfo.dpToPx(getContext(), totalHeight);
            ViewGroup.LayoutParams wrapParams = mWrap.getLayoutParams();
            wrapParams.height = DeviceInfo.dpToPx(getContext(), totalHeight + paddingHeight);
        }

    }

    /**
     * 计算有效天数
     */
    private String calcValid(long expTime) {
        // Remaining time in milliseconds until expiry; an expiry already passed gives an empty
        // string.
        Long diff = expTime - System.currentTimeMillis();
        if(diff > 0) {
            // Whole days rounded down. For example, 3.5 days left gives 3 and the "有效期3天" text,
            // while 1.5 days gives 1 and the today-only text.
            long day = (long) (diff / (24 * 60 * 60 * 1000.0));
            if(day <= 1) {
                return "今日有效";
            } else {
                return "有效期" + day + "天";
            }
        } else {
            return "";
        }
    }
}
