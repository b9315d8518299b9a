/*
 * Lists goods as rows with a name, description and price, each row styled by its item's first tag.
 * getView reuses a ListGoodsHolder kept as the row tag and reads the item through the typed
 * getItem. It then either loads the tag's title image and picks one of two background and colour
 * schemes, or hides the label and applies the default scheme. Every branch sets the background and
 * all three text colours, so a recycled row never keeps its previous item's scheme.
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
import in.eltedor.entity.Goods;
import in.eltedor.entity.GoodsTag;

import java.util.List;

public class VipGoodsListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Goods> mDatas;

    public VipGoodsListAdapter(Context context, List<Goods> data) {
        mContext = context;
        mDatas = data;
    }

    @Override
    public int getCount() {
        // A null data list counts as empty, so the list shows no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Returns Goods rather than Object, so getView reads items without a cast.
     */
    @Override
    public Goods getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ListGoodsHolder goodsHolder ;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vip_goods_list,viewGroup,false);
            goodsHolder = new ListGoodsHolder(convertView);
            convertView.setTag(goodsHolder);
        }else{
            goodsHolder = (ListGoodsHolder) convertView.getTag();
        }
        
        Goods listGoods = getItem(i);
        goodsHolder.nameTv.setText(listGoods.getName());
        goodsHolder.descTv.setText(listGoods.getDesc());
        // The price is the currency_unit string, a space, then the discount price.
        goodsHolder.priceTv.setText(mContext.getResources().getString(R.string.currency_unit) +" "+ listGoods.getDiscountPrice());
        
        // Only the first tag counts; for example, tags of type 2 then type 1 give the white text
        // on pic_vip_goods_bg_1.
        if(listGoods.getTags() != null && listGoods.getTags().size()>0){
            GoodsTag goodsTag = listGoods.getTags().get(0);
            Glide.with(mContext).load(goodsTag.getTitleImageUrl()).into(goodsHolder.labelIv);
            goodsHolder.labelIv.setVisibility(View.VISIBLE);
            // Type 2 gets the alternate background and white text; any other type gets the same
            // look as goods with no tags.
            if(goodsTag.getType() == 2){
                goodsHolder.itemView.setBackgroundResource(R.drawable.pic_vip_goods_bg_1);
                goodsHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.white));
                goodsHolder.priceTv.setTextColor(mContext.getResources().getColor(R.color.white));
                goodsHolder.descTv.setTextColor(mContext.getResources().getColor(R.color.white));
                
            }else{
                goodsHolder.itemView.setBackgroundResource(R.drawable.pic_vip_goods_bg);
                goodsHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.clc3a46a));
                goodsHolder.priceTv.setTextColor(mContext.getResources().getColor(R.color.clc3a46a));
                goodsHolder.descTv.setTextColor(mContext.getResources().getColor(R.color.clc3a46a));
            }
        }else{
            // INVISIBLE keeps the label's space in the layout while hiding the image left over
            // from a recycled row.
            goodsHolder.labelIv.setVisibility(View.INVISIBLE);
            goodsHolder.itemView.setBackgroundResource(R.drawable.pic_vip_goods_bg);
            goodsHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.clc3a46a));
            goodsHolder.descTv.setTextColor(mContext.getResources().getColor(R.color.clc3a46a));
            goodsHolder.priceTv.setTextColor(mContext.getResources().getColor(R.color.clc3a46a));
        }
        
        return convertView;
    }
    
    private class ListGoodsHolder{
        private View itemView;
        private TextView nameTv;
        private TextView descTv;
        private TextView priceTv;
        private ImageView labelIv;
        
        /**
         * All findViewById lookups happen here, once, when the row is first inflated.
         */
        public ListGoodsHolder(View view) {
            itemView = view.findViewById(R.id.id_vip_goods_item);
            nameTv = (TextView) view.findViewById(R.id.id_vip_goods_name);
            descTv = (TextView) view.findViewById(R.id.id_vip_goods_desc);
            priceTv = (TextView) view.findViewById(R.id.id_vip_goods_price);
            labelIv = (ImageView) view.findViewById(R.id.id_vip_goods_label);
        }
    }
}
