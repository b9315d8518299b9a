/*
 * Shows one news channel as a pull-to-refresh list with native ad rows mixed in. newInstance
 * stores the channel title in the arguments, onCreate reads it back, and channelToType turns it
 * into the request's type. loadNews fetches one page on a background thread, inserts an ad
 * placeholder after every fourth item and posts the outcome to handler as a message code. handler
 * then updates newsList, the adapter, the pull direction and the empty layout. page is shared by
 * the refresh listener, the retry button, loadNews and handler, and it must be set before loadNews
 * runs.
 */
package in.eltedor.ui.main.discovery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import in.ads.AdError;
import in.ads.NativeAds;
import in.ads.NativeAdsListener;
import in.eltedor.BaseFragment;
import in.eltedor.R;
import in.eltedor.adapter.DiscoveryListViewAdapter;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AdPlacements;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.DiscoveryNews;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.swiperefresh.SwipyRefreshLayout;
import in.eltedor.view.swiperefresh.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {

    private final String logTag = "DiscoveryFragment";

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        emptyLayout = (LinearLayout)view.findViewById(R.id.discovery_fragment_empty_ll);
        view.findViewById(R.id.id_btn_bad_net_retry).setOnClickListener(this);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.id_swipe_news_list);
        listView = (ListView) view.findViewById(R.id.discovery_fragment_lv);
        refreshLayout.setColorSchemeResources(R.color.title_bg);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Pulling from the top restarts at page 1. Pulling from the bottom asks for the
                // next page, and handler rolls that number back if the request fails.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    page = 1;
                    loadNews();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    page = page + 1;
                    loadNews();
                }
            }
        });
        adapter = new DiscoveryListViewAdapter(activity, newsList, fragmentName);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            loadFirstPage();
        } else {
            onHiddenStop();
        }
    }

    /**
     * Runs each time the tab becomes visible, but it fetches only while newsList is empty, so
     * returning to a filled tab keeps its items and its page.
     */
    private void loadFirstPage(){
        if(null!=newsList && newsList.size() > 0){
            return;
        }
        // The spinner is turned on after a 100 ms delay, while the load itself starts immediately.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 100);
        page = 1;
        loadNews();
    }

    private void onHiddenStop() {

    }

    /**
     * Built in a field initializer, this Handler is bound to the looper of the thread that
     * constructs the fragment. handleMessage, and with it every change to newsList and the
     * adapter, runs there and not on loadNews's worker thread. Codes: 1 is a first page, 10 is a
     * later page, 3 means no data and -1 means failure.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            LogUtil.info(logTag, "what === " + message.what);
            switch (message.what) {
                //adapter刷新，显示数据
                case 1:
                    refreshLayout.setRefreshing(false);
                    noMoreData = false;
                    // A successful first page re-enables both pull directions, undoing the
                    // top-only state that code 3 sets.
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    List<DiscoveryNews> results = (List<DiscoveryNews>) message.obj;
                    // An empty result leaves the old items in place; only a non-empty result
                    // replaces them.
                    if (null != results && results.size() > 0) {
                        newsList.clear();
                        newsList.addAll(results);
                        adapter.notifyDataSetChanged();
                    }
                    // adsMap holds every ad created since the fragment started, so each successful
                    // load calls load on all of them, not only on this page's ads.
                    if (adsMap.size() > 0) {
                        for (String key : adsMap.keySet()) {
                            NativeAds nativeAds = adsMap.get(key);
                            nativeAds.load(-257L);
                        }
                    }
                    break;
                //获取数据异常，列表为空时显示空布局
                case -1:
                    refreshLayout.setRefreshing(false);
                    // Takes back the failed page number so the next bottom pull asks for the same
                    // page again. For example, a failed request for page 3 leaves page at 2.
                    if (page > 1) {
                        page = page - 1;
                    }
                    // With items already showing, a failure only raises a toast and keeps the
                    // list. The empty layout with its retry button appears only when there is
                    // nothing to show.
                    if(null!=newsList && newsList.size() > 0){
                        ToastUtil.show(activity, R.string.common_bad_net);
                        return true;
                    }
                    refreshLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    break;
                //没有更多数据，只允许下拉刷新
                case 3:
                    refreshLayout.setRefreshing(false);
                    // Code 3 limits pulling to the top. page stays at the value that returned no
                    // data.
                    noMoreData = true;
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    break;
                //刷新列表，不是第一页
                case 10:
                    refreshLayout.setRefreshing(false);
                    noMoreData = false;
                    List<DiscoveryNews> tmpResults = (List<DiscoveryNews>) message.obj;
                    if (null != tmpResults && tmpResults.size() > 0) {
                        // Later pages are appended to the list rather than replacing it.
                        newsList.addAll(tmpResults);
                        adapter.notifyDataSetChanged();
                    }
                    if (adsMap.size() > 0) {
                        for (String key : adsMap.keySet()) {
                            NativeAds nativeAds = adsMap.get(key);
                            nativeAds.load(-257L);
                        }
                    }
                    break;
            }
            return true;
        }
    });

    private void loadNews() {
        final Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", pageSize);
        params.put("type", channelToType(fragmentName));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is obtained before the request so that the finally block can always
                // send it; any exception becomes code -1.
                Message message = handler.obtainMessage();
                try {
                    ServiceApi apiClient = new ServiceApi();
                    ServiceData response = apiClient.fetchServiceDataByUrl(ServicePath.buildUrl(activity,
                            ServicePath.UrlTypeEnum.FindNews), params);
                    // A response counts as success only when it exists, its status is 1 and it has
                    // fields; anything else is code -1.
                    if (null != response && response.getStatus() == 1
                            && null != response.getFields()) {
                        List<DiscoveryNews> data = response.getFields().getData();
                        if (null != data && data.size() > 0) {
                            // result mixes news items and ad placeholders. With a full page of 16
                            // items, indexes 3, 7, 11 and 15 each get an ad after them, with adPos
                            // 1 to 4, so result has 20 entries.
                            List<Object> result = new ArrayList<>();
                            // adPos restarts at 0 on every call, so each page uses the same
                            // sequence of placement ids.
                            int adPos = 0;
                            for (int i = 0; i < data.size(); i++) {
                                result.add(data.get(i));
                                //每4条新闻后插入1条广告
                                if (i % 4 == 3) {
                                    adPos++;
                                    NativeAds nativeAds = new NativeAds(activity, AdPlacements.getPlacementId(adPos),
                                            100, -1);
                                    nativeAds.setListener(adsListener);
                                    DiscoveryNews adsNews = new DiscoveryNews();
                                    adsNews.setAds(true);
                                    // The placeholder's key is the preceding item's uniquekey plus
                                    // "a". The same key indexes its NativeAds in adsMap, so each
                                    // placeholder and its ad share a key.
                                    adsNews.setUniquekey(data.get(i).getUniquekey() + "a");
                                    // This worker thread adds to adsMap while handler may be
                                    // iterating it on the other thread, which is why the map is
                                    // concurrent.
                                    adsMap.put(adsNews.getUniquekey(), nativeAds);
                                    result.add(adsNews);
                                }
                            }
                            // Page 1 produces code 1, which replaces the list; any later page
                            // produces 10, which appends.
                            message.what = page == 1 ? 1 : 10;
                            message.obj = result;
                        } else {//没有更多数据
                            // A successful response with null or empty data is reported as code 3,
                            // not as an error.
                            message.what = 3;
                        }
                    } else {
                        message.what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = -1;
                } finally {
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Maps a channel title to the request's type value. Null, empty and unknown titles all give
     * "top". The empty check also keeps null out of the String switch, which would throw.
     */
    private String channelToType(String title) {
        String type = null;
        if (TextUtils.isEmpty(title)) {
            return "top";
        }
        switch (title) {
            case "头条":
                type = "top";
                break;
            case "社会":
                type = "shehui";
                break;
            case "国内":
                type = "guonei";
                break;
            case "国际":
                type = "guoji";
                break;
            case "娱乐":
                type = "yule";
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

        }
        // A title without a matching case leaves type null, which falls back to "top".
        return null == type ? "top" : type;
    }

    private String fragmentName;
    /**
     * Items requested per page. With one ad after every fourth item, a full page adds four ad
     * rows.
     */
    private static final int pageSize = 16;
    private int page = 1;
    private ListView listView;
    private SwipyRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    /**
     * The list handed to the adapter in initViews. It is cleared and refilled in place, so the
     * adapter keeps seeing the same list object.
     */
    private List<DiscoveryNews> newsList = new ArrayList<>();
    private Map<String, NativeAds> adsMap = new ConcurrentHashMap<>();
    private boolean noMoreData = false;
    private boolean isHeadlines = false;
    private DiscoveryListViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (null != args) {
            // Stays null when there are no arguments, in which case channelToType sends "top".
            fragmentName = (String) args.get("fragmentName");
            LogUtil.d(logTag, "onCreate === " + fragmentName );
            if(TextUtils.equals("头条",fragmentName)){
                isHeadlines = true;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_discovery;
    }

    /**
     * Putting the title in the arguments bundle lets onCreate read it again when the system
     * recreates the fragment.
     */
    public static DiscoveryFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("fragmentName", title);
        DiscoveryFragment fragment = new DiscoveryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Retry hides the empty layout, shows the list again and reloads from page 1 with the
        // spinner on.
        switch (view.getId()) {
            case R.id.id_btn_bad_net_retry:
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                }, 100);
                page = 1;
                loadNews();
                break;
        }
    }

    NativeAdsListener adsListener = new NativeAdsListener() {
        @Override
        public void onOneStartLoad(String platformId, String placementId, int step) {
            LogUtil.e(logTag, "onOneStartLoad:" + platformId + ",placeMent:" + placementId);
        }

        @Override
        public void onOneLoadFial(String platformId, String placementId, AdError adError) {
            LogUtil.e(logTag, "onOneLoadFial:" + platformId + ",placeMent:" + placementId);
        }

        @Override
        public void onLoadSuccess(String platformId, String placementId) {
            LogUtil.e(logTag, "onLoadSuccess:" + platformId + ",placeMent:" + placementId);
            // When an ad finishes loading, the adapter is notified so that ad rows can redraw with
            // its content.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadFail(String platformId, String placementId, AdError adError) {

        }

        @Override
        public void onShowSuccess(String platformId, String placementId) {

        }

        @Override
        public void onClick(String platformId) {

        }

        @Override
        public void onClose(String platformId) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.adsListener = null;
    }
}
