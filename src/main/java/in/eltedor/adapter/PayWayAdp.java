/*
 * Feeds a list view with payment channels from a PayWay list and tracks one chosen channel by its
 * name. Each row is inflated once and its child views are cached in a PayWayItemHolder stored as
 * the view tag, so recycled rows skip the lookups. setSelectWay stores the name and redraws every
 * row. getView then compares each channel's name against it, ignoring case, to pick the selected
 * or unselected marker image.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.PayWay;

import java.util.List;

/**
 * 支付通道适配器
 */
public class PayWayAdp extends BaseAdapter {

	private static final String TAG = PayWayAdp.class.getSimpleName();

	private Context mContext;

	private List<PayWay> mDatas;
	
	/**
	 * Name of the chosen channel, compared case-insensitively with PayWay.getName(); null or empty
	 * means no row shows as selected.
	 */
	private String mSelectedWayName;

	public PayWayAdp(Context context, List<PayWay> datas) {
		this.mContext = context;
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		if (mDatas != null) {
			return mDatas.size();
		}
		return 0;
	}

	@Override
	public PayWay getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PayWayItemHolder holder;
		
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_pay_way, null);
			holder = new PayWayItemHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.item_pay_way_logo);
			holder.name = (TextView) convertView.findViewById(R.id.item_pay_way_name);
			holder.selected = (ImageView) convertView.findViewById(R.id.item_pay_selected);
			holder.desc=(TextView)convertView.findViewById(R.id.id_tv_pay_desc);
			convertView.setTag(holder);
		} else {
			holder = (PayWayItemHolder) convertView.getTag();
		}

		PayWay pw = getItem(position);
		holder.name.setText(pw.getDisplayName());

		// For example, a selection of "abc" matches a channel named "ABC". Every branch sets an
		// image, so a recycled row never keeps the marker from the row it showed before.
		if(!TextUtils.isEmpty(mSelectedWayName)){
			if(mSelectedWayName.equalsIgnoreCase(pw.getName())){
				// 被选 设置图片
				holder.selected.setBackgroundResource(R.drawable.pic_pay_way_selected);
			}else{
				// 没被选 设置图片
				holder.selected.setBackgroundResource(R.drawable.pic_pay_way_unselected);
			}
		}else{
			// 没被选 设置图片
			holder.selected.setBackgroundResource(R.drawable.pic_pay_way_unselected);
		}

		int logoResId = pw.getLogoResId();
		// Only positive resource ids are applied; zero or a negative id leaves the logo view's
		// background as it is.
		if(logoResId>0){
			holder.logo.setBackgroundResource(logoResId);
		}
		holder.desc.setText(pw.getDecs());
		return convertView;
	}
	
	/**
	 * 设置选中的支付通道
	 * @param wayname
	 */
	public void setSelectWay(String wayname) {
		mSelectedWayName = wayname;
		LogUtil.logError(TAG, "selected Way Name:" + mSelectedWayName);
		notifyDataSetChanged();
	}
	
	/**
	 * 获取被选择的支付通道
	 * @return
	 */
	public  String getSelectWayName(){
		return mSelectedWayName;
	}

	class PayWayItemHolder{
		private ImageView logo;
		private TextView name;
		private ImageView selected;
		private TextView desc;
	}
}
