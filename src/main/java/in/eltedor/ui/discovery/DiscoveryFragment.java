/*
 * Shows one news channel's list. The tab name from the arguments picks the API channel. Becoming
 * visible with an empty list, or a pull from either edge, starts loadNews on a background
 * executor. The result comes back as a Message to handler, which updates newsList (shared with the
 * adapter) and the refresh and empty views. page is shared by the refresh listener, loadNews and
 * handler: pull-down sets it to 1, pull-up adds one, and a failed load-more steps it back. Message
 * codes are 1 to replace the list, 10 to append, 3 for an empty page and -1 for failure.
 */
package in.eltedor.ui.discovery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import in.eltedor.BaseFragment;
import in.eltedor.R;
import in.eltedor.adapter.DiscoveryListViewAdapter;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.DiscoveryNews;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.swiperefresh.SwipyRefreshLayout;
import in.eltedor.view.swiperefresh.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现页碎片
 */
public class DiscoveryFragment extends BaseFragment implements View.OnClickListener{

    private final String tag = "DiscoveryFragment";

    private LinearLayout emptyLayout;

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;

    private DiscoveryListViewAdapter adapter;

    /**
     * This same list instance is given to the adapter in initViews. It is therefore changed in
     * place with clear and addAll followed by notifyDataSetChanged, and is never reassigned.
     */
    private List<DiscoveryNews> newsList = new ArrayList<>();


    /**
     * The 1-based page number sent with each request, with a fixed page size of 16.
     */
    private int page = 1;

    private boolean loadingMore = false;
    private boolean headlinesTab = false;

    private String fragmentName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // The name is put there by newInstance. Without arguments fragmentName stays null, so
            // toApiChannel falls back to "top" and the adapter receives null.
            fragmentName = (String) bundle.get("fragmentName");

            LogUtil.logWarn(tag, "onCreate === " + fragmentName);

