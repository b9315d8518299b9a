/*
 * Shows the goods belonging to one tag in a grid with pull-to-refresh paging. The tag id comes
 * from intent extras or, failing that, from a tag link in a MessageInfo extra, and the activity
 * finishes when neither gives a positive id. loadGoods fetches a page of 50 on a background thread
 * and posts the outcome to handler on the main thread. The handler tracks the current page, allows
 * pulling up only while more pages exist, and merges the goods into the list the adapter shows.
 * When the first page has a header image, a header view is shown and the title bar fades in as the
 * header scrolls off; otherwise a plain title bar with the tag name is used.
 */
package in.eltedor.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.adapter.CategoryDetailAdp;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.UrlUtils;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.Page;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.GridViewWithHeaderAndFooter;
import in.eltedor.view.swiperefresh.SwipyRefreshLayout;
import in.eltedor.view.swiperefresh.SwipyRefreshLayoutDirection;
import in.eltedor.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagGoodsAty extends BaseActivity implements View.OnClickListener {
    private static final String TAG_ID_EXTRA = "param_tag_id";
    private static final String TAG_NAME_EXTRA = "param_tag_name";

    /**
     * Positive once readIntentExtras succeeds; sent as the tagId request parameter.
     */
    private long tagId;
    private String tagName;
    /**
     * 1-based page to request next; advanced before a bottom pull and rolled back by handler when
     * that load fails or returns nothing.
     */
    private int page = 1;

    private TextView actionBarTitle;
    private ImageView backButtonA, backButtonB;
    private SwipyRefreshLayout refreshLayout;
    private GridViewWithHeaderAndFooter goodsGridView;
    private CategoryDetailAdp goodsAdapter;
    /**
     * Shared with goodsAdapter, so changes here appear in the grid after notifyDataSetChanged.
     */
    private List<Goods> goodsList = new ArrayList<>();

    private View headerView, transBar, customBar, extraView;
    private ImageView headerPic;
    private TextView headerTitle, headerDesc;
    private RelativeLayout detailTitleLayout;
    /**
     * True when the first page came with a header image; the scroll listener fades the title bar
     * only in that case.
     */
    private boolean hasHeadImage;

    private SwipyRefreshLayout.OnRefreshListener refreshListener = new SwipyRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(SwipyRefreshLayoutDirection direction) {
            if (direction == SwipyRefreshLayoutDirection.TOP) {//下拉刷新
                // A top pull reloads from page 1, and the handler clears the list when page 1
                // arrives.
                page = 1;
                loadGoods();
            } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {//上拉刷新
                // Example: at page 2 a bottom pull requests page 3; if page 3 fails or comes back
                // empty, the handler sets page back to 2.
                page++;
                loadGoods();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions past the end of the loaded list are ignored.
            if (position < goodsList.size()) {
                GoodsDetailAty.startByGoods(TagGoodsAty.this, goodsList.get(position));
            }
        }
    };

    /**
     * @param context context to start from
     * @param tagId   goods tag id
     * @param tagName goods tag name
     */
    public static void start(Context context, long tagId, String tagName) {
        Intent intent = new Intent(context, TagGoodsAty.class);
        intent.putExtra(TAG_ID_EXTRA, tagId);
        intent.putExtra(TAG_NAME_EXTRA, tagName);
        context.startActivity(intent);
    }

    @Override
    public void onContentChanged() {//intentionally left empty

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_tag_goods);

        initViews();
        // Extras are read after the views are set up but before the delayed first load below runs,
        // so that request already carries the tag id.
        readIntentExtras();
    }

    private void initViews() {
        findViewById(R.id.id_goods_detail_tab).setVisibility(View.GONE);
        transBar = findViewById(R.id.id_layout_trans_bar);
        customBar = findViewById(R.id.id_layout_custom_bar);
        actionBarTitle = (TextView) findViewById(R.id.actionbar_title);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.id_swipe_tag);
        goodsGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.id_grid_tag_goods_list);
        goodsAdapter = new CategoryDetailAdp(TagGoodsAty.this, goodsList);

        headerView = LayoutInflater.from(TagGoodsAty.this).inflate(R.layout.layout_head_tag_goods, null);
        headerPic = (ImageView) headerView.findViewById(R.id.id_iv_tag_goods_pic);
        headerTitle = (TextView) headerView.findViewById(R.id.id_tag_goods_title);
        headerDesc = (TextView) headerView.findViewById(R.id.id_tv_tag_goods_desc);

        detailTitleLayout = (RelativeLayout) findViewById(R.id.id_view_detail_title);
        extraView = findViewById(R.id.id_view_extra);
        backButtonA = (ImageView) findViewById(R.id.id_image_back_a);
        backButtonB = (ImageView) findViewById(R.id.id_image_back_b);
        backButtonA.setOnClickListener(this);
        backButtonB.setOnClickListener(this);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

        goodsGridView.setAdapter(goodsAdapter);
        goodsGridView.setOnItemClickListener(itemClickListener);
        refreshLayout.setColorSchemeResources(R.color.cl1cba9b);
        refreshLayout.setOnRefreshListener(refreshListener);
        // The first load starts 200 ms after setup, with the refresh spinner shown while it runs.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadGoods();
            }
        }, 200);

        goodsGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int itemHeight;
            private double itemY;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View topChild = view.getChildAt(0);
                // The fade applies only while the first child at position 0 is on screen and a
                // header image exists; otherwise the second back button is shown and the first
                // one's background is cleared.
                if (topChild != null && firstVisibleItem == 0 && hasHeadImage) {
                    itemHeight = topChild.getHeight();
                    itemY = topChild.getY();
                    LogUtil.logError(pageTag, "Y:" + topChild.getY());
                    // topChild.getY() turns negative as the header scrolls up, so alpha rises from
                    // 0 to 255. Example: height 400 and Y -100 give 255 - (int) 191.25 = 64, and
                    // the first back button gets alpha 191.
                    int alpha = 255 - (int) ((double) 255 * (itemHeight + itemY) / (double) itemHeight);
                    LogUtil.logError(pageTag, "apha:" + alpha);
                    // mutate() keeps these alpha changes from reaching other views that share the
                    // same drawable state.
                    detailTitleLayout.getBackground().mutate().setAlpha(alpha);
                    extraView.getBackground().mutate().setAlpha(alpha);
                    backButtonA.setVisibility(View.VISIBLE);
                    backButtonA.getBackground().mutate().setAlpha(255 - alpha);
                    backButtonB.setVisibility(View.GONE);
                } else {
                    backButtonB.setVisibility(View.VISIBLE);
                    backButtonA.getBackground().mutate().setAlpha(0);
                }
                LogUtil.logError(pageTag, "firstVisibleItem:" + firstVisibleItem + ",visibleItemCount:" + visibleItemCount + "totalItemCount:" + totalItemCount);
            }
        });
    }

    /**
     * read tagId data passed
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        tagId = bundle.getLong(TAG_ID_EXTRA, 0);
        tagName = bundle.getString(TAG_NAME_EXTRA, "");
        if (tagId <= 0) {//read tagId from message info
            String msgInfo = bundle.getString("MessageInfo");
            if (msgInfo != null && msgInfo.toLowerCase().contains("speedin://tag")) {
                Map<String, String> queryMap = UrlUtils.parseQueryParams(msgInfo.toLowerCase());
                if (queryMap != null && !TextUtils.isEmpty(queryMap.get("tagid"))) {
                    tagId = Long.valueOf(queryMap.get("tagid"));
                }
            }
        }
        // An id that is still zero or negative ends the activity.
        if (tagId <= 0) finish();//finish activity
    }

    /**
     * load goods from service
     */
    private void loadGoods() {
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                // Each request asks for 50 goods of the current page for this tag.
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                params.put("pageSize", 50);
                params.put("tagId", tagId);
                params.put("os", "ANDROID");
                params.put("time", TimeUtil.getCurrentCompactTimestamp());
                ServiceApi serviceApi = new ServiceApi();
                ServiceData serviceData = serviceApi.fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.TagGoods, params);
                Message message = handler.obtainMessage();
                if (serviceData != null) {
                    // Status 1 with a goods list becomes what 1 with the Fields. A missing list
                    // becomes 258, other statuses pass through as what, and no response becomes
                    // 257 with the network error text. Every code other than 1 carries a message
                    // for the toast.
                    if (serviceData.getStatus() == 1) {
                        Fields fields = serviceData.getFields();
                        if (fields != null && fields.getGoods() != null) {
                            List<Goods> goods = fields.getGoods();
                            LogUtil.logError(pageTag, "goods:" + goods);
                            if (goods != null) {
                                message.obj = fields;
                                message.what = 1;
                            } else {
                                message.what = 258;
                                message.obj = serviceData.getMsg();
                            }
                        } else {
                            message.what = 258;
                            message.obj = serviceData.getMsg();
                        }
                    } else {
                        message.what = serviceData.getStatus();
                        message.obj = serviceData.getMsg();
                    }
                } else {
                    message.what = 257;
                    message.obj = getString(R.string.common_bad_net);
                }
                handler.sendMessage(message);
            }
        });
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every outcome stops the refresh spinner first.
            refreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 1:
                    Fields fields = (Fields) msg.obj;
                    Page pageInfo = fields.getPage();
                    // This local list shadows the field, hence the explicit TagGoodsAty.this
                    // below.
                    List<Goods> goodsList = fields.getGoods();
                    if (pageInfo != null && goodsList != null && goodsList.size() > 0) {
                        // A positive current page from the server replaces the local counter,
                        // keeping it in step with what was actually returned.
                        if (pageInfo.getCurrent() > 0) {
                            page = pageInfo.getCurrent();
                        }
                        // Example: current 2 of total 3 allows pulling both ways; current 3 of 3
                        // allows only pulling down to refresh.
                        if (pageInfo.getCurrent() > 0 && pageInfo.getCurrent() < pageInfo.getTotal()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        // Page 1 replaces the list, and later pages append to it.
                        if (pageInfo.getCurrent() == 1) TagGoodsAty.this.goodsList.clear();
                        TagGoodsAty.this.goodsList.addAll(goodsList);
                        applyGoodsPage(fields, pageInfo.getCurrent() == 1);
                    } else if (page > 1) {
                        page--;
                    }
                    break;
                default:
                    // Failures roll back the page the same way and show the message as an error
                    // toast.
                    if (page > 1) page--;
                    ToastUtil.showError(TagGoodsAty.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * @param fields  wrapper of goods and image info
     * @param isFirst is first page
     */
    private void applyGoodsPage(Fields fields, boolean isFirst) {
        // Header and bars are rebuilt only for the first page; later pages only refresh the
        // adapter.
        if (isFirst) {
            // The adapter is detached while the header view is swapped and set again at the end of
            // this branch.
            goodsGridView.setAdapter(null);
            if (fields != null && !TextUtils.isEmpty(fields.getHeadImageUrl())) {//has real header
                hasHeadImage = true;
                customBar.setVisibility(View.GONE);
                // The old header view comes off before a freshly inflated one is added and filled
                // with the new image, title and description.
                goodsGridView.removeHeaderView(headerView);
                transBar.setVisibility(View.VISIBLE);
                adjustStatusBarPadding(transBar);
                // The transparent bar starts fully clear and the first back button fully opaque,
                // matching alpha 0 in the scroll listener when the header sits at the top.
                detailTitleLayout.getBackground().mutate().setAlpha(0);
                extraView.getBackground().mutate().setAlpha(0);
                backButtonA.getBackground().mutate().setAlpha(255);

                headerView = LayoutInflater.from(TagGoodsAty.this).inflate(R.layout.layout_head_tag_goods, null);
                headerPic = (ImageView) headerView.findViewById(R.id.id_iv_tag_goods_pic);
                headerTitle = (TextView) headerView.findViewById(R.id.id_tag_goods_title);
                headerDesc = (TextView) headerView.findViewById(R.id.id_tv_tag_goods_desc);
                goodsGridView.addHeaderView(headerView);
                Glide.with(this).load(fields.getHeadImageUrl()).centerCrop().into(headerPic);
                headerTitle.setText(fields.getTitle());
                headerDesc.setText(fields.getDesc());
            } else {
                // Without a header image the plain title bar is used, titled with tagName when one
                // was passed.
                hasHeadImage = false;
                transBar.setVisibility(View.GONE);
                customBar.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(tagName)) {
                    actionBarTitle.setText(tagName);
                }
            }
            goodsGridView.setAdapter(goodsAdapter);
        }
        // Runs for every page so that appended goods show up.
        goodsAdapter.notifyDataSetChanged();
    }


    protected void adjustStatusBarPadding(View view) {
        // On KitKat and later the status bar becomes translucent, and extraView is sized to the
        // status bar height so the bar's content sits below it; extraView starts transparent and
        // the scroll listener fades it in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = DeviceInfo.getStatusBarHeightFromResources(getBaseContext());
            extraView.getLayoutParams().height = statusBarHeight;
            extraView.getBackground().mutate().setAlpha(0);
        }
    }

    @Override
    public void onClick(View view) {
        // All three back controls close the activity.
        switch (view.getId()) {
            case R.id.actionbar_back_btn:
            case R.id.id_image_back_a:
            case R.id.id_image_back_b:
                finish();
                break;
            default:
                break;
        }
    }
}
