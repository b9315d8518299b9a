/*
 * Shows a two-pane category browser: a vertical list of top-level categories and a three-column
 * grid of the selected category's children. Loading starts shortly after creation. A background
 * task fetches the root category id, then that root's children, and posts the result to
 * categoryHandler on the main thread; when the top-level list arrives, the children of its first
 * entry are fetched the same way. Each reply carries in arg1 which list it fills and, in its data
 * bundle, the parent id it was requested for, so a late reply for a category that is no longer
 * selected is cached but not shown. Non-empty child lists are kept in goodsCache, so selecting a
 * category again skips the network.
 */
package in.eltedor.ui.shop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.Category;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.ServiceData;
import in.eltedor.common.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类说明 : 商品分类页面
 */

public class CategoryListAty extends BaseActivity implements View.OnClickListener {

    /**
     * Bundle key under which requestCategories records the parent id a reply belongs to; the
     * handler reads it back to decide whether to show and cache that reply.
     */
    private static final String KEY_CATEGORY_ID = "key_category_id";

    private SwipeRefreshLayout refreshLayout;
    private TextView titleView;
    private RecyclerView firstCategoryList;
    private RecyclerView categoryOrGoodsList;
    /**
     * Kept as the base adapter type; isSelectedCategory casts it back to FirstCategoryAdapter to
     * read the highlighted row.
     */
    private CommonAdapter firstAdapter;
    CommonAdapter secondAdapter;
    /**
     * Both lists back their adapters and are cleared and refilled in place, so each adapter keeps
     * the same instance and only needs a notifyDataSetChanged.
     */
    private List<Category> firstCategories = new ArrayList<>();
    List<Category> secondCategories = new ArrayList<>();
    /**
     * Child lists keyed by parent category id; showSubCategories serves a non-empty entry without
     * a request, and the category handler stores only non-empty lists with a positive id.
     */
    private Map<Long, List> goodsCache = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_category_list);
        initViews();
        // The spinner is turned on by the posted task, not here.
        refreshCategoriesDelayed();
    }

    private void initViews() {
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_category_list);
        firstCategoryList = (RecyclerView) findViewById(R.id.id_first_category);
        categoryOrGoodsList = (RecyclerView) findViewById(R.id.id_category_or_goods);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.category_title));

        // The activity is passed both as the owner, for colours and callbacks, and as the
        // adapter's context.
        firstAdapter = new FirstCategoryAdapter(this, this, R.layout.item_first_category, firstCategories);
        firstCategoryList.setLayoutManager(new LinearLayoutManager(this));
        firstCategoryList.setAdapter(firstAdapter);


        // Grid cells for the selected category's children; tapping one opens SecondCategoryListAty
        // with that child's id and name.
        secondAdapter = new CommonAdapter<Category>(this, R.layout.item_second_category, secondCategories) {
            @Override
            protected void convert(ViewHolder holder, Category category, int pos) {
                holder.setText(R.id.id_iv_recharge_title, category.getName());
                Glide.with(CategoryListAty.this).load(category.getImageUrl()).into((ImageView) holder.getView(R.id.id_iv_recharge_icon));
                holder.setOnClickListener(R.id.id_item_category, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SecondCategoryListAty.start(mContext, category.getCategoryId(), category.getName());
                    }
                });
            }
        };
        categoryOrGoodsList.setLayoutManager(new GridLayoutManager(this, 3));
        categoryOrGoodsList.setAdapter(secondAdapter);
    }

    /**
     * 刷新分类列表
     */
    private void refreshCategoriesDelayed() {
        // Runs on the main thread 200 ms later, turning the spinner on before the background load;
        // the spinner stays on until the handler gets a final result.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadCategories(REQUEST_PARAM_FIRST_CATEGORY);
            }
        }, 200);
    }

    /**
     * Tags placed in Message.arg1 so categoryHandler knows whether a reply fills the top-level
     * list or the child grid.
     */
    private static final int REQUEST_PARAM_FIRST_CATEGORY = 257;
    private static final int REQUEST_PARAM_SECOND_CATEGORY = 258;

    /**
     * 加载服务器的商品分类
     */
    private void loadCategories(final int param) {
        // The root lookup and the child request run one after the other on the executor's thread,
        // and only the outcome reaches categoryHandler. A root lookup whose state is not 1 is sent
        // straight on with its state as what and its text as obj; a state of 0, for example, lands
        // in the default branch and is shown as an error toast.
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Message msg = categoryHandler.obtainMessage();
                ServiceApi api = new ServiceApi();
                RepMsg repMsg = api.getRootCategory(getApplicationContext(), "SpeedinGoods");
                LogUtil.logError(pageTag, "请求到的商品信息 === " + repMsg);
                if (repMsg.getState() == 1) {
                    long rootCateId = repMsg.getLongA();
                    requestCategories(rootCateId, param);
                } else {
                    msg.what = repMsg.getState();
                    msg.obj = repMsg.getStrA();
                    categoryHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Runs on a background thread, since every caller invokes it from AsyncExecutor, and asks for
     * up to 200 children of parentId in one page. A message is always posted: what=1 with the
     * ServiceData, the caller's param in arg1 and parentId in the bundle; otherwise the service
     * status and message; or 4097 when no response came back, which the handler turns into the
     * bad-network toast.
     */
    private void requestCategories(long parentId, int param) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("pageSize", 200);
        params.put("parentCategoryId", parentId);
        params.put("time", TimeUtil.now());
        params.put("lang", DeviceInfo.getLocale(getApplicationContext()));

        ServiceApi api = new ServiceApi();
        ServiceData sd = api.fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.CategoryList, params);
        Message msg = categoryHandler.obtainMessage();
        if (sd != null) {
            if (sd.getStatus() == 1) {
                msg.what = 1;
                msg.arg1 = param;
                msg.obj = sd;
                Bundle bundle = new Bundle();
                bundle.putLong(KEY_CATEGORY_ID, parentId);
                msg.setData(bundle);
            } else {
                msg.what = sd.getStatus();
                msg.obj = sd.getMsg();
            }
        } else {
            msg.what = 4097;
        }
        categoryHandler.sendMessage(msg);
    }

    /**
     * Fills the grid for the first top-level entry, which matches FirstCategoryAdapter's initial
     * selectedPosition of 0. With no entries there is nothing to request, so the spinner is turned
     * off here instead.
     */
    private void loadDefaultSubCategories() {
        if (firstCategories.size() > 0) {
            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {
                    Category category = firstCategories.get(0);
                    requestCategories(category.getCategoryId(), REQUEST_PARAM_SECOND_CATEGORY);
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Non-positive ids are ignored. A cached, non-empty list is shown at once; otherwise the
     * spinner is turned on and the children are requested in the background, and that reply passes
     * the same isSelectedCategory check as any other.
     */
    private void showSubCategories(long categoryId) {
        if (categoryId > 0) {
            if (goodsCache.containsKey(categoryId)) {
                List list = goodsCache.get(categoryId);
                if (list != null && list.size() > 0) {
                    LogUtil.logError(pageTag, "本地已经请求了分类：" + categoryId);
                    secondCategories.clear();
                    secondCategories.addAll(list);
                    secondAdapter.notifyDataSetChanged();
                    return;
                }
            }

            refreshLayout.setRefreshing(true);
            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {
                    requestCategories(categoryId, REQUEST_PARAM_SECOND_CATEGORY);
                }
            });
        }
    }

    /**
     * Tells whether categoryId belongs to the top-level row that is highlighted now, and returns
     * false on an empty list. For example, with selectedPosition 2 and five entries, a reply for
     * parent 34 counts only if firstCategories.get(2) has id 34.
     */
    private boolean isSelectedCategory(long categoryId) {
        int pos = (int) ((FirstCategoryAdapter) firstAdapter).selectedPosition;
        return pos >= 0 && pos < firstCategories.size()
                && firstCategories.get(pos).getCategoryId() == categoryId;
    }

    /**
     * Created on the main thread along with the activity, so its callback runs there and may touch
     * views and the adapter lists.
     */
    private Handler categoryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies that arrive after finish() are dropped, so no view is updated on a closing
            // screen.
            if (isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case 1:
                    ServiceData sd = (ServiceData) msg.obj;
                    Fields fields = sd.getFields();
                    // A missing or empty category list only stops the spinner and leaves both
                    // lists as they were.
                    if (fields != null && fields.getCategorys() != null && fields.getCategorys().size() > 0) {
                        if (msg.arg1 == REQUEST_PARAM_FIRST_CATEGORY) {
                            firstCategories.clear();
                            firstCategories.addAll(fields.getCategorys());
                            firstAdapter.notifyDataSetChanged();
                            // The spinner stays on here; the reply to the first entry's child
                            // request turns it off.
                            loadDefaultSubCategories();
                        } else if (msg.arg1 == REQUEST_PARAM_SECOND_CATEGORY) {
                            refreshLayout.setRefreshing(false);
                            List<Category> categories = fields.getCategorys();
                            Bundle bundle = msg.getData();
                            // getLong yields 0 if the key is missing, and the positive-id check
                            // below keeps such a reply out of the cache.
                            Long currCategoryId = bundle.getLong(KEY_CATEGORY_ID);
                            // Checked against the current selection because a child request can
                            // finish after the user has tapped another top-level category.
                            if (isSelectedCategory(currCategoryId)) {
                                secondCategories.clear();
                                secondCategories.addAll(categories);
                                secondAdapter.notifyDataSetChanged();
                            }
                            // Cached even when not shown, so switching back to that category needs
                            // no request.
                            if (categories != null && categories.size() > 0 && currCategoryId > 0) { // 缓存
                                goodsCache.put(currCategoryId, categories);
                            }
                        }
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                // These two statuses only stop the spinner, with no message to the user.
                case 8193:
                    refreshLayout.setRefreshing(false);
                    break;
                case 8194:
                    refreshLayout.setRefreshing(false);
                    break;
                case 4097:
                    refreshLayout.setRefreshing(false);
                    ToastUtil.show(CategoryListAty.this, getString(R.string.common_bad_net));
                    break;
                // Any other status: msg.obj holds the text from the service or the root lookup,
                // shown as an error.
                default:
                    refreshLayout.setRefreshing(false);
                    ToastUtil.showError(CategoryListAty.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    private Handler goodsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    List list = (List) msg.obj;
                    if (list != null && list.size() > 0) {
                        Goods g = (Goods) list.get(0);
                        if (g != null) {
                            goodsCache.put(g.getCategoryId(), list);
                        }

                    }
                    secondAdapter.notifyDataSetChanged();
                    break;
                case 257:
                    ToastUtil.showError(getApplicationContext(), (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    private void loadGoods(final long goodsId) {
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("page", 1);
                params.put("pageSize", 100);
                params.put("os", "ANDROID");
                params.put("categoryId", goodsId);
                params.put("time", TimeUtil.now());
                ServiceApi api = new ServiceApi();
                ServiceData sd = api.fetchServiceDataParsedByC(getApplicationContext(), ServicePath.UrlTypeEnum.GoodsList, params);
                Message msg = goodsHandler.obtainMessage();
                if (sd != null) {
                    if (sd.getStatus() == 1) {
                        Fields fields = sd.getFields();
                        if (fields != null && fields.getGoods() != null) {
                            List list = fields.getGoods();
                            LogUtil.logError(pageTag, "goods:" + list);
                            if (list != null) {
                                msg.obj = list;
                                msg.what = 1;
                            } else {
                                msg.what = 258;
                            }
                        } else {
                            msg.what = 258;
                        }
                    } else {
                        msg.what = sd.getStatus();
                        msg.obj = sd.getMsg();
                    }
                } else {
                    msg.what = 257;
                    msg.obj = getString(R.string.common_bad_net);
                }
                goodsHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
        }
    }

    /**
     * Top-level list adapter that tracks the highlighted row; selectedPosition starts at 0, so the
     * first row is highlighted before any tap.
     */
    class FirstCategoryAdapter extends CommonAdapter<Category> {
        long selectedPosition;
        final CategoryListAty activity;

        FirstCategoryAdapter(CategoryListAty activity, Context context, int layoutId, List list) {
            super(context, layoutId, list);
            this.activity = activity;
        }

        @Override
        protected void convert(final ViewHolder holder, final Category category, final int pos) {
            holder.setText(R.id.id_tv_category_name, category.getName());
            // notifyDataSetChanged redraws every row, so the marker and the text colour follow
            // selectedPosition.
            holder.setVisible(R.id.id_view_selected_category, pos == selectedPosition);
            holder.setTextColor(R.id.id_tv_category_name, pos == selectedPosition
                    ? ContextCompat.getColor(activity.getApplicationContext(), R.color.cl2fc78e)
                    : ContextCompat.getColor(activity.getApplicationContext(), R.color.cl666666));

            // Order matters: the old children are cleared and the grid refreshed first, so it is
            // empty while a request runs; showSubCategories then fills it from the cache or starts
            // a request.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = pos;
                    FirstCategoryAdapter.this.notifyDataSetChanged();
                    secondCategories.clear();
                    secondAdapter.notifyDataSetChanged();
                    showSubCategories(category.getCategoryId());
                }
            });
        }
    }
}
