/*
 * Shows the user's delivery addresses in a list, lets them add, edit, delete or pick one, and
 * hands the chosen address back to the calling screen as an activity result. Loading goes through
 * AddressListLoader, whose callback sets which of the list, empty view or error view is shown and
 * records the result state. Delete and set-default requests run on AsyncExecutor and post their
 * status to main-thread Handlers, which then reload the list or return an address. The fields
 * selectedId, addressList and hasDefaultAddr are shared by the adapter, the load callback and the
 * return paths. Every exit sets the result extras EXTRA_RESULT_ADDRESS and EXTRA_RESULT_STATE.
 */
package in.eltedor.ui.shop.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.ReceivingAddr;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.AppMessage;
import in.eltedor.view.ElteDorErrView;
import in.eltedor.view.SweetAlert.CommonDlg;
import in.eltedor.view.swipemenu.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryAddressActivity extends BaseActivity implements View.OnClickListener {

    // 接收
    public static final String EXTRA_REQ_SELECT_ID = "param_req_select_id";

    // 返回
    public static final String EXTRA_RESULT_STATE = "param_res_address_state";

    /**
     * Result extra holding the chosen ReceivingAddr; it may be null when closing with no selection
     * and no default address.
     */
    public static final String EXTRA_RESULT_ADDRESS = "param_res_select_address";

    // 状态
    public static final int STATE_ERROR = 1;  // 加载失败

    public static final int STATE_EMPTY = 2;   // 无地址
    public static final int STATE_LOADED = 3;  // 有地址
    /**
     * Request codes for the edit screen; onActivityResult treats both the same way.
     */
    private static final int REQUEST_EDIT_ADDRESS = 257;
    private static final int REQUEST_ADD_ADDRESS = 258;
    private RecyclerView recyclerView;
    private HeaderAndFooterWrapper headerFooterAdapter;
    private AppMessage appMessage;

    private TextView addButton;
    private View emptyView;
    private ElteDorErrView errView;

    /**
     * The adapter holds this same list instance, so reloads clear and refill it in place instead
     * of replacing it.
     */
    private List<ReceivingAddr> addressList = new ArrayList<>();
    /**
     * Id of the address to mark as chosen; zero or below means no explicit choice, and the default
     * address is marked instead.
     */
    private long selectedId;


    /**
     * Stays 0 until the first load callback assigns one of the STATE_ constants.
     */
    private int resultState = 0;
    /**
     * Recomputed on every load; decides whether picking an address first offers to make it the
     * default.
     */
    private boolean hasDefaultAddr;
    /**
     * Set only when a load finds an address whose id equals selectedId; returned when the screen
     * closes with a selection.
     */
    private ReceivingAddr selectedAddr;




    /**
     * The order of calls matters: initRecyclerView creates appMessage and the adapter, and
     * initViews sets addButton, before initListeners and initData use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);
        initViews();
        initRecyclerView();
        initListeners();
        initData();

    }



    private void initViews() {
        TextView emptyNote = (TextView) findViewById(R.id.id_tv_empty_note);
        emptyNote.setText(R.string.address_empty_note);

        emptyView = findViewById(R.id.id_address_empty);
        errView = (ElteDorErrView) findViewById(R.id.id_address_err);
        addButton = (TextView) findViewById(R.id.id_address_add);
    }

    private void initRecyclerView() {
        appMessage = new AppMessage();
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.address_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_delivery_address);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);


        // The adapter renders addressList directly, so changes to the list appear once the wrapper
        // is notified.
        CommonAdapter adapter = new CommonAdapter<ReceivingAddr>(
                this, R.layout.item_delivery_address_swipe, addressList) {

            @Override
            protected void convert(ViewHolder holder, final ReceivingAddr address, final int position) {

                bindAddress(holder, address, position);

            }

            protected void bindAddress(ViewHolder holder, final ReceivingAddr address, final int position){

                holder.setText(R.id.id_address_user_name, address.getLinkName());
                holder.setText(R.id.id_address_user_phone, address.getPhone());
                holder.setVisible(R.id.id_tv_default_flag, address.isDefaultAddr());
                holder.setText(R.id.id_address_user_address,
                        String.valueOf(address.getCity()
                                + " " + address.getState() + " " + address.getNation()
                                + " " + address.getDetailAddr()));

                // An explicit selection overrides the default flag: with selectedId 7, only the
                // row with id 7 gets the selected icon, even if another row is the default; with
                // selectedId 0, the default row is marked.
                if(selectedId > 0){
                    if(selectedId == address.getId()){
                        holder.setBackgroundRes(R.id.id_iv_selected_address, R.drawable.pic_pay_way_selected);
                    } else {
                        holder.setBackgroundRes(R.id.id_iv_selected_address, R.drawable.pic_pay_way_unselected);
                    }
                } else if(address.isDefaultAddr()){
                    holder.setBackgroundRes(R.id.id_iv_selected_address, R.drawable.pic_pay_way_selected);
                } else {
                    holder.setBackgroundRes(R.id.id_iv_selected_address, R.drawable.pic_pay_way_unselected);
                }

                // Captured here so the delete click can close this row's swipe menu.
                final SwipeMenuLayout swipeMenu = (SwipeMenuLayout) holder.getView(R.id.id_swipe_address_view);

                holder.setOnClickListener(R.id.id__rl_del_address,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The menu is closed before the confirm dialog opens,
                                            // so the row is not left swiped open if the user
                                            // cancels.
                                            swipeMenu.quickClose();
                                            confirmDelete(address);
                                        }
                                    }
                );

                holder.setOnClickListener(R.id.id_rl_edit_delivery_address, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent requestIntent = new Intent(DeliveryAddressActivity.this, DeliveryAddressEditActivity.class);
                        // Operation code 2 opens the edit screen on the passed address; the add
                        // path sends 1.
                        requestIntent.putExtra("param_operate", 2);
                        requestIntent.putExtra("param_address", address);
                        startActivityForResult(requestIntent, REQUEST_EDIT_ADDRESS);
                    }
                });

                holder.setOnClickListener(R.id.id_address_item_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddressSelected(address);
                    }
                });
            }

        };

        // The header wrapper shifts item positions, so every refresh is sent to the wrapper rather
        // than to the inner adapter.
        headerFooterAdapter = new HeaderAndFooterWrapper(adapter);

        recyclerView.setAdapter(headerFooterAdapter);

        // A transparent spacer 16dp high, used as a header to add space above the first address.
        View headerView = new View(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceInfo.dpToPx(this, 16.0F));
        headerView.setLayoutParams(params);
        headerView.setBackgroundColor(ContextCompat.getColor(DeliveryAddressActivity.this, R.color.transparent));
        headerFooterAdapter.addHeaderView(headerView);

        adapter.notifyDataSetChanged();


    }

    private void initListeners() {
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        addButton.setOnClickListener(this);

        // Retry reruns the same load, and its callback restores the right view on success.
        errView.setRetryListener(new ElteDorErrView.RetryListener() {
            @Override
            public void onRetry() {
                loadAddresses();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Without this extra, the value 0 means nothing is preselected.
        selectedId = intent.getLongExtra(EXTRA_REQ_SELECT_ID, 0);

        loadAddresses();

    }

    private void loadAddresses() {

        // The progress shown here is cancelled at the top of the load callback, whatever status it
        // reports.
        appMessage.showProgress(this, getString(R.string.common_loading));

        AddressListLoader.loadAddressList(getApplicationContext(), addressListCallback);

    }

    // 所有结果返回都走这里
    AddressListLoader.AddressListCallback addressListCallback = new AddressListLoader.AddressListCallback() {

        // Handles every load result, including retries and reloads after add, edit or delete, and
        // resets the views and shared state for each status.
        @Override
        public void onAddressList(int status, String msg, List<ReceivingAddr> addrs) {

            appMessage.cancelProgress();

            LogUtil.logError(pageTag, "state:" + status + ", info:" + msg + ",addressList:" + addrs);

            // Cleared first so that only the addresses from this load can set it again.
            hasDefaultAddr = false;

            switch (status) {
                case 4097: {
                    selectedId = 0;
                    resultState = STATE_ERROR;
                    addButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);

                    errView.setVisibility(View.VISIBLE);
                    errView.setErrState(257);

                    addressList.clear();
                    headerFooterAdapter.notifyDataSetChanged();

                    break;
                }
                case 1: {

                    resultState = STATE_LOADED;

                    // Starts true when nothing is selected, so the loop skips the id search. With
                    // selectedId 7 and ids 3 and 7, it becomes true at id 7 and selectedAddr
                    // points to that entry.
                    boolean hasSelectedAddr = false || selectedId <= 0;

                    for (ReceivingAddr addr : addrs) {

                        if (!hasSelectedAddr && addr.getId() == selectedId) {
                            hasSelectedAddr = true;
                            selectedAddr = addr;
                        }

                        if (addr.isDefaultAddr()) {
                            hasDefaultAddr = true;
                        }
                    }

                    // If the selected id is not in the new list, for example after deleting it,
                    // the selection is dropped and the marker falls back to the default address.
                    if (!hasSelectedAddr) {
                        selectedId = 0;
                    }

                    addButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    errView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);

                    addressList.clear();
                    addressList.addAll(addrs);
                    headerFooterAdapter.notifyDataSetChanged();

                    break;
                }

                // Status 8193 is treated as the empty case: the add button stays available and the
                // empty view replaces the list.
                case 8193: {

                    selectedId = 0;

                    resultState = STATE_EMPTY;
                    addButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    errView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    addressList.clear();
                    headerFooterAdapter.notifyDataSetChanged();

                    break;
                }

                // Any status not listed above is shown with error state 256, while 4097 uses 257;
                // both hide the add button and clear the list.
                default: {
                    selectedId = 0;
                    resultState = STATE_ERROR;
                    addButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errView.setVisibility(View.VISIBLE);
                    errView.setErrState(256);

                    addressList.clear();
                    headerFooterAdapter.notifyDataSetChanged();

                    break;

                }

            }

        }
    };

    /**
     * When an address already carries the default flag, the tap returns at once. Otherwise a
     * dialog offers to make it the default: confirming sends the update and returns the address
     * only after the server answers, while cancelling returns it unchanged.
     */
    private void onAddressSelected(final ReceivingAddr item) {
        LogUtil.logError(pageTag, "选择item");

        if (hasDefaultAddr) {
            returnAddress(item);
        } else {
            new CommonDlg(this).setTitleText(getString(R.string.fill_set_default_note))
                    .setConfirmText(getString(R.string.fill_set_default))
                    .setCancelText(getString(R.string.common_cancel))
                    .setSureClickListener(new CommonDlg.onSureClickListener() {
                        @Override
                        public void onSure(String text) {
                            setDefaultAddress(item);
                        }
                    })
                    .setCancelClickListener(new CommonDlg.onCancelClickListener() {
                        @Override
                        public void onCancel() {
                            returnAddress(item);
                        }
                    })
                    .show();
        }
    }

    /**
     * Ends the screen with RESULT_OK, carrying the address and the current resultState.
     */
    private void returnAddress(ReceivingAddr item) {
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_ADDRESS, item);
        data.putExtra(EXTRA_RESULT_STATE, resultState);
        setResult(RESULT_OK, data);

        finish();

    }

    /**
     * Created as a field of the activity, so its callbacks run on the main thread. msg.what holds
     * the status set by VpnUtils: -5 shows the token error, 1 reloads the list, and 4097 shows the
     * bad-network toast.
     */
    private Handler deleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            appMessage.cancelProgress();

            switch (msg.what) {
                case -5:
                    showTokenError();
                    break;

                case 1:
                    loadAddresses();

                    break;

                case 4097:
                    ToastUtil.showError(DeliveryAddressActivity.this, getString(R.string.common_bad_net));
                    break;

                default:
                    break;

            }

            return true;
        }

    });

    /**
     * Deletion starts only when the user confirms; cancelling does nothing.
     */
    private void confirmDelete(final ReceivingAddr address) {
        new CommonDlg(this).setTitleText(getString(R.string.address_del_note))
                .setConfirmText(getString(R.string.common_confirm))
                .setCancelText(getString(R.string.common_cancel))
                .setSureClickListener(new CommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String text) {
                        deleteAddress(address);
                    }
                })
                .show();

    }

    private void deleteAddress(final ReceivingAddr address) {

        LogUtil.logError(pageTag, "删除地址" + address.getLinkName());

        appMessage.showProgress(this, getString(R.string.common_loading));

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The request sends the user id, the session token and the whole address object.
                Map<String, Object> params = new HashMap<>(3);
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("receivingAddr", address);
                ServiceData serviceData = new ServiceApi().fetchServiceData(
                        getApplicationContext(), ServicePath.UrlTypeEnum.DelAddress, params);
                Message message = deleteHandler.obtainMessage();

                // Copies the service status into the message before it is posted back to the main
                // thread.
                VpnUtils.applyStatusToMessage(serviceData, message);
                deleteHandler.sendMessage(message);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                returnResultOnClose();
                finish();
                break;

            case R.id.id_address_add:
                Intent intent = new Intent(this, DeliveryAddressEditActivity.class);
                intent.putExtra("param_operate", 1);
                // Tells the edit screen whether this is the user's first address, judged by
                // whether the list is empty at that moment.
                intent.putExtra("param_is_first_add", addressList.size() > 0 ? false : true);
                startActivityForResult(intent, REQUEST_ADD_ADDRESS);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from both add and edit lead to a reload; a cancelled edit leaves the list as it
        // is.
        if ((REQUEST_EDIT_ADDRESS == requestCode
                || REQUEST_ADD_ADDRESS == requestCode)
                && resultCode == RESULT_OK) {

            if (data != null) {
                long resultId = data.getLongExtra("param_result_id", 0);
                LogUtil.logError(pageTag, "result id" + resultId);
                // A returned id above zero becomes the selection. If the edit screen returns id
                // 12, the reload marks address 12 and stores it in selectedAddr.
                if (resultId > 0) {
                    selectedId = resultId;
                }
            }

            loadAddresses();

        }

    }

    /**
     * The result is set before the superclass handles the back key, so it is in place before the
     * activity closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResultOnClose();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * With no selection, returns the first address flagged as default, or null if there is none,
     * together with the state. With a selection, it returns selectedAddr through returnAddress,
     * which also finishes the activity.
     */
    private void returnResultOnClose() {
        LogUtil.logError(pageTag, "关闭时，回调地址");
        LogUtil.logError(pageTag, "mSelectId:" + selectedId);
        ReceivingAddr addr = null;
        if (selectedId <= 0) {

            for (ReceivingAddr address : addressList) {
                if (address.isDefaultAddr()) {
                    addr = address;
                    break;
                }
            }

            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_ADDRESS, addr);
            data.putExtra(EXTRA_RESULT_STATE, resultState);
            LogUtil.logError(pageTag, "state:" + resultState);
            setResult(RESULT_OK, data);

        } else {
            returnAddress(selectedAddr);
        }

    }

    /**
     * Marks the address as default on the local object, sends it as an add-or-update request, and
     * passes the same object to editHandler so that a success can return it.
     */
    private void setDefaultAddress(final ReceivingAddr address) {
        LogUtil.logError(pageTag, "修改地址" + address.getLinkName());

        appMessage.showProgress(this, getString(R.string.common_loading));

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>(3);
                address.setDefaultAddr(true);
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("receivingAddr", address);
                ServiceData serviceData = new ServiceApi().fetchServiceData(
                        getApplicationContext(), ServicePath.UrlTypeEnum.AddUpdateAddress, params);
                Message message = editHandler.obtainMessage();

                // The address goes back in the message bundle under addressParamKey, so the
                // handler can return it without another lookup.
                Bundle bundle = new Bundle();
                bundle.putSerializable(addressParamKey, address);
                message.setData(bundle);

                VpnUtils.applyStatusToMessage(serviceData, message);
                editHandler.sendMessage(message);
            }
        });

    }

    /**
     * Bundle key shared by setDefaultAddress and editHandler.
     */
    final String addressParamKey = "param_key_address";

    /**
     * Runs on the main thread like deleteHandler, and reads the status from msg.what. It also
     * reads the ServiceData from msg.obj, which only the default branch uses.
     */
    private Handler editHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            appMessage.cancelProgress();

            ServiceData serviceData = (ServiceData) msg.obj;

            Bundle bundle = msg.getData();
            ReceivingAddr receivingAddr = (ReceivingAddr) bundle.getSerializable(addressParamKey);

            switch (msg.what) {
                case -5:
                    showTokenError();
                    break;

                // A successful update ends the screen with the address now flagged as default.
                case 1:
                    returnAddress(receivingAddr);

                    break;
                case 4097:
                    ToastUtil.showError(DeliveryAddressActivity.this, getString(R.string.common_bad_net));
                    break;
                // Any other status shows the server's message, and only when that message is not
                // empty.
                default:

                    String errMsg = serviceData.getMsg();
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtil.showError(DeliveryAddressActivity.this, errMsg);
                    }

                    break;
            }

            return true;
        }
    });


}
