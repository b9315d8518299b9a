/*
 * Renders coupons in a ListView. Each row's look depends on three values fixed at construction:
 * the coupon state mType, the coupon kind ticketType and the picking mode isSelect. getView reuses
 * the row's TicketViewHolder through the view tag. It then fills the amount block, state styling,
 * expiry, source and title, and wires the share, use-now and detail-toggle clicks to the
 * CouponClickListener or to couponDetailShowMap. Only selectPosition, set from outside, and the
 * expanded flags in couponDetailShowMap change afterwards, and a new selectPosition shows only
 * once the rows are redrawn.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.Coupon;
import in.eltedor.entity.CouponProp;

import java.util.HashMap;
import java.util.List;

public class TicketsLVAdapter extends BaseAdapter {
    private List<Coupon> mData;
    private Context context;

    /**
     * Share passes the whole Coupon, while use-now passes only the row position, so the receiver
     * has to look the coupon up in its own list.
     */
    public interface CouponClickListener {
        void onShareClick(Coupon couponData);

        void onUseNowClick(int position);
    }

    private int mType;//优惠券状态
    private int ticketType;//不同优惠劵类型
    /**
     * -1 matches no row, so no check mark shows until setSelectPosition is called.
     */
    private int selectPosition = -1;
    /**
     * When true, unused coupons hide both the share and use-now buttons, leaving the rows only for
     * picking.
     */
    private boolean isSelect = false;
    private CouponClickListener mshareClick;
    /**
     * Remembers which rows have their description expanded. It is keyed by list position, not by
     * coupon, so a flag stays with the row index if the data is reordered or replaced.
     */
    private HashMap<Integer,Boolean> couponDetailShowMap = new HashMap<>();

    public TicketsLVAdapter(Context context, List<Coupon> data, int ticketType, int type, boolean isSelect, CouponClickListener shareClick) {
        this.mData = data;
        this.context = context;
        mType = type;
        this.ticketType = ticketType;
        this.isSelect = isSelect;
        mshareClick = shareClick;

    }

    /**
     * Only stores the index; each row's check mark changes on its next getView call.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        TicketViewHolder tvh;
        // The layout is inflated against the parent with attachToRoot false, so it keeps its
        // layout parameters and ListView adds the row itself. Saving the holder as the tag spares
        // later findViewById calls.
        if (view == null) {
            tvh = new TicketViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_tickets_t, viewGroup, false);
            tvh.couponTypeTv = (TextView) view.findViewById(R.id.id_coupon_type);
            tvh.couponNameTv = (TextView) view.findViewById(R.id.id_coupon_name);
            tvh.validTimeTv = (TextView) view.findViewById(R.id.id_coupon_valid_time);
            tvh.useConditionTv = (TextView) view.findViewById(R.id.id_coupon_use_condition);
            tvh.discountPriceTv = (TextView) view.findViewById(R.id.id_coupon_discount_price);
            tvh.priceTypeTv = (TextView) view.findViewById(R.id.id_coupon_price_type);
            tvh.detailTv = (TextView) view.findViewById(R.id.coupon_detail);
            tvh.picDetailIv = (ImageView) view.findViewById(R.id.pic_detail);
            tvh.selectIv = (ImageView) view.findViewById(R.id.id_coupon_select);
            tvh.sealIv = (ImageView) view.findViewById(R.id.id_coupon_seal);
            tvh.shareView = view.findViewById(R.id.id_coupon_share);
            tvh.useNowView = view.findViewById(R.id.id_use_now);
            tvh.checkDetailView = view.findViewById(R.id.coupon_check_detail);
            view.setTag(tvh);
        } else {
            tvh = (TicketViewHolder) view.getTag();
        }

        // Visibility is set both ways on every bind because a recycled row may still show another
        // row's mark.
        if (selectPosition == position) {
            tvh.selectIv.setVisibility(View.VISIBLE);
        } else {
            tvh.selectIv.setVisibility(View.GONE);
        }
        final Coupon coupon = mData.get(position);
        // For ticketType 3 the amount block shows a duration and its unit taken from the coupon
        // props, and the spending condition is hidden.
        if (ticketType == 3) {
            tvh.useConditionTv.setVisibility(View.INVISIBLE);
            tvh.discountPriceTv.setVisibility(View.VISIBLE);
            tvh.priceTypeTv.setVisibility(View.VISIBLE);
            CouponProp vipCardCoupon = coupon.getProps();
            // Only props whose type equals "VIP" supply a duration; calling "VIP".equals copes
            // with a null type. Any other props, or none, hide both amount views.
            if (vipCardCoupon != null && "VIP".equals(vipCardCoupon.getType())) {
                tvh.discountPriceTv.setText(String.valueOf(vipCardCoupon.getDuration()));
                String unit = vipCardCoupon.getUnit();
                tvh.priceTypeTv.setText(VpnUtils.getTimeUnitLabel(unit));
            } else {
                tvh.discountPriceTv.setVisibility(View.INVISIBLE);
                tvh.priceTypeTv.setVisibility(View.INVISIBLE);
            }
        } else {
            // Other kinds show a spend threshold. For example, reachedPrice 50 gives 满, then the
            // currency_unit string, then 50, then 可用. A value of 0 gives the coupon_no_threshold
            // string, and a negative value sets no text.
            if (coupon.getProps().getReachedPrice() > 0) {
                tvh.useConditionTv.setText("满" + context.getResources().getString(R.string.currency_unit) + coupon.getProps().getReachedPrice() + "可用");
            } else if (coupon.getProps().getReachedPrice() == 0) {
                tvh.useConditionTv.setText(context.getString(R.string.coupon_no_threshold));
            }
            // The fee is appended to an empty string to turn the number into text.
            tvh.discountPriceTv.setText(coupon.getProps().getFee() + "");
            tvh.useConditionTv.setVisibility(View.VISIBLE);
            tvh.discountPriceTv.setVisibility(View.VISIBLE);
            tvh.priceTypeTv.setVisibility(View.VISIBLE);
            tvh.priceTypeTv.setText(context.getString(R.string.common_currency));
        }

        // Styling follows mType. Values 1 and -1 grey the texts, pick the used or invalid seal
        // image and hide both buttons. Value 0 uses the active colours and hides the seal.
        if (mType == 1 || mType == -1) {
            //已使用&已过期
            tvh.sealIv.setBackgroundResource(mType == 1 ? R.drawable.pic_coupon_item_used : R.drawable.pic_coupon_item_invalid);
            tvh.shareView.setVisibility(View.INVISIBLE);
            tvh.useNowView.setVisibility(View.INVISIBLE);
            tvh.couponNameTv.setTextColor(context.getResources().getColor(R.color.cl666666));
            tvh.discountPriceTv.setTextColor(context.getResources().getColor(R.color.cl666666));
            tvh.priceTypeTv.setTextColor(context.getResources().getColor(R.color.cl666666));
        } else if (mType == 0) {
            //未使用优惠卷
            tvh.couponNameTv.setTextColor(context.getResources().getColor(R.color.cl333333));
            tvh.discountPriceTv.setTextColor(context.getResources().getColor(R.color.cl2fc78e));
            tvh.priceTypeTv.setTextColor(context.getResources().getColor(R.color.cl2fc78e));
            tvh.sealIv.setVisibility(View.GONE);
            if (isSelect) {
                tvh.shareView.setVisibility(View.GONE);
                tvh.useNowView.setVisibility(View.GONE);
            } else {
                // Giftable 1 or 2 shows share, with a listener that hands this row's coupon to the
                // callback. Giftable 0 hides it, and any other value leaves its visibility
                // unchanged.
                if (coupon.getGiftable() == 1 || coupon.getGiftable() == 2) {
                    tvh.shareView.setVisibility(View.VISIBLE);
                    tvh.shareView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (null != mshareClick) {
                                mshareClick.onShareClick(coupon);
                            }
                        }
                    });
                } else if(coupon.getGiftable() == 0){
                    tvh.shareView.setVisibility(View.INVISIBLE);
                }

            }
        }

        // The expiry line is the coupon_expire_time_label string followed by the date from
        // TimeUtil.formatDate.
        tvh.validTimeTv.setText(context.getResources().getString(R.string.coupon_expire_time_label) + TimeUtil.formatDate(coupon.getExpireTime()));
        // Source 5 blanks the source label even when a source name exists.
        if (TextUtils.isEmpty(coupon.getSourceName()) || coupon.getSource() == 5) {
            tvh.couponTypeTv.setText("");
        } else {
            tvh.couponTypeTv.setText(coupon.getSourceName());
        }

        tvh.couponNameTv.setText(coupon.getTitle());

        //使用按钮监听
        tvh.useNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mshareClick) {
                    LogUtil.logError("------>","     position="+position);
                    mshareClick.onUseNowClick(position);

                }
            }
        });
        //优惠券详情显示
        
        if(couponDetailShowMap.containsKey(position)){
            boolean isShow = couponDetailShowMap.get(position);
            tvh.detailTv.setVisibility(isShow?View.VISIBLE:View.GONE);
            tvh.picDetailIv.setImageResource(isShow?R.drawable.pic_coupon_item_up:R.drawable.pic_coupon_item_show);
        }else{
            tvh.detailTv.setVisibility(View.GONE);
            tvh.picDetailIv.setImageResource(R.drawable.pic_coupon_item_show);
        }
        
        // Null props give an empty description.
        tvh.detailTv.setText(coupon.getProps() != null ? coupon.getProps().getDesc() : "");
        
        // The final copy lets the click listener reach this row's views without another tag
        // lookup.
        final TicketViewHolder viewHolder = tvh;
        tvh.checkDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag for this position and updates the views directly, so the change
                // shows without notifying the adapter. The first click on any row always expands
                // it.
                if(couponDetailShowMap.containsKey(position)){
                    boolean isShow = couponDetailShowMap.get(position);
                    viewHolder.detailTv.setVisibility(isShow?View.GONE:View.VISIBLE);
                    couponDetailShowMap.put(position,!isShow);
                    viewHolder.picDetailIv.setImageResource(isShow?R.drawable.pic_coupon_item_show:R.drawable.pic_coupon_item_up);
                }else{
                    viewHolder.detailTv.setVisibility(View.VISIBLE);
                    viewHolder.picDetailIv.setImageResource(R.drawable.pic_coupon_item_up);
                    couponDetailShowMap.put(position,true);
                }
            }
        });
        
        return view;
    }

    /**
     * Plain holder of the row's child views, stored as the row's tag.
     */
    private class TicketViewHolder {
        private TextView couponTypeTv;
        private TextView couponNameTv;
        private TextView validTimeTv;
        private TextView useConditionTv;
        private TextView discountPriceTv;
        private TextView priceTypeTv;
        private TextView detailTv;
        private ImageView picDetailIv;
        private ImageView selectIv;
        private ImageView sealIv;
        private View shareView;
        private View useNowView;
        private View checkDetailView;
    }

    
    /**
     * Maps DAY, HOUR and MINUTE to Chinese unit words, and any other value to an empty string. A
     * switch on a null String throws NullPointerException.
     */
    private String convertUnit(String unitStr) {

        String result = "";
        switch (unitStr) {
            case "DAY":
                result = "天";
                break;
            case "HOUR":
                result = "小时";
                break;
            case "MINUTE":
                result = "分钟";
                break;
            default:
                break;
        }

        return result;

    }
}
