/*
 * Shows a list of Goods as rows holding an image loaded by Glide from the item's URL, its category
 * name as title and its description.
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

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.GoodsItemViewHolder> {

    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_ITEM = 1;
    private List<Goods> goodsList;
    private Context context;

    public GoodsListAdapter(Context context, List<Goods> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public GoodsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout attributes on the row's root are not resolved against
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, null);
        return new GoodsItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GoodsItemViewHolder holder, int position) {
        // A null entry skips binding, leaving the holder with whatever a previous item put in it.
        Goods goods = goodsList.get(position);
        if (goods != null) {
            // Glide.with(context) ties the image request to that context's lifecycle and loads
            // into the view asynchronously.
            Glide.with(context).load(goods.getImageUrl()).into(holder.imageView);
            holder.titleView.setText(goods.getCategoryName());
            holder.descView.setText(goods.getDesc());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return goodsList != null ? goodsList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The base adapter returns 0 for every position, so all rows share one view type and one
        // layout.
        return super.getItemViewType(position);
    }

    class GoodsItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView titleView, descView, priceView;
        private LinearLayout tagsLayout;

        public GoodsItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.id_img_goods);
            titleView = (TextView) itemView.findViewById(R.id.id_tv_goods_title);
            descView = (TextView) itemView.findViewById(R.id.id_tv_goods_desc);
            priceView = (TextView) itemView.findViewById(R.id.id_tv_goods_price);
            tagsLayout = (LinearLayout) itemView.findViewById(R.id.id_item_tags);
        }
    }
}
