/*
 * Shows goods names in a grid of cards and highlights one chosen position. refershSelected stores
 * a position and triggers a rebind. getView then gives the matching cell a green border and green
 * text, and every other cell gray ones. Nothing is highlighted until a valid position is passed,
 * because the selection starts at -1.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.Goods;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {

    private static String TAG = CategoryGridAdapter.class.getSimpleName();
    private Context mContext;
    private List<Goods> mDatas;
    private int mSelectedId;

    public CategoryGridAdapter(Context mContext, List<Goods> mDatas) {

        this.mContext = mContext;
        this.mDatas = mDatas;
        mSelectedId = -1;
    }

    @Override
    public int getCount() {

        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CategoryGridViewHolder holder = null;
        if (convertView == null) {
            holder = new CategoryGridViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category_grid, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.id_tv_category_name);
            holder.cardView = convertView.findViewById(R.id.id_view_category_item);
            convertView.setTag(holder);
        } else {
            holder = (CategoryGridViewHolder) convertView.getTag();
        }

        Goods goods = mDatas.get(position);
        holder.nameText.setText(goods.getName());
        // Both branches set the border and the text colour, so a recycled cell that was
        // highlighted is reset when it is bound at another position.
        if (position == mSelectedId) {
            LogUtil.logError(TAG, "true");
            holder.cardView.setBackgroundResource(R.drawable.shape_green_border);
            holder.nameText.setTextColor(mContext.getResources().getColor(R.color.cl1cba9b));
        } else {
            LogUtil.logError(TAG, "false");
            holder.cardView.setBackgroundResource(R.drawable.shape_gray_border);
            holder.nameText.setTextColor(mContext.getResources().getColor(R.color.cl6c7676));
        }

        return convertView;
    }

    /**
     * 更新被选中的内容
     *
     * @param selectedId
     */
    public void refershSelected(int selectedId) {

        // Out-of-range values are ignored and the earlier selection stays. With 5 items, -1 and 5
        // are dropped and 4 is accepted.
        if (selectedId > -1 && selectedId < getCount()) {
            this.mSelectedId = selectedId;
            // Rebinding every visible cell moves the highlight off the old position.
            notifyDataSetChanged();
        }
    }

    private class CategoryGridViewHolder {

        private TextView nameText;
        private View cardView;
    }
}
