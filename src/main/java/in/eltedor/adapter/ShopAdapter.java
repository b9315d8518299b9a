/*
 * Renders the shop home page as a vertical list of blocks. Every block is bound into one shared
 * row layout with a header bar, a title, a "more" button and a nested RecyclerView. bindBlock
 * switches on the block's type number to choose which header parts show, whether the nested list
 * scrolls horizontally or vertically, which item layout it uses and where taps lead. Each bind
 * builds a fresh CommonAdapter over that block's own ShopData list. Taps open category, tag-goods
 * or goods-detail screens through their static start helpers or an explicit Intent.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import in.eltedor.R;
import in.eltedor.entity.Block;
import in.eltedor.entity.GoodsTag;
import in.eltedor.entity.ShopData;
import in.eltedor.ui.shop.CategoryListAty;
import in.eltedor.ui.shop.GoodsDetailAty;
import in.eltedor.ui.shop.GoodsTagComparator;
import in.eltedor.ui.shop.SecondCategoryListAty;
import in.eltedor.ui.shop.TagGoodsAty;

import java.util.Collections;
import java.util.List;

/**
 * 商品首页adapter
 */
public class ShopAdapter extends RecyclerView.Adapter {
    /**
     * Used to build nested layout managers and adapters, and to start screens from the "more"
     * buttons.
     */
    private Context context;
    /**
     * Held by reference, not copied; each bind reads the block at its position, and a null list
     * counts as empty.
     */
    private List<Block> blocks;

    /**
     * Stores both arguments as given; blocks may be null.
     */
    public ShopAdapter(Context context, List<Block> blocks) {
        this.context = context;
        this.blocks = blocks;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted, so every block type gets the same row layout and holder.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder only ever returns a ShopViewHolder.
        bindBlock((ShopViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null block list yields zero rows, so the list shows empty instead of throwing.
        return blocks != null ? blocks.size() : 0;
    }

    /**
     * Holds the views of one block row. Every block type shares this holder, so a recycled one
     * arrives with the visibility and adapter its last block set. That is why each type case sets
     * the views it relies on.
     */
    class ShopViewHolder extends RecyclerView.ViewHolder {

        private TextView title;//title
        private View moreInfo;//查看更多按钮
        /**
         * Header row holding the title and the "more" button; it is hidden for category blocks and
         * for hidden or empty type 4 blocks.
         */
        private View bar;
        /**
         * Inner list whose layout manager and adapter are replaced on every bind.
         */
        private RecyclerView recycler;

        public ShopViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.id_tv_title_a);
            bar = view.findViewById(R.id.id_rl_shop_item_bar);
            moreInfo = view.findViewById(R.id.id_ll_more_info);
            recycler = (RecyclerView) view.findViewById(R.id.id_shop_recycler_item);
        }
    }

