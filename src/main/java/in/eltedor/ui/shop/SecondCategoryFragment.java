/*
 * Shows a paged grid of goods for one category id, which is passed in through the fragment
 * arguments. A swipe on the refresh layout, or the first load 200 ms after the views are built,
 * calls loadGoods. loadGoods requests one page on a background executor and posts the result as a
 * Message to handler. The handler stops the spinner, replaces or extends goodsList, keeps
 * currentPage equal to the page the server reports, and allows bottom swipes only while more pages
 * remain. The adapter and the click listener both read goodsList, and in this code only the
 * handler changes it.
 */
package in.eltedor.ui.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import in.eltedor.BaseFragment;
import in.eltedor.R;
import in.eltedor.adapter.CategoryDetailAdp;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.Page;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.swiperefresh.SwipyRefreshLayout;
import in.eltedor.view.swiperefresh.SwipyRefreshLayoutDirection;
import in.eltedor.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondCategoryFragment extends BaseFragment {
    /**
     * Key under which newInstance stores the category id and onCreate reads it back.
     */
    private static final String ARG_CATEGORY_ID = "param_category_id";

    private SwipyRefreshLayout refreshLayout;
    private CategoryDetailAdp adapter;
    private GridView goodsGridView;
    private long categoryId;
    /**
     * Last page the server confirmed, starting at 1; a top swipe resets it to 1 and a bottom swipe
     * asks for currentPage + 1.
     */
    private int currentPage = 1;

    /**
     * Backing list handed to the adapter in initViews; it is cleared and appended in place, never
     * reassigned, so the adapter's list stays the one being filled.
     */
    List<Goods> goodsList = new ArrayList<>();

    private SwipyRefreshLayout.OnRefreshListener refreshListener = new SwipyRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(SwipyRefreshLayoutDirection direction) {
            // TOP reloads from page 1, and that response clears the list in the handler; BOTTOM is
            // only offered after the handler has set the direction to BOTH.
            if(direction == SwipyRefreshLayoutDirection.TOP){
                currentPage = 1;
                loadGoods(categoryId, currentPage);
            } else if(direction == SwipyRefreshLayoutDirection.BOTTOM){
                // The next page is requested without advancing the counter; the handler sets it
                // to the page the server reports.
                loadGoods(categoryId, currentPage + 1);
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position beyond goodsList is ignored rather than causing an
            // IndexOutOfBoundsException.
            if(position < goodsList.size()){
                GoodsDetailAty.startByGoods(activity, goodsList.get(position));
            }
        }
    };
    /**
     * Built while the fragment is constructed, so it runs on that thread's Looper; loadGoods posts
     * to it from the executor, so list and view changes happen there. Any code other than 257 and
     * 1, such as 258 or another server status, only stops the spinner.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs for every message, so the spinner stops whatever the outcome.
            refreshLayout.setRefreshing(false);
            switch (msg.what){
                // no response from the server
                case 257:
                    String errMsg = (String) msg.obj;
                    ToastUtil.showError(activity,errMsg);
                    break;
                case 1:
                    Fields fields = (Fields) msg.obj;
                    Page page = fields.getPage();
                    List<Goods> thisGoods = fields.getGoods();
                    // An empty or page-less result leaves the list, currentPage and the swipe
                    // direction as they were.
                    if(page != null && thisGoods != null && thisGoods.size() > 0) {
                        if(page.getCurrent() > 0){
                            currentPage = page.getCurrent();
                        }
                        // Example: current 2 of total 5 allows both directions, so pulling up asks
                        // for page 3; current 5 of 5, or a current of 0, allows only the top
                        // refresh.
                        if(page.getCurrent() > 0 && page.getCurrent() < page.getTotal()){
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        // Page 1 means a fresh load, so the old items are dropped before
                        // appending; later pages are added after the existing items.
                        if(page.getCurrent() == 1){
                            goodsList.clear();
                        }
                        goodsList.addAll(thisGoods);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * The id goes into the arguments bundle so the framework can hand it back when it recreates
     * the fragment.
     */
    public static SecondCategoryFragment newInstance(long categoryId) {
        Bundle args = new Bundle();
        args.putLong(ARG_CATEGORY_ID, categoryId);
        SecondCategoryFragment fragment = new SecondCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments categoryId stays 0, and 0 is still sent in requests.
        if(bundle != null){
            categoryId = bundle.getLong(ARG_CATEGORY_ID);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_second_category;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.id_swipe_goods_list);
        goodsGridView = (GridView) view.findViewById(R.id.id_grid_goods_list);
        adapter = new CategoryDetailAdp(activity, goodsList);
        goodsGridView.setAdapter(adapter);
        goodsGridView.setOnItemClickListener(itemClickListener);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Marks the layout as refreshing and loads page 1 200 ms after setup; the handler clears
        // the refreshing state when the result arrives.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                currentPage = 1;
                loadGoods(categoryId, currentPage);
            }
        }, 200);
    }

    @Override
    protected void onVisibleChanged(boolean visibleHint) {

    }

    /**
     * Runs the request through AsyncExecutor.execute3 and reports back through handler. Success
     * gives what=1 with the Fields, a success without a goods list gives 258, other statuses give
     * the server's status and message, and no response gives 257 with a network error text. The
     * page is sent as given; currentPage changes only when the response is handled.
     */
    private void loadGoods(long categoryId, int page){
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                // Each request asks for at most 50 goods, and the current time is sent with every
                // call.
                params.put("pageSize", 50);
                params.put("os", "ANDROID");
                params.put("categoryId", categoryId);
                params.put("time", TimeUtil.now());
                ServiceData serviceData = new ServiceApi().fetchServiceDataParsedByC(activity, ServicePath.UrlTypeEnum.GoodsList, params);
                Message msg = handler.obtainMessage();
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1) {
                        Fields fields = serviceData.getFields();
                        if(fields != null && fields.getGoods() != null){
                            List<Goods> goods = fields.getGoods();
                            LogUtil.logError(logTag, "goods:" + goods);
                            if (goods != null) {
                                msg.obj = fields;
                                msg.what = 1;
                            } else {
                                // response without goods
                                msg.what = 258;
                            }
                        } else {
                            msg.what = 258;
                        }
                    } else {
                        msg.what = serviceData.getStatus();
                        msg.obj = serviceData.getMsg();
                    }
                } else {
                    msg.what = 257;
                    // The error text comes from the activity kept since onAttach, so a detached
                    // fragment does not throw here.
                    msg.obj = activity.getString(R.string.common_bad_net);
                }
                handler.sendMessage(msg);
            }
        });
    }
}
