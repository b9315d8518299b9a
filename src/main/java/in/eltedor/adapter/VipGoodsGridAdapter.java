/*
 * Shows goods as grid cells with a name, a discount price and a centre-cropped image loaded by
 * Glide. getView inflates item_vip_goods_grid only when no recycled cell is offered and keeps the
 * child views in a GridGoodsHolder tag. Each bind then resets the text and image from the goods at
 * that position, so recycled cells never keep old content.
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
import in.eltedor.entity.Goods;

import java.util.List;

public class VipGoodsGridAdapter extends BaseAdapter {
    /**
     * Log tag built from the class's simple name.
     */
    private static String TAG = VipGoodsGridAdapter.class.getSimpleName();

    private Context mContext;
    private List<Goods> mDatas;
    
    private int mSelectedId = -1;

    public VipGoodsGridAdapter(Context context, List<Goods> data) {

        this.mContext = context;
        this.mDatas = data;
        mSelectedId = -1;
    }

    @Override
    public int getCount() {
        // A null data list counts as empty, so the grid shows no cells.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        GridGoodsHolder itemViewHolder;
        // A recycled cell already carries its holder as its tag, so inflating and findViewById
        // happen only for new cells.
        if (view == null) {
            itemViewHolder = new GridGoodsHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_vip_goods_grid, viewGroup, false);
            itemViewHolder.nameTv = (TextView) view.findViewById(R.id.id_tv_vip_goods_name);
            itemViewHolder.priceTv = (TextView) view.findViewById(R.id.id_tv_vip_goods_price);
            itemViewHolder.imageIv = (ImageView) view.findViewById(R.id.id_iv_item_bg);
            itemViewHolder.itemView = view.findViewById(R.id.id_view_vip_item);

            view.setTag(itemViewHolder);
        } else {
            itemViewHolder = (GridGoodsHolder) view.getTag();
        }

        Goods goods = mDatas.get(position);
        itemViewHolder.nameTv.setText(goods.getName());
        // The price is a dollar sign and a space before the discount price; for example, 12 gives
        // "$ 12".
        itemViewHolder.priceTv.setText(String.valueOf("$ "+goods.getDiscountPrice()));

        LogUtil.logError(TAG,"image Url:"+goods.getImageUrl());
        // centerCrop fills the cell and crops the overflowing edges. Glide ties the load to the
        // ImageView, so a recycled cell's new load replaces its earlier one.
        Glide.with(mContext).load(goods.getImageUrl()).centerCrop().into(itemViewHolder.imageIv);
        LogUtil.logError(TAG,"显示商品"+goods.getName());
        
        return view;
    }

    public void refershSelected(int selectedId) {
    }

    private class GridGoodsHolder {
        private TextView nameTv;
        private TextView priceTv;
        private ImageView imageIv;
        private View itemView;
    }
}
