/*
 * Turns a list of HomeBlockC blocks into the rows of a home-screen RecyclerView. Each row is
 * inflated from one layout that holds a title bar, a nested RecyclerView, a full-width image
 * carousel and an error view. bindBlock picks the row's look from the block's type string and, for
 * GRID blocks, from the column count and the first source's ad type. It then hands off to a helper
 * that toggles visibility and installs a fresh inner CommonAdapter or carousel listener. Cell and
 * banner sizes come from containerWidth, so setContainerWidth should be called before rows are
 * bound; description text goes through bindNotice.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import in.eltedor.R;
import in.eltedor.ad.entity.AdsIn;
import in.eltedor.ad.entity.AdsSdkContent;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.common.util.UrlUtils;
import in.eltedor.entity.HomeBlockC;
import in.eltedor.entity.ViewSourceClient;
import in.eltedor.view.ImageCycleView;
import in.eltedor.view.ElteDorErrViewMain;
import in.eltedor.view.NoticeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unchecked")
public class HomeBlockAdapter
        extends RecyclerView.Adapter {

    private static final String TAG = HomeBlockAdapter.class.getSimpleName();

    private Context context;
    /**
     * The caller's list itself is kept, not a copy, so later changes to it show up only after the
     * adapter is notified.
     */
    private List<HomeBlockC> blocks;
    /**
     * Height in pixels forced onto the error view of ErrInfo rows; 0, the default, keeps the
     * layout's own height.
     */
    private int errViewHeight;
    /**
     * Handed to every ErrInfo row's error view; it is null until setRetryListener is called.
     */
    private ElteDorErrViewMain.RetryListener retryListener;


    /**
     * The four cell sizes below are derived by updateItemSizes and stay 0 until a positive
     * container width is set; while they are 0, the grid cells keep their layout sizes.
     */
    private int twoColumnHeight;
    private int threeColumnHeight;
    private int twoColumnWidth;
    private int threeColumnWidth;
    /**
     * Width in pixels of the area the rows fill; it drives the grid cell sizes and the banner
     * height.
     */
    private int containerWidth;

    /**
     * Caches the row's sub-views once per inflated row; recycled holders keep whatever visibility
     * and adapter the previous bind left on them.
     */
    class HomeBlockViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;  //标题栏
        private View barView;     //标题栏布局
        private RecyclerView recyclerView;
        private final ImageCycleView cycleView;

        private ElteDorErrViewMain errView;
        private View contentView;
        /**
         * Decoration added to the inner list by the first grid bind and kept for the holder's
         * lifetime.
         */
        private RecyclerView.ItemDecoration gridDecoration;


        public HomeBlockViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(in.eltedor.R.id.id_tv_block_title);
            barView = itemView.findViewById(in.eltedor.R.id.id_rl_home_item_bar);

            recyclerView = (RecyclerView) itemView.findViewById(in.eltedor.R.id.id_home_recycler_item);
            cycleView = (ImageCycleView) itemView.findViewById(in.eltedor.R.id.id_home_cycle);
            errView = (ElteDorErrViewMain) itemView.findViewById(in.eltedor.R.id.id_adp_err_view);
            contentView = itemView.findViewById(in.eltedor.R.id.id_rl_home_item_content);

            // The inner list sits inside the outer scrolling list, so nested scrolling is switched
            // off and the outer list does all the scrolling.
            recyclerView.setNestedScrollingEnabled(false);
        }
    }


    public HomeBlockAdapter(Context context, List<HomeBlockC> blocks) {
        this.context = context;
        this.blocks = blocks;
    }


    public HomeBlockViewHolder createBlockViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root of item_home is inflated without layout params taken from
        // the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, null);

        HomeBlockViewHolder holder = new HomeBlockViewHolder(itemView);
        return holder;
    }

    /**
     * Dispatches on the block type: GRID shows the bar and content and binds by column count,
     * ErrInfo shows only the error view, and any other type leaves the recycled row exactly as it
     * was.
     */
    public void bindBlock(HomeBlockViewHolder holder, int position) {
        HomeBlockC block = blocks.get(position);
        switch (block.getType()) {
            case "GRID":
                holder.errView.setVisibility(View.GONE);
                holder.barView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.VISIBLE);
                // A GRID block with a null or empty source list shows bar and content but binds
                // nothing new into them.
                if (block.getSourcesClient() != null && block.getSourcesClient().size() > 0) {
                    List<ViewSourceClient> sites = block.getSourcesClient();

                    switch (block.getColumns()) {
                        // For one column only the first source counts: ad type 1 gives a
                        // full-width banner, type 5 a vertical list, and a null ad or any other
                        // type binds nothing.
                        case 1: {  //只有一列
                            AdsIn adsIn = sites.get(0).getAdsDate();
                            if (adsIn != null) {
                                if (adsIn.getType() == 1) {  //图片轮播
                                    bindImageCycleBanner(holder, block, sites.get(0));

                                } else if (adsIn.getType() == 5) { //单行
                                    bindSingleAdsRow(holder, block);
                                }
                            }
                            break;
                        }
                        case 2: {  //两列
                            bindTwoColumnAds(holder, block);
                            break;
                        }
                        case 3: {  //三列
                            bindThreeColumnAds(holder, block);
                            break;
                        }

                    }
                }
                break;

            case "ErrInfo":
                holder.errView.setVisibility(View.VISIBLE);
                holder.barView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.GONE);
                // The listener is set on every bind because the error view may belong to a
                // recycled row.
                holder.errView.setRetryListener(retryListener);
                holder.errView.getLayoutParams();
                // The cast assumes the error view's parent is a LinearLayout; the height is only
                // forced when a positive value was set.
                if (errViewHeight > 0) {
                    ((LinearLayout.LayoutParams) holder.errView.getLayoutParams()).height = errViewHeight;
                }


                break;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBlock((HomeBlockViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBlockViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {

        // A null block list reports zero rows instead of failing.
        return blocks != null ? blocks.size() : 0;
    }

    /**
     * 列表广告
     *
     * @param holder
     * @param block
     */
    private void bindSingleAdsRow(HomeBlockViewHolder holder, HomeBlockC block) {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.cycleView.setVisibility(View.GONE);
        holder.recyclerView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(block.getTitle())) {
            holder.barView.setVisibility(View.VISIBLE);
            holder.titleView.setText(block.getTitle());
        } else {
            holder.barView.setVisibility(View.GONE);
        }
        holder.recyclerView.setLayoutManager(manager);
        // A new inner adapter is built on every bind, replacing whatever adapter a recycled holder
        // had before.
        CommonAdapter one = new CommonAdapter<ViewSourceClient>(context, R.layout.item_home_ads_one, block.getSourcesClient()) {
            @Override
            protected void convert(ViewHolder holder, ViewSourceClient sourceClient, int position) {
                bindItem(holder, sourceClient, position);
            }

            protected void bindItem(ViewHolder holder, final ViewSourceClient sourceClient, int position) {
                if (sourceClient.getAdsDate() != null) {
                    List<AdsSdkContent> adsSdkContents = sourceClient.getAdsDate().getInfo();
                    // A source is drawn only when its ad holds exactly one content entry; sources
                    // with none or several leave the recycled item untouched.
                    if (adsSdkContents != null && adsSdkContents.size() > 0 && adsSdkContents.size() == 1) {
                        final AdsSdkContent info = adsSdkContents.get(0);
                        holder.setText(R.id.id_tv_ads_one_title, info.getName());
                        //设置图标
                        if (info.getImgUrls() != null && info.getImgUrls().size() > 0) {
                            try {
                                Glide.with(mContext)
                                        .load(info.getImgUrls().get(0))
                                        .into((ImageView) holder.getView(R.id.id_iv_ads_one));
                            } catch (Exception e) {
                            }

                        } else {
                            // With no image URL, the source's positive local resource id is used
                            // as the icon instead; with neither, the icon is not reset.
                            if (sourceClient.getClientResId() > 0) {
                                try {
                                    Glide.with(mContext)
                                            .load(sourceClient.getClientResId())
                                            .into((ImageView) holder.getView(R.id.id_iv_ads_one));
                                } catch (Exception e) {
                                }

                            }
                        }
                        String desc = info.getDesc();
                        bindNotice(desc, holder, R.id.id_tv_ads_one_desc, R.id.id_notice_ads_one_desc);
                        holder.setOnClickListener(R.id.id_item_home_ads_one, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The source's position, as a string, goes along with the content
                                // to the router.
                                UrlRouter.openAdContent(info, mContext, String.valueOf(sourceClient.getPosition()));
                            }
                        });
                    }
                }


            }
        };
        holder.recyclerView.setAdapter(one);
    }

    /**
     * 两列为一行
     *
     * @param holder
     * @param block
     */
    private void bindTwoColumnAds(HomeBlockViewHolder holder, HomeBlockC block) {
        LinearLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.cycleView.setVisibility(View.GONE);
        holder.recyclerView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(block.getTitle())) {
            holder.barView.setVisibility(View.VISIBLE);
            holder.titleView.setText(block.getTitle());
        } else {
            holder.barView.setVisibility(View.GONE);
        }
        holder.recyclerView.setLayoutManager(manager);
        CommonAdapter two = new CommonAdapter<ViewSourceClient>(context, R.layout.item_home_ads_two, block.getSourcesClient()) {
            @Override
            protected void convert(ViewHolder holder, ViewSourceClient sourceClient, int position) {
                bindItem(holder, sourceClient, position);
            }

            protected void bindItem(ViewHolder holder, final ViewSourceClient sourceClient, int position) {

                // Cell size is forced only after setContainerWidth has produced positive sizes, so
                // every cell in a row matches.
                if (twoColumnHeight > 0 && twoColumnWidth > 0) {
                    RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.id_rl_item_two);
                    relativeLayout.getLayoutParams().height = twoColumnHeight;
                    relativeLayout.getLayoutParams().width = twoColumnWidth;
                }


                if (sourceClient.getAdsDate() != null) {
                    List<AdsSdkContent> adsSdkContents = sourceClient.getAdsDate().getInfo();
                    int type = sourceClient.getAdsDate().getType();

                    if (adsSdkContents != null && adsSdkContents.size() > 0) {
                        final AdsSdkContent info = adsSdkContents.get(0);
                        if (1 == type) {//如果是图片轮播

                            holder.setVisible(R.id.id_cycle_ads_two, true);
                            holder.setVisible(R.id.id_layout_ads_two, false);
                            // The carousel receives all of the source's contents, not only the
                            // first one.
                            bindImageCycle((ImageCycleView) holder.getView(R.id.id_cycle_ads_two), adsSdkContents, sourceClient.getPosition());

                        } else {
                            holder.setVisible(R.id.id_layout_ads_two, true);
                            holder.setVisible(R.id.id_cycle_ads_two, false);
                            final AdsSdkContent item = adsSdkContents.get(0);
                            holder.setText(R.id.id_tv_home_ads_two_title, item.getName());
                            //设置图标
                            if (item.getImgUrls() != null && item.getImgUrls().size() > 0) {
                                try {
                                    Glide.with(mContext)
                                            .load(item.getImgUrls().get(0))
                                            .into((ImageView) holder.getView(R.id.id_iv_home_ads_two_icon));
                                } catch (Exception e) {
                                }

                            }
                            String desc = item.getDesc();
                            bindNotice(desc, holder, R.id.id_tv_home_ads_two_desc, R.id.id_notice_ads_two_desc);
                            holder.setOnClickListener(R.id.id_rl_item_two, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UrlRouter.openAdContent(item, mContext, String.valueOf(sourceClient.getPosition()));
                                }
                            });
                        }

                    }
                }


            }
        };
        // A GridItemDecoration is added only once per holder.
        if (holder.gridDecoration == null) {
            // addItemDecoration appends to the list's decorations, so adding one on each rebind of
            // a recycled holder would stack the spacing.
            holder.gridDecoration = new GridItemDecoration(context);
            holder.recyclerView.addItemDecoration(holder.gridDecoration);
        }
        holder.recyclerView.setAdapter(two);
    }

    /**
     * 三列为一行
     *
     * @param holder
     * @param block
     */
    private void bindThreeColumnAds(HomeBlockViewHolder holder, HomeBlockC block) {
        LinearLayoutManager manager = new GridLayoutManager(context, 3);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.cycleView.setVisibility(View.GONE);
        holder.recyclerView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(block.getTitle())) {
            holder.barView.setVisibility(View.VISIBLE);
            holder.titleView.setText(block.getTitle());
        } else {
            holder.barView.setVisibility(View.GONE);
        }
        holder.recyclerView.setLayoutManager(manager);
        CommonAdapter three = new CommonAdapter<ViewSourceClient>(context, R.layout.item_home_ads_three, block.getSourcesClient()) {
            @Override
            protected void convert(ViewHolder holder, ViewSourceClient sourceClient, int position) {
                bindItem(holder, sourceClient, position);
            }

            protected void bindItem(ViewHolder holder, final ViewSourceClient sourceClient, int position) {

                if (threeColumnHeight > 0 && threeColumnWidth > 0) {
                    RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.id_layout_item_ads_three);
                    relativeLayout.getLayoutParams().height = threeColumnHeight;
                    relativeLayout.getLayoutParams().width = threeColumnWidth;
                }

                if (sourceClient.getAdsDate() != null) {
                    int type = sourceClient.getAdsDate().getType();
                    List<AdsSdkContent> adsSdkContents = sourceClient.getAdsDate().getInfo();

                    if (adsSdkContents != null && adsSdkContents.size() > 0) {
                        final AdsSdkContent info = adsSdkContents.get(0);
                        // The icon cell reuses the two-column title and icon view ids inside the
                        // three-column layout.
                        if (5 == type) {//图标样式
                            holder.setVisible(R.id.id_cycle_ads_three, false);
                            holder.setVisible(R.id.id_layout_ads_three, true);
                            holder.setText(R.id.id_tv_home_ads_two_title, info.getName());
                            //设置图标
                            if (info.getImgUrls() != null && info.getImgUrls().size() > 0) {
                                try {
                                    Glide.with(mContext)
                                            .load(info.getImgUrls().get(0))
                                            .into((ImageView) holder.getView(R.id.id_iv_home_ads_two_icon));
                                } catch (Exception e) {
                                }

                            }
                            String desc = info.getDesc();
                            bindNotice(desc, holder, R.id.id_tv_home_ads_three_desc, R.id.id_notice_ads_three_desc);
                            holder.setOnClickListener(R.id.id_layout_item_ads_three, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UrlRouter.openAdContent(info, mContext, String.valueOf(sourceClient.getPosition()));

                                }
                            });

                        } else if (1 == type) {
                            //图片轮播
                            holder.setVisible(R.id.id_cycle_ads_three, true);
                            holder.setVisible(R.id.id_layout_ads_three, false);
                            bindImageCycle((ImageCycleView) holder.getView(R.id.id_cycle_ads_three), adsSdkContents, sourceClient.getPosition());

                        }
                    }
                }


            }
        };
        // As in the two-column grid, a GridItemDecoration is added only once per holder.
        if (holder.gridDecoration == null) {
            holder.gridDecoration = new GridItemDecoration(context);
            holder.recyclerView.addItemDecoration(holder.gridDecoration);
        }
        holder.recyclerView.setAdapter(three);
    }

    /**
     * 图片轮播
     *
     * @param holder
     * @param block
     * @param sourceClient
     */
    private void bindImageCycleBanner(HomeBlockViewHolder holder, HomeBlockC block, final ViewSourceClient sourceClient) {
        holder.barView.setVisibility(View.GONE);
        holder.recyclerView.setVisibility(View.GONE);
        holder.cycleView.setVisibility(View.VISIBLE);
        holder.cycleView.setPicScaleType(258);
        if (!TextUtils.isEmpty(block.getTitle())) {
            holder.barView.setVisibility(View.VISIBLE);
            holder.titleView.setText(block.getTitle());
        } else {
            holder.barView.setVisibility(View.GONE);
        }

        // Only contents whose first image URL is non-empty make it into the carousel; if none do,
        // the carousel is shown but never started.
        if (sourceClient.getAdsDate() != null && sourceClient.getAdsDate().getInfo() != null && sourceClient.getAdsDate().getInfo().size() > 0) {
            final List<AdsSdkContent> adsSdkContents = sourceClient.getAdsDate().getInfo();
            ArrayList imageUrls = new ArrayList<String>();
            final ArrayList<AdsSdkContent> shownContents = new ArrayList<AdsSdkContent>();
            for (AdsSdkContent adsSdkContent : adsSdkContents) {
                if (adsSdkContent.getImgUrls() != null && adsSdkContent.getImgUrls().size() > 0) {
                    String url = adsSdkContent.getImgUrls().get(0);
                    if (!TextUtils.isEmpty(url)) {
                        imageUrls.add(url);
                        shownContents.add(adsSdkContent);
                    }
                }
            }
            if (imageUrls.size() > 0) {
                holder.cycleView.setImageResources(imageUrls, new ImageCycleView.ImageCycleViewListener() {
                    // Shared by all images of this banner, so only the first loaded image that
                    // asks for a resize sets the banner height.
                    boolean imageLoaded = false;

                    @Override
                    public void displayImage(final String imageURL, final ImageView imageView, final boolean shouldResize) {
                        try {
                            Glide.with(context)
                                    .load(imageURL)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                            showBitmap(resource, glideAnimation);
                                        }

                                        public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                                            // Example: a 750 by 300 bitmap with a container width
                                            // of 1080 gives a banner height of 300 * 1080 / 750 =
                                            // 432 pixels.
                                            if (shouldResize && !imageLoaded) {
                                                imageLoaded = true;
                                                int bitmapHeight = bitmap.getHeight();
                                                int bitmapWidth = bitmap.getWidth();

                                                // banner height keeps the bitmap's aspect ratio at the container width
                                                int bannerHeight = (int) ((double) (bitmapHeight * containerWidth) / bitmapWidth);
                                                ((RelativeLayout.LayoutParams) holder.cycleView.getLayoutParams()).height = bannerHeight;
                                            }
                                            // Set bitmap
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    });
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onImageClick(final int position, final View imageView) {
                        // The click position indexes the shown contents, which line up with the
                        // banner's image URLs.
                        UrlRouter.openAdContent(shownContents.get(position), context, String.valueOf(sourceClient.getPosition()));
                    }
                });
                // The cycle is started only after the image list and listener are in place.
                holder.cycleView.startImageCycle();
            }
        }
    }


    /**
     * 讯息第三方广告描述
     *
     * @param adsContent
     * @param holder
     */
    private void bindNotice(String adsContent, ViewHolder holder, int id, int id_notice) {
        if (adsContent != null && adsContent.length() > 0) {
            // String.split drops trailing empty pieces, so "a|" yields one piece and takes the
            // text path, while "||" yields no pieces at all.
            String[] contents = adsContent.split("\\|");
            if (contents != null && contents.length > 0) {
                if (contents.length == 1) {
                    holder.setVisible(id, true);
                    holder.setVisible(id_notice, false);
                    TextView view = (TextView) holder.getView(id);
                    try {
                        view.setText(UrlUtils.fromHtml(contents[0]));
                    } catch (Exception e) {
                    }


                } else {
                    holder.setVisible(id, false);
                    holder.setVisible(id_notice, true);
                    NoticeView noticeView = (NoticeView) holder.getView(id_notice);
                    // Each piece becomes one notice line that the view flips through in order.
                    noticeView.addNotice(Arrays.asList(contents));
                    noticeView.startFlipping();
                }
            } else {
                // Reached when the text consists only of separators, for example "|", since split
                // then returns an empty array.
                holder.setVisible(id, false);
                holder.setVisible(id_notice, false);
            }
        } else {
            holder.setVisible(id, false);
            holder.setVisible(id_notice, false);
        }
    }

    /**
     * 图片轮播显示
     *
     * @param cycleView
     * @param adsSdkContents
     */
    private void bindImageCycle(ImageCycleView cycleView, final List<AdsSdkContent> adsSdkContents, final int blockPosition) {
        if (cycleView == null || adsSdkContents == null) {
            return;
        }


        cycleView.setPicScaleType(258);
        ArrayList<String> imageUrls = new ArrayList<String>();
        final ArrayList<AdsSdkContent> shownContents = new ArrayList<AdsSdkContent>();
        for (AdsSdkContent adsSdkContent : adsSdkContents) {
            if (adsSdkContent.getImgUrls() != null && adsSdkContent.getImgUrls().size() > 0) {
                String url = adsSdkContent.getImgUrls().get(0);
                if (!TextUtils.isEmpty(url)) {
                    imageUrls.add(url);
                    shownContents.add(adsSdkContent);
                }

            }
        }

        // If no content has a usable image URL, the carousel is neither filled nor started and
        // keeps the visibility the caller gave it.
        if (imageUrls.size() > 0) {
            cycleView.setVisibility(View.VISIBLE);
            cycleView.setIsUseIndicator(false);
            cycleView.setImageResources(imageUrls, new ImageCycleView.ImageCycleViewListener() {
                @Override
                public void displayImage(String imageURL, ImageView imageView, boolean showForeGround) {

                    try {
                        // Unlike the full-width banner, images load straight into the view and
                        // never change the carousel's size.
                        Glide.with(context)
                                .load(imageURL)
                                .into(imageView);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onImageClick(int position, View imageView) {

                    // Same indexing as the full-width banner: the position is applied to the
                    // shown contents.
                    UrlRouter.openAdContent(shownContents.get(position), context, String.valueOf(blockPosition));

                }
            });
            cycleView.startImageCycle();
        }
    }

    /**
     * Applies to ErrInfo rows bound after this call.
     */
    public void setRetryListener(ElteDorErrViewMain.RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Applies to ErrInfo rows bound after this call; rows already on screen keep their height
     * until rebound.
     */
    public void setErrViewHeight(int errViewHeight) {
        this.errViewHeight = errViewHeight;
    }

    /**
     * Recomputes the cell sizes at once, but rows already bound keep their old sizes until they
     * are bound again.
     */
    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
        updateItemSizes();
    }

    /**
     * A width of zero or less leaves the previous sizes in place.
     */
    private void updateItemSizes() {
        if (containerWidth > 0) {
            double dimen3 = containerWidth / 3.0;
            double dimen2 = containerWidth / 2.0;
            threeColumnWidth = (int) dimen3;
            twoColumnWidth = (int) dimen2;
            // Example: a width of 1080 gives a three-column cell of 360 by 360 * 14 / 15 = 336 and
            // a two-column cell of 540 by 540 * 28 / 45 = 336, so both grids share one row height.
            threeColumnHeight = (int) (threeColumnWidth * 14 / 15.0);
            twoColumnHeight = (int) (twoColumnWidth * 28 / 45.0);
        }
    }


}
