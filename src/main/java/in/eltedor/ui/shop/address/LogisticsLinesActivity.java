/*
 * Lets the user pick one logistics line from a list of Freight objects supplied by the caller, and
 * returns the choice as an activity result. start puts the current type and a copy of the list
 * into the Intent and launches this screen for a result. onCreate then builds the RecyclerView
 * adapter, loads the extras into the shared freights list and selectedType, and wires the back and
 * note buttons. The adapter marks the row whose type matches selectedType, and a tap on any row
 * finishes the screen with that Freight.
 */
package in.eltedor.ui.shop.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.entity.Freight;
import in.eltedor.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

/** 选择物流线路页面。
 */
public class LogisticsLinesActivity extends BaseActivity implements OnClickListener{

	private static final String EXTRA_REQ_CODE = "param_req_code";
	/**
	 * Key under which the chosen Freight is returned in the result Intent, so callers read it in
	 * onActivityResult.
	 */
	public static final String EXTRA_RES_FREIGHT = "res_param_freight";
	private static final String EXTRA_SELECT_TYPE = "param_select_type";
	private static final String EXTRA_FREIGHT_LIST = "param_freight_list";
	
	private RecyclerView logisticsLinesView;
	private List<Freight> freights = new ArrayList<Freight>();
	private int initialSelectType;
	/**
	 * Type of the currently marked line: only rows whose getType equals this value show the
	 * selected image.
	 */
	private int selectedType = 0;

	private CommonAdapter<Freight> adapter;
	
	public static void start(Activity act,int reqCode, int selectType,List<Freight> freights){
		Intent intent = new Intent(act, LogisticsLinesActivity.class);
		intent.putExtra(EXTRA_SELECT_TYPE, selectType);
		// The list is copied into an ArrayList so it can travel as a Serializable extra. A null or
		// empty list adds no extra, and initData then closes the screen.
		if (freights!=null && freights.size()>0) {
			ArrayList<Freight> tmpFreights = new ArrayList<Freight>();
			tmpFreights.addAll(freights);
			intent.putExtra(EXTRA_FREIGHT_LIST, tmpFreights);
		}
		act.startActivityForResult(intent, reqCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_logistics_select);

		// initViews must run first, because initData fills the same freights list the adapter
		// wraps and then calls notifyDataSetChanged on that adapter.
		initViews();
		initData();
		bindListeners();
	}

	private void initViews() {
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.select_logistics_title);
		logisticsLinesView = (RecyclerView) findViewById(R.id.id_logistics_lines);
		logisticsLinesView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new CommonAdapter<Freight>(this, R.layout.layout_logistics_line,freights) {

			@Override
			protected void convert(ViewHolder holder, Freight freight, int position) {
				bindItem(holder,freight,position);
			}
			
			protected void bindItem(ViewHolder holder,final Freight freight,int position){
				// For example, when the screen is opened with selectType 2, only rows of type 2
				// get the selected image and every other row gets the unselected one.
				if (selectedType==freight.getType()) {
					holder.setBackgroundRes(R.id.id_iv_logistics_select, R.drawable.pic_pay_way_selected);
				}else{
					holder.setBackgroundRes(R.id.id_iv_logistics_select, R.drawable.pic_pay_way_unselected);
				}
				
				holder.setText(R.id.id_logistics_name, freight.getTitle());
				holder.setText(R.id.id_logistics_des, freight.getDesc());
				holder.setText(R.id.id_logistics_price, String.valueOf(getString(R.string.currency_unit)+" "+freight.getLogisticsCharge()));
				holder.setText(R.id.id_logistics_des_time, freight.getEta());

				holder.setOnClickListener(R.id.id_item_logistics, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap ends the screen at once with RESULT_OK and this row's Freight,
						// with no separate confirm step.
						Intent intent = new Intent();
						intent.putExtra(EXTRA_RES_FREIGHT, freight);
						setResult(RESULT_OK,intent);
						finish();
					}
				});
			}
		};
		logisticsLinesView.setAdapter(adapter);
	}

	private void initData() {
		Intent intent = getIntent();
		// Falls back to 0 when the caller passed no type.
		selectedType = intent.getIntExtra(EXTRA_SELECT_TYPE, 0);
		initialSelectType = selectedType;
		ArrayList<Freight> freightsTmp = (ArrayList<Freight>) intent.getSerializableExtra(EXTRA_FREIGHT_LIST);
		if (freightsTmp!=null && freightsTmp.size()>0) {
			freights.addAll(freightsTmp);
		}else{
			// With no lines to choose from, the screen closes without calling setResult, so the
			// caller gets RESULT_CANCELED.
			finish();
		}
		adapter.notifyDataSetChanged();
		
	}

	private void bindListeners() {
		findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
		findViewById(R.id.id_logistics_note).setOnClickListener(this);
	}
	
	/* ############################ 点击事件 ############################ */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back_btn:
			finish();
			break;
		// Opens the freight notice page in WebActivity with an empty title.
		case R.id.id_logistics_note:
			//物流说明
			WebActivity.start(this, "", "http://www.shop.example/ad/freightNotice.html");
		default:
			break;
		}
	}
	
}
