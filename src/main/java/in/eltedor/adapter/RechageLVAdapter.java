/*
 * Binds a list of Category records to list rows, each showing a name, a description and an image
 * loaded through Glide, using a row layout that is inflated once and then recycled.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.Category;

import java.util.List;

public class RechageLVAdapter extends BaseAdapter {

    private static String TAG = RechageLVAdapter.class.getSimpleName();
    private List<Category> mData;
    private Context context;

    public RechageLVAdapter(Context context, List<Category> data) {
        this.mData = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they follow list order rather than the item itself.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views looked up once; the holder is then stored as
        // the view's tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge_goods,
                    parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.id_iv_recharge_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.id_iv_recharge_content);
            holder.iconView = (ImageView) convertView.findViewById(R.id.id_iv_recharge_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Category item = mData.get(position);
        LogUtil.e(TAG, "显示信息：" + item);
        // Each field is set only when non-null, so on a recycled row a null field leaves the text
        // or image of the item shown there before.
        if (item.getName() != null) {
            holder.titleView.setText(item.getName());
        }
        if (item.getDesc() != null) {
            holder.contentView.setText(item.getDesc());
        }
        if (item.getImageUrl() != null) {
            Glide.with(context).load(item.getImageUrl()).into(holder.iconView);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private ImageView iconView;
    }
}
