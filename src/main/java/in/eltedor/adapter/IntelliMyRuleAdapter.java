/*
 * Lists rules held as string maps and shows only each map's "address" value. The text stays on a
 * single line and ends with an ellipsis when it is too long. Rows reuse a holder kept in the
 * view's tag.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.eltedor.R;

import java.util.List;
import java.util.Map;

public class IntelliMyRuleAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String,String>> mData;

	public IntelliMyRuleAdapter(Context baseContext, List<Map<String,String>> mData) {

		this.mData = mData;
		this.context = baseContext;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because its size is read directly.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IntelliMyRuleViewHolder holder = null;
		if (convertView == null) {
			holder = new IntelliMyRuleViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.intelli_my_rule_list_item, parent, false);

			holder.addressText = (TextView) convertView.findViewById(R.id.intelli_rule_item_address);
			convertView.setTag(holder);
		} else {
			holder = (IntelliMyRuleViewHolder) convertView.getTag();
		}

		Map<String,String> rule = mData.get(position);
		// A missing "address" key gives null, and setText shows null as empty text.
		String address = rule.get("address");


		holder.addressText.setText(address);
		// valueOf("END") resolves to TruncateAt.END, and the single-line setting after it makes
		// the ellipsis apply.
		holder.addressText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        holder.addressText.setSingleLine();
		return convertView;
	}

	private class IntelliMyRuleViewHolder {

		private TextView addressText;
	}
}
