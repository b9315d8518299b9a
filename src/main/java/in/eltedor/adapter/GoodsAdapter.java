/*
 * Feeds a list of Goods into a RecyclerView. onCreateViewHolder inflates item_goods and wraps it
 * in a GoodsViewHolder, which looks up its child views once. onBindViewHolder casts the holder
 * back and fills in the image, title and description for the item at that position. The
 * constructor keeps a reference to the caller's list rather than a copy, so the caller's later
 * edits appear once the RecyclerView is notified.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.eltedor.R;
import in.eltedor.entity.Goods;

import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Goods> goodsList;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only holder factory here, so every holder
        // it receives is a GoodsViewHolder.
        bindItemHolder((GoodsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public GoodsAdapter(Context context, List<Goods> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    public GoodsViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, null);
        return new GoodsViewHolder(view);
    }

    public void bindItemHolder(GoodsViewHolder holder, int position) {
        Goods goods = goodsList.get(position);

        // A null list entry skips all binding, so the holder's views keep whatever they last
        // displayed.
        if (goods != null) {
            Glide.with(context).load(goods.getImageUrl()).into(holder.goodsImageIv);

            // The title view shows the category name, not the product name.
            holder.titleTv.setText(goods.getCategoryName());
            holder.descTv.setText(goods.getDesc());

        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return goodsList != null ? goodsList.size() : 0;
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {
        private ImageView goodsImageIv;
        private TextView titleTv;
        private TextView descTv;
        private TextView priceTv;
        private LinearLayout tagsLayout;

        public GoodsViewHolder(View view) {
            super(view);
            goodsImageIv = (ImageView) view.findViewById(R.id.id_img_goods);
            titleTv = (TextView) view.findViewById(R.id.id_tv_goods_title);
            descTv = (TextView) view.findViewById(R.id.id_tv_goods_desc);
            priceTv = (TextView) view.findViewById(R.id.id_tv_goods_price);
            tagsLayout = (LinearLayout) view.findViewById(R.id.id_item_tags);

        }
    }
}