            if (TextUtils.equals("头条", fragmentName)) {
                headlinesTab = true;
            }

        }
    }

    /**
     * The change runs 100 ms later on the layout's queue. Two calls made close together take
     * effect in call order, so a later false still overrides an earlier true.
     */
    private void setRefreshingDelayed(final boolean refreshing) {

        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        }, 100);
    }


    @Override
    public int getLayoutId() {
        return R.layout.frag_discovery;
    }

    /**
     * 初始化视图
     * @param view
     * @param savedInstanceState
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {

        emptyLayout = (LinearLayout) view.findViewById(R.id.discovery_fragment_empty_ll);
        view.findViewById(R.id.id_btn_bad_net_retry).setOnClickListener(this);

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.id_swipe_news_list);
        listView = (ListView) view.findViewById(R.id.discovery_fragment_lv);

        refreshLayout.setColorSchemeResources(R.color.title_bg);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull-down restarts at page 1, so its result arrives as code 1 and replaces the
                // list. A pull-up from page 1 asks for page 2 and arrives as code 10, which
                // appends.
                if (direction == SwipyRefreshLayoutDirection.TOP) {// 最新
                    page = 1;
                    loadNews();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    page += 1;
                    loadNews();
                }
            }
        });

        adapter = new DiscoveryListViewAdapter(activity, newsList, fragmentName);

        listView.setAdapter(adapter);
    }

    /**
     * 显示时加载数据
     * @param isVisible
     */
    @Override
    protected void onVisibleChanged(boolean isVisible) {
        // A tab that already holds items keeps them when shown again, because refreshIfEmpty only
        // loads when the list is empty.
        if(isVisible){
            refreshIfEmpty();
        }else {
            onLazyHide();
        }
    }

    private void refreshIfEmpty() {
        if (newsList == null || newsList.size() <= 0) {
            setRefreshingDelayed(true);
            page = 1;
            loadNews();
        }
    }

    private void onLazyHide() {
    }

    /**
     * newInstance is called from FindAty.onResume on the main thread, so this Handler is bound to
     * the main looper. That lets handleMessage touch views for results posted from the background
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            LogUtil.logInfo(tag, "what === " + msg.what);

            // Every code, including failure, stops the spinner.
            setRefreshingDelayed(false);

            switch (msg.what){
                case 1:
                    loadingMore = false;
                    // This restores pull-up after code 3 limited pulling to TOP.
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

                    List<DiscoveryNews> list = (List<DiscoveryNews>) msg.obj;

                    // An empty or null result leaves the items already on screen.
                    if (list != null && list.size() > 0) {
                        newsList.clear();
                        newsList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }


                    break;
                case 10:
                    loadingMore = false;

                    List<DiscoveryNews> moreNews = (List<DiscoveryNews>) msg.obj;

                    if (moreNews != null && moreNews.size() > 0) {
                        newsList.addAll(moreNews);
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case 3:
                    loadingMore = true;

                    // An empty page allows only pull-down until a code 1 result restores BOTH.
                    // Code 10 does not restore it.
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

                    break;
                case -1:
                    // A failed load-more leaves page where it was before, so the next pull-up
                    // asks for the same page again.
                    if (page > 1) {
                        page -= 1;
                    }

                    // With items on screen a failure only shows a toast. With none, the list is
                    // swapped for the empty layout, whose retry button in onClick swaps it back.
                    if (newsList != null && newsList.size() > 0) {
                        ToastUtil.showToast(activity, R.string.common_bad_net);
                    }else{
                        refreshLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    break;
            }
            return true;
        }
    });


    private void loadNews(){
        // The page value is copied into params now, but the background task reads page again when
        // the response arrives to choose between code 1 and code 10.
        final Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", 16);
        params.put("type", toApiChannel(fragmentName));


        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();

                try {
                    long startTimestamp = System.currentTimeMillis();

                    ServiceApi api = new ServiceApi();
                    RepMsg repMsg = api.requestRepMsg(activity, ServicePath.UrlTypeEnum.FindNews, params);

                    long endTimestamp = System.currentTimeMillis();
                    long totalTime = endTimestamp - startTimestamp;

                    int responseCount = 0;

                    String result = null;
                    String resultMsg = null;

                    ServiceData serviceData = null;
                    // A non-200 state leaves serviceData null, so the load is reported as failure
                    // (-1). Its state and text are still recorded as the analytics result.
                    if (repMsg.getState() == 200) {
                        LogUtil.logError(tag, "新闻：" + repMsg.getStrA());

                        serviceData = JsonUtils.fromJson2(repMsg.getStrA(), ServiceData.class);
                        if (serviceData != null) {
                            result = String.valueOf(serviceData.getStatus());
                            resultMsg = serviceData.getMsg() != null ? serviceData.getMsg() : "";
                        } else {
                            // A 200 response that parses to null is recorded as "Success" for
                            // analytics, but is still sent as code -1 below.
                            result = "Success";
                            resultMsg = "";
                        }
                    } else {
                        result = String.valueOf(repMsg.getState());
                        resultMsg = repMsg.getStrA() != null ? repMsg.getStrA() : "";
                    }


                    // Only status 1 with non-null fields counts as success. For example, status 0
                    // gives -1, and status 1 with an empty data list gives 3.
                    if (serviceData != null && serviceData.getStatus() == 1 && serviceData.getFields() != null) {

                        List<DiscoveryNews> tData = serviceData.getFields().getData();

                        if (tData != null && tData.size() > 0) {
                            if (page == 1) {
                                msg.what = 1;
                            } else {
                                msg.what = 10;
                            }

                            responseCount = tData.size();
                            msg.obj = tData;

                        } else {
                            msg.what = 3;
                        }
                    } else {
                        msg.what = -1;
                    }

                    // One analytics event is tracked per completed request. It records the time
                    // taken, the result code or status, the message and the number of items
                    // returned (0 unless data arrived).
                    Map<String, Object> map = new HashMap<>(4);
                    map.put("api_name", "请求新闻");
                    map.put("total_time", totalTime);
                    map.put("result", result);
                    map.put("msg", resultMsg);
                    map.put("response_count", responseCount);
                    AnalyticsHelper.trackEvent(activity.getApplicationContext(), "ApiRequest", map);

                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                } finally {
                    // The message is always sent, so the spinner is always stopped even after an
                    // exception.
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Maps a tab title to the request's type value. For example "体育" gives "tiyu". A null, empty
     * or unlisted name falls through to "top".
     */
    private String toApiChannel(String fragmentName){
        String type = null;
        if (!TextUtils.isEmpty(fragmentName)) {
            switch (fragmentName) {
                case "头条":
                    type = "top";
                    break;
                case "国际":
                    type = "guoji";
                    break;
                case "国内":
                    type = "guonei";
                    break;
                case "社会":
                    type = "shehui";
                    break;
                case "体育":
                    type = "tiyu";
                    break;
                case "军事":
                    type = "junshi";
                    break;
                case "科技":
                    type = "keji";
                    break;
                case "财经":
                    type = "caijing";
                    break;
                case "时尚":
                    type = "shishang";
                    break;
                case "娱乐":
                    type = "yule";
                    break;
            }
        }
        if (type == null) {
            type = "top";
        }

        return type;
    }


    /**
     * 构造
     *
     * @param fragmentName 碎片名（哪一项）
     * @return 该Fragment实例
     */
    public static DiscoveryFragment newInstance(String fragmentName) {
        // The name stored here is what onCreate reads back.
        Bundle bundle = new Bundle();
        bundle.putString("fragmentName", fragmentName);

        DiscoveryFragment fragment = new DiscoveryFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Retry hides the empty layout, shows the list again and reloads from page 1.
            case R.id.id_btn_bad_net_retry:
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                setRefreshingDelayed(true);
                page = 1;
                loadNews();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
