/*
 * Feeds a list of MessageDetail rows to a list view, one list item layout per message. Rows are
 * recycled: a new row inflates the layout and keeps its three child views in a ViewHolder2 tag,
 * while a recycled row reads them back from that tag. Each bind sets the time and title, then
 * picks the icon and title color from the read flag.
 */
package in.eltedor.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.entity.MessageDetail;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context context = null;
	private List<MessageDetail> data = null;

	public MessageAdapter(Context ctx, List<MessageDetail> list) {
		this.context = ctx;
		this.data = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return null == data ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values, so callers must read the list itself to find
		// a row's message.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		if (null == convertView) {
			holder = new ViewHolder2();

			// Inflating with the parent but attachToRoot false takes layout params from the parent
			// without adding the row, which the list view adds itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_center_listitem, parent, false);

			holder.title = (TextView) convertView
					.findViewById(R.id.messagecenter_listitem_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.messagecenter_listitem_time);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.messagecenter_listitem_logo);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		MessageDetail msg = data.get(position);

		holder.time.setText(msg.getCreateTime());
		holder.title.setText(msg.getTitle());
		holder.logo.setImageResource(R.drawable.msg_img_light);

		// A read value of exactly 1 means read: gray icon and time-colored title; any other value,
		// e.g. 0, gets the normal icon and title color. Both branches set the color, so a recycled
		// row never keeps the previous row's color.
		if (msg.getRead() == 1) {
			holder.logo.setImageResource(R.drawable.my_message_pic_gray);

			holder.title.setTextColor(context.getResources().getColor(
					R.color.my_msg_time));
		} else {
			holder.logo.setImageResource(R.drawable.my_message_pic_normal);
			holder.title.setTextColor(context.getResources().getColor(
					R.color.my_msg_title));
		}
		return convertView;
	}

	class ViewHolder2 {
		TextView title;
		TextView time;
		ImageView logo;
	}

}
