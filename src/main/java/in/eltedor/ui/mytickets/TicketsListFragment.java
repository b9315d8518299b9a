/*
 * Shows one scrolling list of the signed-in user's coupons for the type and status passed in the
 * arguments, loaded from the service in pages of PAGE_SIZE. Each page is fetched on a background
 * executor, keyed by the id of the last coupon already shown, and posted to listHandler on the
 * main thread. listHandler merges the page into the shared coupons list behind the adapter and
 * switches between the list, the empty view and the error view. Using or gifting a coupon runs the
 * same way through actionHandler, which drops the coupon from the list on success and tells the
 * host through OnTicketsListener. The host must implement that interface, and the destroyed flag
 * makes both handlers ignore results that arrive after onDestroy.
 */
package in.eltedor.ui.mytickets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.adapter.TicketsLVAdapter;
import in.eltedor.callback.RespListener;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.Coupon;
import in.eltedor.entity.CouponUsableRange;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.WebActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.ElteDorErrView;
import in.eltedor.view.SweetAlert.CommonDlg;
import in.eltedor.view.swiperefresh.SwipyRefreshLayout;
import in.eltedor.view.swiperefresh.SwipyRefreshLayoutDirection;
import in.eltedor.common.util.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券列表
 */

public class TicketsListFragment extends Fragment implements View.OnClickListener,
        TicketsLVAdapter.CouponClickListener {

    /**
     * Callbacks to the host activity; onAttach casts the context to this type.
     */
    public interface OnTicketsListener {
        void onCouponExchanged();

        /**
         * Receives this fragment's ticketType and the total count reported by the server, not the
         * number of rows shown so far.
         */
        void onListLoaded(int ticketType, int total);

        void onSessionExpired();

    }
    /**
     * Argument keys written by newInstance and read back in onCreate; TICKET_TYPE_KEY is also sent
     * to InvalidTicketsActivity.
     */
    public static final String TICKET_TYPE_KEY = "ticketType";
    public static final String TICKET_STATUS_KEY = "ticketStatus";
    /**
     * Put in arg1 of a what == 1 message on actionHandler, so the handler can pick the gift toast
     * instead of the exchange toast.
     */
    private static final int RESULT_GIFTED = 0x111;
    /**
     * Value 3 selects the exchange texts and the redeem dialog in onUseNowClick, and value 2 opens
     * the shop route; other values do nothing on "use now".
     */
    private int ticketType;
    /**
     * Value 0 shows the explanation and invalid-coupon links; value 1 also makes refresh consult
     * the "coupon_used_list_need_refresh" preference.
     */
    private int ticketStatus;
    /**
     * Sent as pageSize; a page that comes back shorter than this is taken as the last one.
     */
    private final int PAGE_SIZE = 20;
    private OnTicketsListener listener;
    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private View footView;
    private AppMessage appMessage;
    private View noCouponView;
    private View noCouponClickView;
    private ElteDorErrView errView;
    private TicketsLVAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and then followed
     * by notifyDataSetChanged; bindViews replaces it each time a view is created.
     */
    private List<Coupon> coupons;
    private static final String TAG = TicketsListFragment.class.getSimpleName();
    private boolean destroyed;
    private View noMoreView;
    /**
     * Set once setUserVisibleHint runs after the view exists, so onViewCreated does not start a
     * second refresh.
     */
    private boolean hasLoaded;
    /**
     * refreshMode is set when a request starts (lastId 0 gives MODE_REFRESH) and read when its
     * result arrives; a newer request overwrites it.
     */
    private static final int MODE_LOAD_MORE = 0x102;
    private static final int MODE_REFRESH = 0x101;
    private int refreshMode = 0;
    /**
     * Server-reported total for the current type and status, compared with coupons.size() to
     * decide whether to show the "no more" footer.
     */
    private int total = 0;
    private View rootView;
    /**
     * Most recently shown dialog; actionHandler dismisses it when a use or gift result comes back.
     */
    private CommonDlg dialog;
    private static final int RESULT_EXCHANGED = 0x110;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset for each creation so a recreated fragment loads again.
        hasLoaded = false;
        Bundle bundle = getArguments();
        LogUtil.logError(TAG, "oncreate");
        if (bundle != null) {
            ticketType = bundle.getInt(TICKET_TYPE_KEY);
            ticketStatus = bundle.getInt(TICKET_STATUS_KEY);
            LogUtil.logError(TAG,"ticketType type:"+ticketType+"  ticketStatus"+ticketStatus);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.logError(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.layout_fragment_tickets,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.logError(TAG, "onViewCreated");
        bindViews(view);
        LogUtil.logError(TAG, "onViewCreated,type"+ticketStatus);
        LogUtil.logError(TAG, "list size:"+coupons.size());
        // bindViews has just replaced coupons with an empty list, so refresh always requests here;
        // it also shows the spinner, while the else branch only fetches the first page quietly.
        if(!hasLoaded&&getUserVisibleHint()) {
            refresh();
        }else{
            requestCoupons(ticketType, ticketStatus, 0);

        }
    }

    private void bindViews(View view) {
        appMessage = new AppMessage();
        listView = (ListView) view.findViewById(R.id.id_swipe_listview);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.id_swipe_view);
        noCouponView = view.findViewById(R.id.id_coupon_no_own);
        noCouponClickView = view.findViewById(R.id.id_coupon_no_own_click);
        errView = (ElteDorErrView) view.findViewById(R.id.id_coupon_err);
        // Inflated without a parent so it can be added as a list footer; it stays invisible until
        // the first non-empty page arrives.
        footView = View.inflate(getContext(), R.layout.layout_fragment_tickets_foot_view, null);
        footView.setVisibility(View.INVISIBLE);
        // The explanation and invalid-coupon links exist twice, in the fixed bottom bar and in the
        // footer; both copies are hidden unless the status is 0.
        if (ticketStatus != 0) {
            footView.findViewById(R.id.foot_view_bottom).setVisibility(View.GONE);
            view.findViewById(R.id.view_bottom).setVisibility(View.GONE);
        } else {
            TextView tvExplain = (TextView) view.findViewById(R.id.view_explain);
            // Type 3 picks the exchange-coupon wording; any other type picks the discount-coupon
            // wording.
            tvExplain.setText(ticketType == 3 ? getString(R.string.coupon_explain_1) : getString(R.string.coupon_explain_0));
            tvExplain.setOnClickListener(this);
            TextView tvExplainF = (TextView) footView.findViewById(R.id.foot_view_explain);
            tvExplainF.setText(ticketType == 3 ? getString(R.string.coupon_explain_1) : getString(R.string.coupon_explain_0));
            tvExplainF.setOnClickListener(this);

            TextView tvInvalid = (TextView) view.findViewById(R.id.view_invalid);
            tvInvalid.setText(ticketType == 3 ? getString(R.string.coupon_invalid_look_1) : getString(R.string.coupon_invalid_look_0));
            tvInvalid.setOnClickListener(this);

            TextView tvInvalidF = (TextView) footView.findViewById(R.id.foot_view_invalid);
            tvInvalidF.setText(ticketType == 3 ? getString(R.string.coupon_invalid_look_1) : getString(R.string.coupon_invalid_look_0));
            tvInvalidF.setOnClickListener(this);
        }
        noMoreView = footView.findViewById(R.id.foot_view_no_more);
        listView.addFooterView(footView);
        // A new list is needed because the adapter is built next and keeps this reference.
        coupons = new ArrayList<>();

        adapter = new TicketsLVAdapter(getContext(), coupons, ticketType, ticketStatus, false,this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull reloads from lastId 0; a bottom pull continues after the last
                // coupon's id. With an empty list the bottom pull also sends 0, so it is treated
                // as a refresh.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    requestCoupons(ticketType, ticketStatus, 0);
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    long lastId = 0;
                    if (coupons.size() > 0) {
                        lastId = coupons.get(coupons.size() - 1).getId();
                    }
                    requestCoupons(ticketType, ticketStatus, lastId);
                }
            }
        });
        refreshLayout.setColorSchemeResources(R.color.main_background_color);
        noCouponClickView.setOnClickListener(this);
        errView.setRetryListener(retryListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            // Throws ClassCastException if the host activity does not implement OnTicketsListener.
            listener = (OnTicketsListener) context;
        }
    }

    /**
     * Used by the error view's retry button; goes through refresh, so it only requests while the
     * list is empty.
     */
    private ElteDorErrView.RetryListener retryListener = new ElteDorErrView.RetryListener() {
        @Override
        public void onRetry() {
            refresh();
        }
    };

    /**
     * Called by the pager when the page is shown or hidden. Before onCreateView, rootView is null
     * and nothing happens; onViewCreated then checks the same hint itself.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.logError(TAG, "isVisibleToUser"+ isVisibleToUser+",rootview:"+rootView);
        if (rootView != null) {
            hasLoaded=true;
            if(isVisibleToUser) {
                refresh();
            }
        }
    }

    /**
     * Requests only when nothing is shown yet, or when this is the used list (status 1) and a
     * coupon was used since it was last loaded.
     */
    private void refresh() {
        if (coupons.size() <= 0 ||
                (VpnUtils.getBooleanPref(getContext(), "coupon_used_list_need_refresh", false) && ticketStatus == 1)) {
            LogUtil.logError(TAG, "调用刷新");
            noCouponView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            // The spinner appears after 500 ms, so a fast response may end before it shows;
            // listHandler turns it off 1000 ms after any result.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            }, 500);
            requestCoupons(ticketType, ticketStatus, 0);
        }
    }

    /**
     * Runs the fetch off the main thread and turns the response into a message: 1 with the page
     * for a non-empty list, 2 for an empty list, the server status with its text for any non-1
     * status, and 0x100 when no response came back.
     */
    private void requestCoupons(final int couponType, final int couponStatus, final long lastId) {
        if (!destroyed) {
            // Set on the calling thread before the task runs, so the handler sees the mode of the
            // latest request, not necessarily the one that produced the result.
            refreshMode = lastId == 0 ? MODE_REFRESH : MODE_LOAD_MORE;
            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    LogUtil.logError(TAG, "getcontext:"+getContext()+ "getActivity:"+getActivity());
                    params.put("userId", UserSession.getInstance().getUserId(getContext()));
                    params.put("token", UserSession.getInstance().getToken(getContext()));
                    params.put("couponStatus", couponStatus);
                    params.put("couponType", couponType);
                    params.put("pageSize", PAGE_SIZE);
                    params.put("lastId", lastId);
                    params.put("lang", DeviceInfo.getLocale(getContext()));
                    ServiceApi service = new ServiceApi();
                    ServiceData serviceData = service.fetchServiceData(getContext(),
                            ServicePath.UrlTypeEnum.CouponList, params);
                    // A message from obtainMessage starts with what 0; if the fields or the coupon
                    // list are absent it is sent that way and ends in the handler's default
                    // branch.
                    Message message = listHandler.obtainMessage();
                    if (serviceData != null) {
                        LogUtil.logError(TAG, "ticketsList:" + serviceData);
                        if (serviceData.getStatus() == 1) {
                            if (serviceData.getFields() != null && serviceData.getFields().getCoupons() != null) {
                                List<Coupon> list = serviceData.getFields().getCoupons();
                                if (list != null && list.size() > 0) {
                                    // total is written on the background thread and read by
                                    // listHandler on the main thread; it is set for every page
                                    // that carries a list, empty or not.
                                    total = serviceData.getFields().getTotal();
                                    message.what = 1;
                                    message.obj = list;
                                } else if (list != null && list.size() == 0) {
                                    total = serviceData.getFields().getTotal();
                                    message.what = 2;
                                } else {
                                    message.what = 0x101;
                                }
                            }
                        } else {
                            message.what = serviceData.getStatus();
                            message.obj = serviceData.getMsg();
                        }
                    } else {
                        message.what = 0x100;
                    }
                    listHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Created with the looper of the thread that builds the fragment, so its callbacks run on the
     * main thread where the views and the coupons list may be touched.
     */
    private Handler listHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Queued before the destroyed check, so the spinner is cleared for every result.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 1000);
            if (!destroyed) {
                noCouponView.setVisibility(View.GONE);
                errView.setVisibility(View.GONE);
                LogUtil.logError(TAG, "list what" + msg.what);
                switch (msg.what) {
                    // A status of -5 from the server is passed to the host as an expired session.
                    case -5:
                        if (listener != null)
                            listener.onSessionExpired();
                        break;
                    // No response at all: keep the current rows and toast if there are any,
                    // otherwise replace the list with the error view.
                    case 0x100:
                        if (coupons.size() > 0) {
                            noCouponView.setVisibility(View.GONE);
                            errView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            ToastUtil.show(getContext(), getString(R.string.common_bad_net));
                        } else {
                            errView.setVisibility(View.VISIBLE);
                            errView.setErrState(0x101);
                            refreshLayout.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 0x101:
                        refreshLayout.setVisibility(View.GONE);
                        errView.setVisibility(View.VISIBLE);
                        errView.setErrState(0x100);
                        break;
                    case 1:
                        // The footer holds the links and the "no more" marker, so it is shown only
                        // once real rows exist.
                        footView.setVisibility(View.VISIBLE);
                        List<Coupon> list = (List<Coupon>) msg.obj;
                        // A short page ends paging: for example 7 rows against a size of 20 leaves
                        // only the top pull enabled.
                        if (list.size() < PAGE_SIZE)
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        // A refresh replaces the rows, and a load-more appends them. For example,
                        // with a total of 45, pages of 20, 20 and 5 bring coupons.size() to 45,
                        // and the check below then shows "no more".
                        if (refreshMode == MODE_REFRESH) {
                            coupons.clear();
                            coupons.addAll(list);
                        } else if (refreshMode == MODE_LOAD_MORE) {
                            coupons.addAll(list);
                        }
                        if (total == coupons.size())
                            noMoreView.setVisibility(View.VISIBLE);
                        else
                            noMoreView.setVisibility(View.GONE);
                        if (listener != null)
                            listener.onListLoaded(ticketType, total);
                        adapter.notifyDataSetChanged();
                        // The used list has now been reloaded, so the flag set by useCoupon is
                        // cleared.
                        if (ticketStatus == 1) {
                            if (VpnUtils.getBooleanPref(getContext(), "coupon_used_list_need_refresh", false)) {
                                VpnUtils.putBooleanPref(getContext(), "coupon_used_list_need_refresh", false);
                            }
                        }
                        LogUtil.logError(TAG, "type:" + ticketStatus+ "visiable:");
                        break;
                    // An empty first page shows the empty-state view; an empty later page only
                    // disables further bottom pulls.
                    case 2:
                        listener.onListLoaded(ticketType, total);
                        if (refreshMode == MODE_REFRESH) {
                            noCouponView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.INVISIBLE);
                        } else
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        break;
                    // Any other non-1 status; obj holds the server's message text for it.
                    default:
                        String msgText = (String) msg.obj;
                        ToastUtil.showError(getContext(), msgText);
                        break;
                }
            }
            return true;
        }
    });

    /**
     * Handles results of useCoupon and giveCoupon. The progress indicator and the open dialog are
     * closed before the destroyed check, so they close even if the fragment is gone.
     */
    private Handler actionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (appMessage != null)
                appMessage.cancelProgress();
            if(dialog!=null)
                dialog.dismissWithAnimation();
            if (!destroyed) {
                switch (msg.what) {
                    case -5:
                        if (listener != null)
                            listener.onSessionExpired();
                        break;
                    // A server status of 0 is shown as a generic server error.
                    case 0:
                        ToastUtil.show(getContext(), getString(R.string.common_bad_server));
                        break;
                    case 1:
                        if(msg.arg1==RESULT_GIFTED){
                            ToastUtil.show(getContext(),getString(R.string.coupon_gifted_success));
                        }else if(msg.arg1==RESULT_EXCHANGED){
                            if(listener!=null)
                                listener.onCouponExchanged();
                            ToastUtil.show(getContext(),getString(R.string.coupon_exchanged_success));
                        }
                        LogUtil.logError(TAG,"换成功后："+msg.obj);
                        // On success obj is the Coupon taken from the list, so contains and remove
                        // find it by equals and drop that row without a reload.
                        if(coupons!=null&&coupons.contains(msg.obj)) {
                            LogUtil.logError(TAG,"移除"+msg.obj);
                            coupons.remove(msg.obj);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 0x100:
                        ToastUtil.show(getContext(),getString(R.string.common_bad_net));
                        break;
                    default:
                        ToastUtil.showError(getContext(),(String) msg.obj);
                        break;
                }
            }
            return true;
        }
    });

    /**
     * Listener for the empty-state view and for both copies of the explanation and invalid-coupon
     * links.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.id_coupon_no_own_click:
                refresh();
                break;
            case R.id.view_explain:
            case R.id.foot_view_explain:
                // Opens the help page for the current type in the in-app web view, titled with the
                // same text as the link.
                WebActivity.start(getContext(), ticketType == 3 ? getString(R.string.coupon_explain_1) : getString(R.string.coupon_explain_0),
                        ticketType == 3 ? "http://www.help-site.example/faq/aboutexchangecoupons.html" : "http://www.help-site.example/faq/aboutdiscountcoupons.html");
                break;
            case R.id.view_invalid:
            case R.id.foot_view_invalid:
                // The invalid coupons screen receives the type, so it shows the same kind of
                // coupon.
                intent = new Intent(getContext(), InvalidTicketsActivity.class);
                intent.putExtra(TICKET_TYPE_KEY, ticketType);
                startActivity(intent);
                break;
        }
    }

    /**
     * Redeems the coupon on the server. On status 1 it replaces obj with the coupon and sets arg1,
     * and it sets the preference so the used list reloads the next time it refreshes.
     */
    private void useCoupon(final Coupon coupon){
        appMessage.showProgress(getActivity(),getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(getContext()));
                params.put("token", UserSession.getInstance().getToken(getContext()));
                params.put("couponId",coupon.getId());
                params.put("lang", DeviceInfo.getLocale(getContext()));
                ServiceApi serviceApi = new ServiceApi();
                ServiceData serviceData = serviceApi.fetchServiceData(getContext(),
                        ServicePath.UrlTypeEnum.UseCoupon,params);
                Message msg = actionHandler.obtainMessage();
                if(serviceData!=null){
                    msg.what = serviceData.getStatus();
                    msg.obj = serviceData.getMsg();
                    if(serviceData.getStatus()==1) {
                        msg.arg1=RESULT_EXCHANGED;
                        msg.obj=coupon;
                        VpnUtils.putBooleanPref(getContext(), "coupon_used_list_need_refresh", true);
                    }
                }else
                    msg.what = 0x100;
                actionHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Called by the adapter with a row index into coupons; only types 3 and 2 have an action.
     */
    @Override
    public void onUseNowClick(int position) {
        final Coupon coupon = coupons.get(position);
        if (ticketType== 3) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date vipDate;
            // An exchange coupon may come without props; it then adds no days.
            int days = coupon.getProps() != null ? coupon.getProps().getContent() : 0;
            if (UserSession.getInstance().isVip(getContext())) {
                long vipEndTime = VpnUtils.getLongPref(getContext(), "user_vip_end_time", 0L);
                vipDate = new Date(vipEndTime + days * 1000L * 60 * 60 * 24);
            } else {
                vipDate = new Date(System.currentTimeMillis() + days * 1000L * 60 * 60 * 24);
            }
            // A started coupon asks for confirmation before useCoupon; one that has not started
            // only shows its start time, formatted as year/month/day hour:minute.
            if (coupon.getStartTime() <= System.currentTimeMillis()) {//兑换码已经生效
                String msgText = String.valueOf(getString(R.string.coupon_use_note_a) + coupon.getTitle() + getString(R.string.coupon_use_note_b));
                dialog = new CommonDlg(getContext());
                dialog.setContentText(msgText)
                        .setConfirmText(getContext().getResources().getString(R.string.common_user_now))
                        .setCancelText(getContext().getResources().getString(R.string.common_later))
                        .setSureClickListener(new CommonDlg.onSureClickListener() {
                            @Override
                            public void onSure(String contentT) {
                               useCoupon(coupon);
                            }
                        });
                dialog.show();
            } else {
                Date date = new Date(coupon.getStartTime());
                String msg = String.valueOf(getString(R.string.coupon_err_not_start_a) + simpleDateFormat.format(date)+getString(R.string.coupon_err_not_start_b));
                dialog = new CommonDlg(getContext());
                dialog.setContentText(msg)
                        .setConfirmText(getContext().getResources().getString(R.string.common_know));
                dialog.show();
            }
        }else if(ticketType==2){
                openCouponShop(coupon);
        }
    }

    /**
     * Gathers the category ids this coupon may be spent on. If there are none, or the coupon has
     * no props, the generic shop route opens.
     */
    private void openCouponShop(Coupon coupon){
        List<Long> categoryList = new ArrayList<>();
        if(coupon!=null&&coupon.getProps()!=null){
            List<CouponUsableRange> usableRangeList = coupon.getProps().getUsableRange();
            if(usableRangeList!=null&&usableRangeList.size()>0){
                for(CouponUsableRange couponRange:usableRangeList){
                    if(couponRange!=null)
                        categoryList.add(couponRange.getCategoryId());
                }
                if(categoryList.size()>0)
                    checkCategories(categoryList);
                else
                    UrlRouter.openUrl(getContext(),"speedin://shop");
            }else
                UrlRouter.openUrl(getContext(),"speedin://shop");
        }else
         UrlRouter.openUrl(getContext(),"speedin://shop");
    }

    /**
     * Compares the coupon's categories with the list cached in preferences. If no cached list can
     * be read, the client config is fetched first and the preference is read again in onSuccess.
     */
    private void checkCategories(final List<Long> categoryList){
        String categoryListString = VpnUtils.getStringPref(getContext(), "key_vip_goods_category", "");
        List<Long> categoryListJudge = null;
        if (!TextUtils.isEmpty(categoryListString)) {
            categoryListJudge = JsonUtils.jsonToList(categoryListString,Long[].class);
        }
        LogUtil.logError(TAG,"limited  categoryList:"+categoryListJudge);
        LogUtil.logError(TAG,"conf.do  categoryList:"+categoryListJudge);
        if (categoryListJudge == null || categoryListJudge.size() < 0) {
            appMessage.showProgress(getContext(), getString(R.string.common_loading));
            ServiceApi service = new ServiceApi();
            service.fetchClientConfig(getContext(), new RespListener() {

                // Every outcome of the config fetch closes the progress indicator; the failure
                // paths fall back to the shop route.
                @Override
                public void onNoUpdate(int status, String msg) {
                    LogUtil.logError(TAG, "onNoUpdate code:" + status + ",msg:" + msg);
                    appMessage.cancelProgress();
                    UrlRouter.openUrl(getContext(),"speedin://shop");
                }

                @Override
                public void onFailed(int status, String msg) {
                    LogUtil.logError(TAG, "onFailed code:" + status + ",msg:" + msg);
                    appMessage.cancelProgress();
                    UrlRouter.openUrl(getContext(),"speedin://shop");
                }

                @Override
                public void onSuccess(int status, String msg) {
                    LogUtil.logError(TAG, "onSuccess code:" + status + ",msg:" + msg);
                    appMessage.cancelProgress();
                    String categoryListStringNew = VpnUtils.getStringPref(getContext(), "key_vip_goods_category", "");
                    List<Long> categoryListJudge = null;
                    if (!TextUtils.isEmpty(categoryListStringNew)) {
                        categoryListJudge = JsonUtils.jsonToList(categoryListStringNew,Long[].class);
                    }
                    if (categoryListJudge == null || categoryListJudge.size() < 0) {
                        UrlRouter.openUrl(getContext(),"speedin://shop");
                    } else
                        routeByCategories(categoryList,categoryListJudge);
                }
            });
        } else {
            routeByCategories(categoryList,categoryListJudge);
        }

    }

    /**
     * Opens the VIP route only when every coupon category is in the allowed list; one null or
     * missing id opens the shop route. For example, [5, 7] against [5, 7, 9] goes to VIP, and [5,
     * 8] goes to the shop.
     */
    private void routeByCategories(List<Long> categoryList, List<Long> categoryListJudge) {
        boolean contains = true;
        for (Long cid : categoryList)
            if (cid == null || !categoryListJudge.contains(cid))
                contains = false;
        if (!contains)
            UrlRouter.openUrl(getContext(), "speedin://shop");
        else
            UrlRouter.openUrl(getContext(), "speedin://myVip");
    }

    /**
     * Asks for a recipient. Empty input closes the dialog; the user's own id or name
     * (case-insensitive) is refused; numeric input is sent as login type 0 and a valid email as
     * type 4. Any other input only shows a format error and leaves the dialog open.
     */
    @Override
    public void onShareClick(final Coupon c) {
        dialog = new CommonDlg(getContext());
        dialog.setTitleText(getString(R.string.coupon_gift_dlg_title))
                .setContentText(getString(R.string.coupon_gift_dlg_note))
                .setNeedInput()
                .setNeedSoftKey()
                .setConfirmText(getString(R.string.coupon_confirm_gift))
                .setCancelText(getString(R.string.coupon_cancel_gift))
                .setSureClickListener(new CommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String giveL) {
                        if(TextUtils.isEmpty(giveL)){
                            ToastUtil.show(getContext(),getString(R.string.coupon_err_input_null));
                            dialog.dismissWithAnimation();
                        }else{
                            if(!(giveL.equalsIgnoreCase(String.valueOf(UserSession.getInstance().getUserId(getContext())))||giveL.equalsIgnoreCase(String.valueOf(UserSession.getInstance().getUserName(getContext()))))) {
                                int loginType;
                                if (VpnUtils.isNumeric(giveL)) {
                                    loginType = 0;
                                    giveCoupon(c, giveL, loginType);
                                } else if (VpnUtils.isValidEmail(giveL)) {
                                    loginType = 4;
                                    giveCoupon(c, giveL, loginType);
                                } else
                                    ToastUtil.show(getContext(),getString(R.string.coupon_err_format_input));
                            }else
                                ToastUtil.show(getContext(),getString(R.string.coupon_err_input_yourself));
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Same request pattern as useCoupon, against the gift endpoint. On success what is forced to
     * 1, arg1 is RESULT_GIFTED and obj is the coupon, so actionHandler removes it from the list.
     */
    private void giveCoupon(final Coupon coupon,final String give,final int loginType){
        appMessage.showProgress(getActivity(),getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(getContext()));
                params.put("token", UserSession.getInstance().getToken(getContext()));
                params.put("couponId",coupon.getId());
                params.put("give",give);
                params.put("loginType",loginType);
                params.put("lang", DeviceInfo.getLocale(getContext()));
                ServiceApi serviceApi = new ServiceApi();
                ServiceData serviceData = serviceApi.fetchServiceData(getContext(),
                        ServicePath.UrlTypeEnum.GiveCouponGift,params);
                Message msg = actionHandler.obtainMessage();
                if(serviceData!=null){
                    msg.what = serviceData.getStatus();
                    msg.obj = serviceData.getMsg();
                    if(serviceData.getStatus()==1) {
                        msg.what=1;
                        msg.arg1=RESULT_GIFTED;
                        msg.obj=coupon;
                    }
                }else
                    msg.what = 0x100;
                actionHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The preferred way to build this fragment, so the type and status are kept in the arguments
     * when the system recreates it.
     */
    public static TicketsListFragment newInstance(int type,int status){
        Bundle args = new Bundle();
        args.putInt(TicketsListFragment.TICKET_TYPE_KEY,type );
        args.putInt(TicketsListFragment.TICKET_STATUS_KEY,status );
        TicketsListFragment fragment = new TicketsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Drops queued results and sets destroyed, so background tasks still running find their later
     * messages ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        actionHandler.removeCallbacksAndMessages(null);
        listHandler.removeCallbacksAndMessages(null);
        destroyed = true;
    }

}
