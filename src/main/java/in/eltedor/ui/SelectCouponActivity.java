/*
 * Shows a list of coupons passed in as JSON and lets the user pick one, sending the chosen coupon
 * back to the caller as JSON. onCreate parses the list and the preselected coupon id from the
 * launching intent, turns that id into a list position, and hands both to the list adapter. A row
 * tap, the action-bar back button and the system back key each call returnSelectedCoupon before
 * the screen closes. Each of these exits therefore sets result code 1, with a coupon attached only
 * when a position is selected.
 */
package in.eltedor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.adapter.TicketsLVAdapter;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.entity.Coupon;

import java.util.List;

/**
 * 选择优惠券
 */

public class SelectCouponActivity extends BaseActivity implements View.OnClickListener, TicketsLVAdapter.CouponClickListener {
    private View rootView;
    private String unusedText = "";
    private TextView unusedTitleView;
    private TextView unusedSubtitleView;
    private TextView unusedHintView;
    private TextView unusedCountView;
    private List<Coupon> coupons;
    private TicketsLVAdapter couponAdapter;
    private int unusedPosition;

    private String lastShowPageKey = "lastShowPage";

    /**
     * Index into coupons of the chosen coupon, or -1 when none is chosen; returnSelectedCoupon
     * reads it to decide whether to attach a coupon.
     */
    private int selectedPosition = -1;
    private long selectedCouponId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tickets);

        Intent intent = getIntent();
        String couponListJson = intent.getStringExtra("couponListJson");
        selectedCouponId = intent.getLongExtra("selectCoupon", -1);

        // Without the JSON extra, coupons stays null, findCouponPosition returns -1 and the
        // adapter receives a null list.
        if (couponListJson != null) {
            coupons = JsonUtils.jsonToList(couponListJson, Coupon[].class);
        }

        selectedPosition = findCouponPosition(selectedCouponId, coupons);

        initViews();
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.select_coupon));
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_title_bottom_line).setVisibility(View.GONE);
        /**
         * 未使用的优惠券
         */
        ListView unusedListView = (ListView) findViewById(R.id.id_select_coupon_list_view);
        // The adapter gets this activity as its coupon click listener, so its use-now and share
        // callbacks land in the empty handlers below.
        couponAdapter = new TicketsLVAdapter(this, coupons, 1, 0, true, this);
        // Highlights the preselected row before the list is attached.
        couponAdapter.setSelectPosition(selectedPosition);
        unusedListView.setAdapter(couponAdapter);

        unusedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped row and refreshes the highlight, then sets the result before
                // finish so the caller receives the new choice.
                selectedPosition = position;
                couponAdapter.setSelectPosition(position);
                couponAdapter.notifyDataSetChanged();
                returnSelectedCoupon();
                finish();
            }
        });
    }

    /**
     * Linear scan that returns the index of the first coupon whose id equals selectedCouponId, or
     * -1 for a null or empty list or no match. For ids [10, 20, 30] and id 20 it returns 1.
     */
    private int findCouponPosition(long selectedCouponId, List<Coupon> coupons) {
        if (coupons != null && coupons.size() > 0) {
            for (int i = 0; i < coupons.size(); i++) {
                Coupon coupon = coupons.get(i);
                if (coupon.getId() == selectedCouponId) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onUseNowClick(int position) {

    }

    @Override
    public void onShareClick(Coupon coupon) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                returnSelectedCoupon();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before the default back handling finishes the activity, so the current
        // choice goes back with it.
        returnSelectedCoupon();
        super.onBackPressed();
    }

    /**
     * Puts the coupon at selectedPosition as JSON under the RESULT extra; with no selection the
     * intent has no RESULT extra but the result code is still 1.
     */
    public void returnSelectedCoupon() {
        Intent intent = new Intent(this, SelectCouponActivity.class);
        if (selectedPosition >= 0) {
            intent.putExtra("RESULT", JsonUtils.toJson2(coupons.get(selectedPosition)));
        }
        setResult(1, intent);
    }
}
