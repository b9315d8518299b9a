/*
 * Lists goods rows, each with a cover image loaded by Glide, a name, a flow layout of tag images
 * and the lowest discount price among the goods' SKUs. getView reuses rows through a holder kept
 * in the view's tag. It sorts the goods' tag list in place with GoodsTagComparator, gives that
 * list to a new TagAdapter for the row, and formats the price from getLowerPrice.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import in.eltedor.R;
import in.eltedor.entity.Goods;
import in.eltedor.entity.GoodsTag;
import in.eltedor.entity.Sku;
import in.eltedor.ui.shop.GoodsTagComparator;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class CategoryDetailAdp extends BaseAdapter {

    private static String TAG = CategoryDetailAdp.class.getSimpleName();
    private Context mContext;
    private List<Goods> mDatas;


    public CategoryDetailAdp(Context mContext, List<Goods> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        mSelectedId = -1;
    }

    private int mSelectedId = -1;
    private int mScreenWidth = 0;

    public void setmScreenWidth(int mScreenWidth) {
        this.mScreenWidth = mScreenWidth;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the anonymous TagAdapter below can use it to inflate tag views.
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        CategoryDetailViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false keeps the root's layout
            // parameters without adding the row to the list itself.
            convertView = inflater.inflate(R.layout.item_third_category, parent, false);
            holder = new CategoryDetailViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryDetailViewHolder) convertView.getTag();
        }
        // A null entry binds nothing further; the tag and price steps below are skipped for it.
        Goods goods = mDatas.get(position);
        if (goods != null) {
            // Glide loads into the recycled image view and replaces any request started on it
            // earlier for another row.
            Glide.with(mContext).load(goods.getImageUrl()).into(holder.coverImage);
            holder.titleText.setText(goods.getName());
        }
        if (goods == null) {
            return convertView;
        }
        /**
         * tag列表排序
         */
        if (goods.getTags() != null) {
            // The sort changes the goods' own tag list, so the new order stays in the data and is
            // applied again on each bind.
            Collections.sort(goods.getTags(), new GoodsTagComparator());
        }
        // A new tag adapter is set on every bind, so the flow layout rebuilds its tag views from
        // the current goods' tags.
        holder.tagLayout.setAdapter(new TagAdapter<GoodsTag>(goods.getTags()) {
            @Override
            public View getView(FlowLayout parent, int position, GoodsTag tag) {
                return createTagView(parent, position, tag);
            }

            public View createTagView(FlowLayout parent, int position, GoodsTag tag) {
                // The tag view is not attached here; the flow layout adds the returned view
                // itself.
                View goodsTagView = inflater.inflate(R.layout.layout_goods_tag, parent, false);
                ImageView tagIconImage = (ImageView) goodsTagView.findViewById(R.id.id_iv_tag);
                // Only the tag's title image is shown; no tag text is bound in this view.
                Glide.with(mContext).load(tag.getTitleImageUrl()).into(tagIconImage);
                return goodsTagView;
            }
        });
        /**
         * 设置价格
         */
        String goodsPrice = getLowerPrice(goods.getSkues());
        // An empty price clears the earlier text on a recycled row.
        if (!TextUtils.isEmpty(goodsPrice)) {
            // The text is the currency string from resources, a space, then the price, for example
            // the currency followed by " 7.5".
            holder.priceText.setText(mContext.getString(R.string.common_currency) +" " + goodsPrice);
        } else {
            holder.priceText.setText("");
        }

        return convertView;
    }


    /**
     * 获取商品最低价位
     *
     * @param skuList
     * @return
     */
    private String getLowerPrice(List<Sku> skuList) {
        // Returns the smallest discount price as a BigDecimal string, or "" for a null or empty
        // list. For prices "9.90", "7.5" and "8" the result is "7.5". Unparsable prices are
        // skipped, and "" is returned if none can be parsed.
        BigDecimal lowPrice;
        String skuPrice = "";
        if (skuList != null && skuList.size() > 0) {
            // lowPrice starts as null, so the first price that parses is taken as the lowest so
            // far.
            lowPrice = null;
            for (Sku sku : skuList) {
                try {
                    BigDecimal tempSkuPrice = new BigDecimal(sku.getDiscountPrice());
                    // compareTo returns -1 only when the new price is strictly smaller, so on
                    // equal prices the first one seen stays.
                    if (lowPrice == null || tempSkuPrice.compareTo(lowPrice) == -1) {
                        lowPrice = tempSkuPrice;
                    }
                } catch (Exception e) {
                }
            }
            // BigDecimal.toString keeps the scale of the parsed text, so "7.50" is returned as
            // "7.50", not "7.5".
            skuPrice = lowPrice == null ? "" : lowPrice.toString();
        }
        return skuPrice;
    }


    /**
     * Holds the row's child views, found once in the constructor; the RecyclerView.ViewHolder base
     * needs a non-null itemView.
     */
    class CategoryDetailViewHolder extends RecyclerView.ViewHolder{

        private View itemContainer;
        private ImageView coverImage;
        private TextView titleText;
        private TagFlowLayout tagLayout;
        private TextView priceText;

        public CategoryDetailViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.id_item_third_c);
            coverImage = (ImageView) itemView.findViewById(R.id.id_iv_recharge_icon);
            titleText = (TextView) itemView.findViewById(R.id.id_iv_recharge_title);
            priceText = (TextView) itemView.findViewById(R.id.id_tv_goods_price);
            tagLayout = (TagFlowLayout) itemView.findViewById(R.id.id_flow_label);
        }
    }
}
