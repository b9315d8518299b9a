/*
 * Shows a shipment's tracking number and its trail list, with all data supplied through the
 * launching Intent. start packs the number and a copy of the trails into extras. onCreate finds
 * the views, builds a header-wrapped list adapter over the shared trails field and binds the
 * clicks, and then loadData fills that list and the number view. The copy button puts the
 * displayed number on the clipboard and is visible only when a number was passed.
 */
package in.eltedor.ui.shop.address;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.Trail;

import java.util.ArrayList;
import java.util.List;

public class LogisticsAty extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_ORDER_CODE = "order_code";
    public static final String EXTRA_NUM = "num";
    public static final String EXTRA_TRAIL_LIST = "trail_list";

    private String trackingNum;
    /**
     * Backing list shared with trailAdapter; loadData refills this same list in place so the
     * adapter sees the new items without being rebuilt.
     */
    private List<Trail> trails = new ArrayList<>();
    private TextView logisticsNumView;
    private CommonAdapter<Trail> trailAdapter;
    private HeaderAndFooterWrapper headerWrapper;
    private View copyButton;

    public static void start(Context context, String orderCode, String num, List<Trail> trails) {
        Intent starter = new Intent(context, LogisticsAty.class);
        starter.putExtra(EXTRA_ORDER_CODE, orderCode);
        starter.putExtra(EXTRA_NUM, num);
        // The trail extra is added only for a non-empty list, so for null or empty input loadData
        // finds no extra and trails stays empty. Copying into an ArrayList lets the list travel as
        // a Serializable extra, which loadData casts back.
        if (trails != null && trails.size() > 0) {
            ArrayList<Trail> param = new ArrayList<>();
            param.addAll(trails);
            starter.putExtra(EXTRA_TRAIL_LIST, param);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_info);
        // Order matters: initViews creates copyButton and trailAdapter, which bindListeners and
        // loadData then use; calling those first would hit null fields.
        initViews();
        bindListeners();
        loadData();
    }

    private void bindListeners() {
        copyButton.setOnClickListener(this);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
    }

    private void initViews() {
        RecyclerView trailRecycler = (RecyclerView) findViewById(R.id.id_logistics_recycler);
        logisticsNumView = (TextView) findViewById(R.id.id_logistics_num);
        copyButton = findViewById(R.id.id_iv_copy_num);

        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.logistics_title));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        trailRecycler.setLayoutManager(linearLayoutManager);
        trailAdapter = new CommonAdapter<Trail>(this, R.layout.item_logistics, trails) {
            @Override
            protected void convert(ViewHolder holder, Trail trail, int position) {
                bindTrailItem(holder, trail, position);
            }

            protected void bindTrailItem(ViewHolder holder, Trail trail, int position) {
                // The position here counts the single header row, so with three trails the items
                // get 1, 2 and 3. Item 1 hides its top line and gets the 13dp current dot with
                // darker text, item 3 hides its bottom line, and item 2 shows both lines with a
                // 7dp dot. Every branch sets both visibility and size because rows are recycled
                // and would otherwise keep the previous row's state.
                ViewGroup.LayoutParams dotParam = holder.getView(R.id.id_v_logistics_state).getLayoutParams();
                // position 0 is the header, so position 1 is the latest trail entry
                if (position == 1) {
                    holder.getView(R.id.id_trail_line_top).setVisibility(View.INVISIBLE);

                    holder.setTextColor(R.id.id_logistics_content, ContextCompat.getColor(getApplicationContext(), R.color.cl333333));

                    holder.setBackgroundRes(R.id.id_v_logistics_state, R.drawable.shape_logistics_current);
                    dotParam.width = dotParam.height = DeviceInfo.dpToPx(getApplicationContext(), 13.0F);
                } else {
                    holder.getView(R.id.id_trail_line_top).setVisibility(View.VISIBLE);
                    holder.setTextColor(R.id.id_logistics_content, ContextCompat.getColor(getApplicationContext(), R.color.cl666666));

                    holder.setBackgroundRes(R.id.id_v_logistics_state, R.drawable.shape_point);

                    dotParam.width = dotParam.height = DeviceInfo.dpToPx(getApplicationContext(), 7.0F);
                }

                // With a single trail, position 1 is both the first and the last item, so both of
                // its lines are hidden.
                if (trails.size() > 0) {
                    if (position == trails.size()) {
                        holder.getView(R.id.id_trail_line_bottom).setVisibility(View.INVISIBLE);
                    } else {
                        holder.getView(R.id.id_trail_line_bottom).setVisibility(View.VISIBLE);
                    }
                }

                holder.setText(R.id.id_logistics_content, trail.getDetail());
                holder.setText(R.id.id_logistics_item_time, TimeUtil.formatTime(trail.getUpdateTime()));
            }
        };

        headerWrapper = new HeaderAndFooterWrapper<>(trailAdapter);
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_logistics_header, null);
        headerWrapper.addHeaderView(headerView);
        trailRecycler.setAdapter(headerWrapper);
    }

    private void loadData() {
        Intent intent = getIntent();
        trackingNum = intent.getStringExtra(EXTRA_NUM);
        ArrayList<Trail> trailList = (ArrayList<Trail>) intent.getSerializableExtra(EXTRA_TRAIL_LIST);
        if (trailList != null) {
            trails.clear();
            trails.addAll(trailList);
            trailAdapter.notifyDataSetChanged();
        }

        // An empty or missing number shows placeholder text and hides the copy button, so
        // copyNumber only runs while the view holds a real number.
        if (!TextUtils.isEmpty(trackingNum)) {
            logisticsNumView.setText(trackingNum);
            copyButton.setVisibility(View.VISIBLE);
        } else {
            logisticsNumView.setText(getString(R.string.logistics_num_none));
            copyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_iv_copy_num:
                copyNumber();
                break;
        }
    }

    private void copyNumber() {
        // Copies the trimmed text shown in the view, and ClipData gets a null label. Any exception
        // from the clipboard is logged under pageTag and no toast is shown.
        String num = logisticsNumView.getText().toString().trim();
        if (!TextUtils.isEmpty(num)) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText(null, num);
                    clipboardManager.setPrimaryClip(clipData);
                    ToastUtil.show(this, getString(R.string.logistics_copy_sure));
                }
            } catch (Exception e) {
                LogUtil.logError(pageTag, "复制失败");
            }
        }
    }
}
