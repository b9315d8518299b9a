/*
 * RecyclerView adapter that shows the cart goods on the order form, one row per item. Rows are
 * inflated from item_goods_place_order, and the view holder looks up its five child views once.
 * onBindViewHolder then fills them from the CartGoods at that position: it loads the picture
 * through Glide and joins the selected properties into one line with CategoryUtils.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.eltedor.R;
import in.eltedor.common.util.CategoryUtils;
import in.eltedor.entity.CartGoods;

import java.util.List;

/**
 * 填写订单页的商品列表：图片、名称、所选规格、价格和数量
 */
public class OrderGoodsAdapter extends RecyclerView.Adapter<OrderGoodsAdapter.OrderGoodsViewHolder> {

    private Context context;
    /**
     * Kept by reference. Changes made to it elsewhere appear on screen only after the adapter is
     * notified.
     */
    private List<CartGoods> goodsList;

    public OrderGoodsAdapter(Context context, List<CartGoods> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public OrderGoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_place_order, parent, false);
        return new OrderGoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderGoodsViewHolder holder, int position) {
        CartGoods goods = goodsList.get(position);
        holder.nameView.setText(goods.getName());
        Glide.with(context).load(goods.getImageUrl()).into(holder.imageView);
        holder.skuView.setText(CategoryUtils.joinSelectValues(goods.getProperties()));
        // The price text is the currency string, a space, and the raw price. For example, currency
        // "$" with price 12.5 reads "$ 12.5".
        holder.priceView.setText(context.getString(R.string.common_currency) + " " + goods.getPrice());
        holder.countView.setText("x" + goods.getCount());
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing, and onBindViewHolder is then never
        // called.
        return goodsList != null ? goodsList.size() : 0;
    }

    static class OrderGoodsViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView;
        private TextView skuView;
        private TextView priceView;
        private TextView countView;

        OrderGoodsViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.id_iv_goods_desc);
            nameView = (TextView) itemView.findViewById(R.id.id_tv_goods_name);
            skuView = (TextView) itemView.findViewById(R.id.id_tv_selected_sku);
            priceView = (TextView) itemView.findViewById(R.id.id_tv_cart_goods_price);
            countView = (TextView) itemView.findViewById(R.id.id_tv_goods_num);
        }
    }
}