    public ShopViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the single row layout used by every block type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop, null);
        return new ShopViewHolder(view);
    }


    /**
     * Picks the layout for the block at position from its type. Type 1 is categories: horizontal,
     * no header. Type 2 is hot goods: horizontal, header with "more". Type 3 is events:
     * horizontal, header without "more". Type 4 is recommended goods: vertical, header with
     * "more", and it may be hidden. Type 5 is recommended goods: vertical, header without "more".
     */
    public void bindBlock(ShopViewHolder holder, int position) {
        // Declared final so the "more" click listeners can capture this block.
        final Block block = blocks.get(position);
        switch (block.getType()) {
            case 1:
                //分类商品
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                // Category tiles scroll sideways under no header bar.
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.bar.setVisibility(View.GONE);
                holder.recycler.setVisibility(View.VISIBLE);
                holder.title.setText(block.getName());
                holder.recycler.setLayoutManager(linearLayoutManager);
                // The nested list draws one tile per ShopData in the block's data list.
                holder.recycler.setAdapter(new CommonAdapter(context, R.layout.item_shop_catogery, block.getData()) {
                    @Override
                    protected void convert(ViewHolder holder, Object o, int position) {
                        bindData(holder, (ShopData) o, position);
                    }

                    protected void bindData(ViewHolder holder, final ShopData data, int position) {
                        holder.setText(R.id.id_tv_category_name, data.getName());
                        // An id of -1 marks the "all categories" tile. Its image skips the disk
                        // cache and shows the all_category drawable while loading, and a tap opens
                        // the full category list instead of one category's subcategories.
                        if (data.getId() != -1) {
                            Glide.with(mContext).load(data.getImageUrl()).into((ImageView) holder.getView(R.id.id_iv_category));
                        } else {
                            Glide.with(mContext).load(data.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.NONE)//不缓存到SD卡
                                    .placeholder(R.drawable.all_category)//加载中占位符
                                    .into((ImageView) holder.getView(R.id.id_iv_category));

                        }
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Repeats the id check used for the image, so a tile's look and
                                // its destination stay matched. For example, id 12 named "Shoes"
                                // opens SecondCategoryListAty with 12 and "Shoes".
                                if (data.getId() != -1) {
                                    SecondCategoryListAty.start(mContext, data.getId(), data.getName());
                                } else {
                                    //全部分类
                                    Intent intent = new Intent(mContext, CategoryListAty.class);
                                    mContext.startActivity(intent);
                                }

                            }
                        });
                    }
                });
                break;
            case 5:
                //商品推荐
                holder.bar.setVisibility(View.VISIBLE);
                holder.recycler.setVisibility(View.VISIBLE);
                // Recommendations show the title but no "more" button.
                holder.moreInfo.setVisibility(View.GONE);
                holder.title.setText(block.getName());
                LinearLayoutManager linearLayoutManager5 = new LinearLayoutManager(context);
                // Rows stack vertically, one goods item per row.
                linearLayoutManager5.setOrientation(LinearLayoutManager.VERTICAL);
                holder.recycler.setLayoutManager(linearLayoutManager5);
                holder.recycler.setAdapter(new CommonAdapter(context, R.layout.item_shop_recommend_goods, block.getData()) {
                    @Override
                    protected void convert(ViewHolder holder, Object o, int position) {
                        bindData(holder, (ShopData) o, position);
                    }

                    protected void bindData(ViewHolder holder, final ShopData data, int position) {
                        // The split line shows on every row except the first, so position 0 has
                        // none and positions 1, 2 and onward show it.
                        holder.setVisible(R.id.id_view_split_line, position > 0);
                        Glide.with(mContext).load(data.getImageUrl()).into((ImageView) holder.getView(R.id.id_rec_goods_pic));
                        holder.setText(R.id.id_tv_rec_goods_name, data.getName());
                        holder.setText(R.id.id_tv_rec_goods_des, data.getDesc());
                        // The price text is the currency string, a space, then the price; a price
                        // of 250 ends in " 250".
                        holder.setText(R.id.id_tv_rec_goods_price, mContext.getString(R.string.common_currency) + " " + data.getPrice());
                        TagFlowLayout tagLayout = (TagFlowLayout) holder.getView(R.id.id_tag_layout);
                        if (data.getTags() != null) {
                            // Sorts the tag list in place, so the order the TagAdapter draws and
                            // the positions the click listener reads both refer to the same sorted
                            // list.
                            Collections.sort(data.getTags(), new GoodsTagComparator());
                        }
                        // Each tag is drawn as a single image loaded from its title image URL.
                        TagAdapter adapter = new TagAdapter(data.getTags()) {

                            @Override
                            public View getView(FlowLayout parent, int position, Object o) {
                                return createTagView(parent, position, (GoodsTag) o);
                            }

                            public View createTagView(FlowLayout parent, int position, GoodsTag o) {
                                View view = mInflater.inflate(R.layout.layout_goods_tag, parent, false);
                                ImageView iv_tag = (ImageView) view.findViewById(R.id.id_iv_tag);
                                Glide.with(mContext).load(o.getTitleImageUrl()).into(iv_tag);
                                return view;
                            }

                        };
                        tagLayout.setAdapter(adapter);
                        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                            @Override
                            public boolean onTagClick(View view, int position, FlowLayout parent) {
                                List<GoodsTag> list = data.getTags();
                                // Checks the position against the current list size. With three
                                // tags, position 2 reads the last tag and any larger position does
                                // nothing.
                                if (list != null && position < list.size()) {
                                    GoodsTag tag = list.get(position);
                                    // Only tags with a positive id open the tag goods screen; null
                                    // tags and ids of 0 or less are ignored.
                                    if (tag != null && tag.getId() > 0) {
                                        TagGoodsAty.start(mContext, tag.getId(), tag.getName());
                                    }
                                }
                                // Returning true reports the tap as handled whether or not a
                                // screen was opened.
                                return true;
                            }
                        });
                        // Tapping anywhere else on the row opens the goods detail screen for this
                        // item's id.
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //重新跳转一个新的页面
                                GoodsDetailAty.startByGoodsId(mContext, data.getId());
                            }
                        });
                    }
                });
                break;
            case 2:
                //热销商品
                LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context);
                linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.bar.setVisibility(View.VISIBLE);
                holder.recycler.setVisibility(View.VISIBLE);
                // Hot goods show the "more" button, and its listener is set below for this block.
                holder.moreInfo.setVisibility(View.VISIBLE);
                holder.title.setText(block.getName());
                holder.recycler.setLayoutManager(linearLayoutManager2);
                holder.recycler.setAdapter(new CommonAdapter(context, R.layout.item_shop_hot_goods, block.getData()) {
                    @Override
                    protected void convert(ViewHolder holder, Object o, int position) {
                        bindData(holder, (ShopData) o, position);
                    }

                    protected void bindData(ViewHolder holder, final ShopData data, int position) {
                        Glide.with(mContext).load(data.getImageUrl()).into((ImageView) holder.getView(R.id.id_iv_hot_goods_pic));
                        // Same price format as recommendations: the currency string, a space, then
                        // the price.
                        holder.setText(R.id.id_tv_hot_goods_price, mContext.getString(R.string.common_currency) + " " + data.getPrice());
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //重新跳转一个新的页面
                                GoodsDetailAty.startByGoodsId(mContext, data.getId());
                            }
                        });
                    }
                });
                //热销商品点击更多查看更多
                holder.moreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the block's view id, not an item id, as the tag id for the full
                        // hot goods list.
                        TagGoodsAty.start(context, block.getViewId(), block.getName());
                    }
                });
                break;
            case 3:
                //活动
                LinearLayoutManager linearLayoutManagerEvent = new LinearLayoutManager(context);
                linearLayoutManagerEvent.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.bar.setVisibility(View.VISIBLE);
                holder.recycler.setVisibility(View.VISIBLE);
                // Events hide "more"; each banner is just an image with its own tap target.
                holder.moreInfo.setVisibility(View.GONE);
                holder.title.setText(block.getName());
                holder.recycler.setLayoutManager(linearLayoutManagerEvent);
                holder.recycler.setAdapter(new CommonAdapter(context, R.layout.item_shop_event, block.getData()) {
                    @Override
                    protected void convert(ViewHolder holder, Object o, int position) {
                        bindData(holder, (ShopData) o, position);
                    }

                    protected void bindData(ViewHolder holder, final ShopData data, int position) {
                        Glide.with(mContext).load(data.getImageUrl()).into((ImageView) holder.getView(R.id.id_shop_event_pic));
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The event item's own id and name are passed where the tag goods
                                // screen expects a tag.
                                TagGoodsAty.start(mContext, data.getId(), data.getName());
                            }
                        });
                    }
                });
                break;
            case 4:
                //推荐商品，clientVisablez为1时整块隐藏
                if (block.getClientVisablez() == 1) {
                    holder.bar.setVisibility(View.GONE);
                    holder.recycler.setVisibility(View.GONE);
                } else {
                    // These are made visible before the data check and set back to gone below when
                    // there are no items.
                    holder.bar.setVisibility(View.VISIBLE);
                    holder.recycler.setVisibility(View.VISIBLE);
                    if (block.getData() != null && block.getData().size() > 0) {
                        //有数据才显示,没有数据不显示
                        LinearLayoutManager linearLayoutManager4 = new LinearLayoutManager(context);
                        linearLayoutManager4.setOrientation(LinearLayoutManager.VERTICAL);
                        holder.bar.setVisibility(View.VISIBLE);
                        holder.moreInfo.setVisibility(View.VISIBLE);
                        holder.title.setText(block.getName());
                        holder.recycler.setLayoutManager(linearLayoutManager4);
                        holder.recycler.setAdapter(new CommonAdapter(context, R.layout.item_shop_recommend_goods, block.getData()) {
                            @Override
                            protected void convert(ViewHolder holder, Object o, int position) {
                                bindData(holder, (ShopData) o, position);
                            }

                            protected void bindData(ViewHolder holder, final ShopData data, int position) {
                                // Same split line rule as type 5: hidden only on the first row.
                                holder.setVisible(R.id.id_view_split_line, position > 0);
                                Glide.with(mContext).load(data.getImageUrl()).into((ImageView) holder.getView(R.id.id_rec_goods_pic));
                                holder.setText(R.id.id_tv_rec_goods_name, data.getName());
                                holder.setText(R.id.id_tv_rec_goods_des, data.getDesc());
                                holder.setText(R.id.id_tv_rec_goods_price, mContext.getString(R.string.common_currency) + " " + data.getPrice());
                                TagFlowLayout tagLayout = (TagFlowLayout) holder.getView(R.id.id_tag_layout);
                                if (data.getTags() != null) {
                                    // Same in-place sort as type 5, keeping drawn tag order and
                                    // click positions in step.
                                    Collections.sort(data.getTags(), new GoodsTagComparator());
                                }
                                TagAdapter adapter = new TagAdapter(data.getTags()) {

                                    @Override
                                    public View getView(FlowLayout parent, int position, Object o) {
                                        return createTagView(parent, position, (GoodsTag) o);
                                    }

                                    public View createTagView(FlowLayout parent, int position, GoodsTag o) {
                                        View view = mInflater.inflate(R.layout.layout_goods_tag, parent, false);
                                        ImageView ivTag = (ImageView) view.findViewById(R.id.id_iv_tag);
                                        Glide.with(mContext).load(o.getTitleImageUrl()).into(ivTag);
                                        return view;
                                    }

                                };
                                tagLayout.setAdapter(adapter);
                                tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                                    @Override
                                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                                        List<GoodsTag> list = data.getTags();
                                        // The position is checked against the current size before
                                        // reading, so an out-of-range tap does nothing.
                                        if (list != null && position < list.size()) {
                                            GoodsTag tag = list.get(position);
                                            if (tag != null && tag.getId() > 0) {
                                                TagGoodsAty.start(mContext, tag.getId(), tag.getName());
                                            }
                                        }
                                        return true;
                                    }
                                });
                                // Row taps open goods detail by the item's id, as in type 5.
                                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //重新跳转一个新的页面
                                        GoodsDetailAty.startByGoodsId(mContext, data.getId());
                                    }
                                });
                            }
                        });
                        holder.moreInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike hot goods, "more" here opens the subcategory list,
                                // passing the block's view id as the category id.
                                SecondCategoryListAty.start(context, block.getViewId(), block.getName());
                            }
                        });
                    } else {
                        // With no items, the header and list are hidden, even though
                        // clientVisablez allowed them.
                        holder.bar.setVisibility(View.GONE);
                        holder.recycler.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                // Unrecognised type values set nothing on the holder.
                break;
        }
    }
}
