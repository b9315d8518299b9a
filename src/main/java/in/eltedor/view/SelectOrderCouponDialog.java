/*
 * Dialog that lets the user choose how an order is discounted: by a sales promotion (option 0), by
 * a coupon (option 1) or by neither (option 2). The constructor works out a default option from
 * the data it is given, and onCreate hides any section that has no data and marks the check box
 * for the current option. Taps on rows, check boxes and coupon texts change the shared option
 * field and swap the check-box backgrounds. Confirm passes option to onSure and closes the dialog.
 * Tapping the coupon discount or arrow also calls selectCoupon, so the caller can push a new
 * coupon through updateCouponInfo.
 */
package in.eltedor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.entity.Coupon;
import in.eltedor.entity.SalesPromotion;
import android.view.animation.AnimationUtils;

import java.util.List;

@SuppressWarnings("deprecation")
public class SelectOrderCouponDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the current choice: 0 for promotion, 1 for coupon, 2 for none, and -1 while no default
     * could be chosen and none was passed in.
     */
    private static final String TAG = SelectOrderCouponDialog.class.getSimpleName();

    private View mDialogView;

    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    private Coupon coupon;
    private List<SalesPromotion> salesPromotions;

    private TextView mTitleTV;
    private TextView mContentTV;
    private Button mSureBtn;
    private Button mCancelBtn;
    private ImageView mImageView;

    private String mTitleText = "Prompt:";

    private String mContentText;

    private String mSureBtnText = "OK";

    private String mCancelBtnText = "Cancel";

    private int mImageResource;

    private onBtnClickListener mBtnClickListener;

    private ListView promotionList;

    private int option = -1;

    private onBtnClickListener listener;

    private View mSelectPromotionBtn;
    private ImageView mSelectCouponBtn;
    private View mSelectNoneBtn;
    private View mSelectCouponView;

    public SelectOrderCouponDialog(Context context, Coupon coupon, List<SalesPromotion> promotions, int option, onBtnClickListener listener) {
        super(context, R.style.alert_dialog);
        // An empty list is turned into null so that the null checks below and in onCreate treat
        // "no promotions" as one case.
        if((promotions != null) && (promotions.size() <= 0)){
            promotions = null;
        }
        this.listener = listener;
        this.coupon = coupon;
        this.salesPromotions = promotions;
        // Sets the default from the data present: promotions only gives 0, coupon only gives 1,
        // and both give 0. When neither is present, option stays -1.
        if(coupon == null && promotions != null){
            this.option = 0;
        }else if(coupon != null && promotions ==null){
            this.option = 1;
        }else if(coupon != null && promotions != null){
            this.option = 0;
        }
        // This is the constructor parameter, which shadows the field. A non-negative value passed
        // by the caller overrides the default, so passing 2 with both coupon and promotions
        // present preselects "none".
        if (option >= 0){
            this.option = option;
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // dialog overlay enter and quit animation
        mModalInAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        // The casts assume that each animation resource has a set as its root element.
        mModalOutAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new AnimationSet.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting runs the base dismiss on a later pass of the view's message queue, after
                // this animation callback has returned. SelectOrderCouponDialog.super bypasses any
                // dismiss defined in this class.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        SelectOrderCouponDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public static void newInstance(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_order_coupon);
        if (getWindow() != null) {
            // mDialogView stays null when there is no window. onStart then skips the enter
            // animation.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if(this.salesPromotions != null && this.salesPromotions.size() > 0) {
            promotionList = (ListView) findViewById(R.id.id_promotion_list);
            PromotionListAdapter adapter = new PromotionListAdapter();
            // A tap on any row selects the promotion option as a whole, the same as the promotion
            // check box. The check-box fields are assigned further down in onCreate, before any
            // tap can arrive.
            promotionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    option = 0;
                    mSelectPromotionBtn.setBackgroundResource(R.drawable.check_box_checked);
                    mSelectCouponBtn.setBackgroundResource(R.drawable.check_box_normal);
                    mSelectNoneBtn.setBackgroundResource(R.drawable.check_box_normal);
                }
            });
            promotionList.setAdapter(adapter);
        }else{
            // With no promotions, the whole promotion section is hidden instead of showing an
            // empty list.
            findViewById(R.id.id_ll_sales_promotions).setVisibility(View.GONE);
        }

        // The coupon title selects the coupon only. The discount text and the arrow also ask the
        // listener for the coupon list (see onClick).
        if(this.coupon != null){
            TextView title =(TextView) findViewById(R.id.id_tv_coupon_title);
            title.setOnClickListener(this);
            TextView discount =(TextView) findViewById(R.id.id_tv_coupon_discount);
            discount.setOnClickListener(this);
            title.setText(String.valueOf(getContext().getString(R.string.coupon_0) + ":" + coupon.getTitle()));
            // For a fee of 5 this gives "- " followed by the currency unit, a space and "5".
            String price = "- " + getContext().getResources().getString(R.string.currency_unit)+" " + this.coupon.getProps().getFee();
            discount.setText(price);
            findViewById(R.id.id_iv_coupon_arrow).setOnClickListener(this);
        }else{
            findViewById(R.id.id_rl_coupon_item).setVisibility(View.GONE);
        }
        mSelectPromotionBtn =  findViewById(R.id.id_Iv_select_promotion);
        mSelectCouponBtn = (ImageView) findViewById(R.id.id_Iv_select_coupon);
        mSelectNoneBtn = findViewById(R.id.id_iv_not_select);
        // With option -1, no box is marked checked here.
        if(option == 0){
            mSelectPromotionBtn.setBackgroundResource(R.drawable.check_box_checked);
        }else if(option == 1){
            mSelectCouponBtn.setBackgroundResource(R.drawable.check_box_checked);
        }else if(option == 2){
            mSelectNoneBtn.setBackgroundResource(R.drawable.check_box_checked);
        }
        findViewById(R.id.id_button_confirm).setOnClickListener(this);
        mSelectPromotionBtn.setOnClickListener(this);
        mSelectCouponBtn.setOnClickListener(this);
        mSelectNoneBtn.setOnClickListener(this);
        findViewById(R.id.id_tv_not_select).setOnClickListener(this);
        mSelectCouponView = findViewById(R.id.id_rl_select_coupon);
        mSelectCouponView.setOnClickListener(this);
    }

    /**
     * Refreshes only the two coupon texts. It does not replace the stored coupon or change option.
     * A null coupon is ignored. It finds the views in the layout set by onCreate, so it must be
     * called after the dialog has been created.
     */
    public void updateCouponInfo(Coupon coupon){
        if(coupon != null){
            TextView title =(TextView) findViewById(R.id.id_tv_coupon_title);
            TextView discount =(TextView) findViewById(R.id.id_tv_coupon_discount);
            title.setText(String.valueOf(getContext().getString(R.string.coupon_0) + ":" + coupon.getTitle()));
            String price = "- " + getContext().getResources().getString(R.string.currency_unit)+" " + coupon.getProps().getFee();
            discount.setText(price);
        }
    }

    /**
     * Caches one row's two text views in the row's tag, so recycled rows skip findViewById.
     */
    class Holder {
        private TextView promotionDesc;
        private TextView promotionPrice;

        public Holder(View view) {
            promotionDesc = (TextView) view.findViewById(R.id.id_promotion_desc);
            promotionPrice = (TextView) view.findViewById(R.id.id_promotion_price);
        }
    }


    private class PromotionListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Returns 0 when there are no promotions, so the list stays empty.
            return salesPromotions == null? 0: salesPromotions.size();
        }

        @Override
        public SalesPromotion getItem(int position) {
            return salesPromotions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A new row is inflated only when there is no recycled view. Otherwise the Holder
            // stored in its tag is reused.
            if(null == convertView){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_order_promotion_item, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (Holder)convertView.getTag();
            }
            SalesPromotion item = getItem(position);
            // Rows are numbered from 1, so position 0 is shown with "1" before its title.
            holder.promotionDesc.setText("活动"+(position + 1) + ":"+item.getTitle());
            // Mode 3 hides the price with INVISIBLE, which keeps its space in the row. The else
            // branch sets VISIBLE again because a recycled row may have been hidden by an earlier
            // mode-3 item.
            if(item.getMode() == 3){
                holder.promotionPrice.setVisibility(View.INVISIBLE);
            }else{
                holder.promotionPrice.setText("- "+ getContext().getResources().getString(R.string.currency_unit) +" "+ item.getPromotion().getDiscountPrice());
                holder.promotionPrice.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    @Override
    protected void onStart() {
        // The enter animation runs on the content view each time the dialog starts.
        if (null != mDialogView) {
            if (mModalInAnim != null) {
                mDialogView.startAnimation(mModalInAnim);
            }
        }
    }

    /**
     * The value is always stored. It is applied to the view only when the view field is set.
     * Returns this so that setters can be chained.
     */
    public SelectOrderCouponDialog setTitleText(String title) {
        mTitleText = title;
        if (mTitleTV != null && mTitleText != null) {
            mTitleTV.setText(mTitleText);
        }
        return this;
    }

    /**
     * A resource id of 0 is stored but not applied.
     */
    public SelectOrderCouponDialog setDialogImage(int resId) {
        mImageResource = resId;
        if (mImageView != null && mImageResource != 0) {
            mImageView.setImageResource(mImageResource);
        }
        return this;
    }

    public SelectOrderCouponDialog setCancelBtnText(String cancelBtnText) {
        mCancelBtnText = cancelBtnText;
        if (mCancelBtn != null && mCancelBtnText != null) {
            mCancelBtn.setText(mCancelBtnText);
        }
        return this;
    }

    /**
     * Sets both listener fields. onClick and onSure calls go through listener, which replaces the
     * one given to the constructor.
     */
    public SelectOrderCouponDialog setBtnClickListener(onBtnClickListener mBtnClickListener) {
        this.mBtnClickListener = mBtnClickListener;
        this.listener = mBtnClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each case sets option and marks exactly one of the three check boxes, so the boxes
            // always match option.
            case R.id.id_tv_coupon_title:
            case R.id.id_Iv_select_coupon:
                option = 1;
                mSelectPromotionBtn.setBackgroundResource(R.drawable.check_box_normal);
                mSelectCouponBtn.setBackgroundResource(R.drawable.check_box_checked);
                mSelectNoneBtn.setBackgroundResource(R.drawable.check_box_normal);
                break;
            case R.id.id_tv_coupon_discount:
            case R.id.id_iv_coupon_arrow:
                option = 1;
                mSelectPromotionBtn.setBackgroundResource(R.drawable.check_box_normal);
                mSelectCouponBtn.setBackgroundResource(R.drawable.check_box_checked);
                mSelectNoneBtn.setBackgroundResource(R.drawable.check_box_normal);
                if(listener != null) listener.selectCoupon();
                break;
            case R.id.id_iv_not_select:
            case R.id.id_tv_not_select:
                option = 2;
                mSelectPromotionBtn.setBackgroundResource(R.drawable.check_box_normal);
                mSelectCouponBtn.setBackgroundResource(R.drawable.check_box_normal);
                mSelectNoneBtn.setBackgroundResource(R.drawable.check_box_checked);
                break;
            case R.id.id_Iv_select_promotion:
                option = 0;
                mSelectPromotionBtn.setBackgroundResource(R.drawable.check_box_checked);
                mSelectCouponBtn.setBackgroundResource(R.drawable.check_box_normal);
                mSelectNoneBtn.setBackgroundResource(R.drawable.check_box_normal);
                break;
            case R.id.id_button_confirm:
                // Reports the option at the moment of confirming, which can be -1 if no default
                // existed and nothing was tapped. cancel() then closes the dialog through the
                // framework's cancel path.
                if(listener != null) listener.onSure(option);
                cancel();
                break;
        }

    }

    public interface onBtnClickListener {

        /**
         * Receives 0, 1, 2 or -1, matching the option field.
         */
        void onSure(int option);

        /**
         * 弹出优惠劵列表
         */
        void selectCoupon();

        void onCancel();
    }
}
