/*
 * Lists the goods of an order, each row with name, image, quantity, joined property values and
 * discount price, plus an optional footer view appended after them. Once setFooterView supplies a
 * view, getItemCount adds one row, getItemViewType marks that last position as the footer,
 * onCreateViewHolder wraps the supplied view instead of inflating, and onBindViewHolder leaves it
 * untouched. Taps on a goods row are passed to the registered OnGoodsClickListener.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.eltedor.R;
import in.eltedor.common.util.CategoryUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.Goods;

import java.util.ArrayList;
import java.util.List;

/**
 *订单详情
 */
public class GoodsPlaceOrderAdapter extends RecyclerView.Adapter<GoodsPlaceOrderAdapter.GoodsViewHolder> {

    private static final int TYPE_GOODS = 0x101;
    private static final int TYPE_FOOTER = 0x102;

    Context context;
    /**
     * The constructor replaces this empty list with the caller's one, which may be null;
     * getItemCount then treats it as empty.
     */
    List<Goods> goodsList = new ArrayList<>();

    private OnGoodsClickListener itemClickListener;
    private View footerView;

    public GoodsPlaceOrderAdapter(Context context, List<Goods> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same footer view instance is handed to its holder, whose child lookups may come back
        // null; binding returns early for the footer, so they are never used.
        if (footerView != null && viewType == TYPE_FOOTER) {
            return new GoodsViewHolder(footerView);

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_place_order, parent, false);
            return new GoodsViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER){
            return;
        }
        final Goods goods = goodsList.get(position);
        holder.nameView.setText(goods.getName());
        Glide.with(context).load(goods.getImageUrl()).into(holder.imageView);
        // Shows the quantity with an x prefix, so a count of 2 reads "x2".
        holder.countVew.setText("x".concat(String.valueOf(goods.getCount())));
        holder.skuView.setText(CategoryUtils.joinPropertyValues(goods.getProperties()));
        holder.selectedGoodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so one set after binding still
                // receives taps.
                LogUtil.logError("adp", "onitemClick" + itemClickListener);
                if (itemClickListener != null){
                    itemClickListener.onGoodsClick(goods);
                }
            }
        });
        // The price text is only written when a discount price is present. An empty or null
        // discount price clears the view's text.
        if (!TextUtils.isEmpty(goods.getDiscountPrice())) {
            holder.priceView.setText(context.getString(R.string.common_currency).concat(" ").concat(goods.getDiscountPrice()));
        } else {
            holder.priceView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        int goodsCount = goodsList != null ? goodsList.size() : 0;
        // With 3 goods and a footer this returns 4, and the footer sits at position 3.
        return footerView != null ? goodsCount + 1 : goodsCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position becomes the footer, and only while a footer view is set.
        if (footerView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_GOODS;
    }

    public void setFooterView(View footerView) {
        // Sends no change notification, so setting it after the list is displayed needs a notify
        // call for the extra row to appear.
        this.footerView = footerView;
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView;
        private TextView countVew;
        private TextView priceView;
        private TextView skuView;
        private View  selectedGoodsLayout;
        public GoodsViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.id_tv_goods_name);
            imageView = (ImageView) itemView.findViewById(R.id.id_iv_goods_desc);
            countVew = (TextView) itemView.findViewById(R.id.id_tv_goods_num);
            priceView = (TextView) itemView.findViewById(R.id.id_tv_cart_goods_price);
            skuView = (TextView) itemView.findViewById(R.id.id_tv_selected_sku);
            selectedGoodsLayout = itemView.findViewById(R.id.id_layout_selected_goods);
        }
    }

    public void setOnItemClickListener(OnGoodsClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnGoodsClickListener {

        void onGoodsClick(Goods goods);

    }
}
