/*
 * Screen for adding a delivery address, or for editing or deleting one passed in by the caller.
 * Intent extras pick the mode: edit mode fills the form from the passed address and shows a delete
 * action in the action bar. The country list is fetched in the background at start and again on
 * demand, and a picker fragment sets nationName, which saving requires. Save, delete and region
 * loading each run their network call on AsyncExecutor and post the result to their own Handler
 * field, which closes the progress dialog, then either finishes with RESULT_OK or shows a toast.
 */
package in.eltedor.ui.shop.address;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.Fields;
import in.eltedor.entity.ReceivingAddr;
import in.eltedor.entity.Region;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.ServiceDataRegion;
import in.eltedor.ui.shop.SelectCountryFrag;
import in.eltedor.view.AppMessage;
import in.eltedor.view.SweetAlert.CommonDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryAddressEditActivity extends BaseActivity implements View.OnClickListener {
    //用户操作类型，1为新增，2为编辑
    public static final int OPERATE_ADD = 1;
    public static final int OPERATE_EDIT = 2;
    //用户操作类型参数
    public static final String PARAM_OPERATE = "param_operate";
    //是否需要默认选中
    public static final String PARAM_IS_FIRST_ADD = "param_is_first_add";
    //需要编辑的收货地址
    public static final String PARAM_ADDRESS = "param_address";
    //返回结果集参数Key
    public static final String PARAM_RESULT_ID = "param_result_id";
    /**
     * Used when the caller sends no PARAM_OPERATE extra, so a bare launch opens the add form.
     */
    private static final int DEFAULT_OPERATE = OPERATE_ADD;
    private AppMessage appMessage;
    //用户操作类型,由Intent传入，1,新增，2，修改
    private int operateType;
    //地址实体对象
    private ReceivingAddr receivingAddr;
    //收货人姓名
    private EditText nameEdit;
    //收货人手机号码
    private EditText telEdit;
    //收货人所在国
    private TextView countryView;
    //收货省
    private EditText provinceEdit;
    //收货人所在城市
    private EditText cityEdit;
    //收货人所在地邮政编码
    private EditText zipCodeEdit;
    //详细收货地址
    private EditText detailEdit;
    //设置为默认地址开关
    private SwitchCompat defaultSwitch;
    //国家列表
    private ArrayList<Region> regionList;
    //所在国名称
    private String nationName;

    /**
     * regionList is created here, not after loading, so the size check in onClick and clear() in
     * regionHandler never see null, even before the first region load returns.
     */
    public DeliveryAddressEditActivity() {
        regionList = new ArrayList<Region>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_edit);
        initViews();
        bindListeners();
    }

    private void initViews() {
        appMessage = new AppMessage();
        nameEdit = (EditText) findViewById(R.id.id_et_address_name);
        telEdit = (EditText) findViewById(R.id.id_et_address_tel);
        countryView = (TextView) findViewById(R.id.id_tv_address_country);
        provinceEdit = (EditText) findViewById(R.id.id_et_address_province);
        cityEdit = (EditText) findViewById(R.id.id_et_address_city);
        zipCodeEdit = (EditText) findViewById(R.id.id_et_address_zip_code);
        detailEdit = (EditText) findViewById(R.id.id_et_address_detail);
        defaultSwitch = (SwitchCompat) findViewById(R.id.id_address_default_switch);
        TextView tvTitle = (TextView) findViewById(R.id.actionbar_title);
        // Any value other than OPERATE_EDIT, including the default, takes the add branch below.
        operateType = getIntent().getIntExtra(PARAM_OPERATE, DEFAULT_OPERATE);
        // May be null; fillForm then is skipped in edit mode, and the delete action does nothing
        // because onClick checks this field.
        receivingAddr = (ReceivingAddr) getIntent().getSerializableExtra(PARAM_ADDRESS);
        boolean isFirstAdd = getIntent().getBooleanExtra(PARAM_IS_FIRST_ADD, false);
        if (operateType == OPERATE_EDIT) {
            tvTitle.setText(R.string.address_edit_title);
            TextView tvAction = (TextView) findViewById(R.id.action_bar_right);
            tvAction.setText(R.string.address_del);
            tvAction.setTextColor(ContextCompat.getColor(this, R.color.cl999999));
            tvAction.setVisibility(View.VISIBLE);
            if (receivingAddr != null) {
                fillForm();
            }
        } else {
            tvTitle.setText(R.string.address_add_title);
            if (isFirstAdd) {  //无收货地址，默认选中
                defaultSwitch.setChecked(true);
            }
        }
        // Loads without a progress dialog. In edit mode fillForm has already set nationName, so
        // regionHandler can match it against the list and show the country name.
        loadRegions(0);
    }

    private void bindListeners() {
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_address_select_country).setOnClickListener(this);
        findViewById(R.id.id_tv_save_use).setOnClickListener(this);
        findViewById(R.id.action_bar_right).setOnClickListener(this);
        // All six text fields share one listener that consumes Enter and IME actions.
        nameEdit.setOnEditorActionListener(editorActionListener);
        telEdit.setOnEditorActionListener(editorActionListener);
        provinceEdit.setOnEditorActionListener(editorActionListener);
        cityEdit.setOnEditorActionListener(editorActionListener);
        zipCodeEdit.setOnEditorActionListener(editorActionListener);
        detailEdit.setOnEditorActionListener(editorActionListener);
    }

    /**
     * 编辑模式下，显示收货地址信息
     */
    private void fillForm() {
        nameEdit.setText(receivingAddr.getLinkName());
        telEdit.setText(receivingAddr.getPhone());
        provinceEdit.setText(receivingAddr.getState());
        cityEdit.setText(receivingAddr.getCity());
        zipCodeEdit.setText(receivingAddr.getZipCode());
        detailEdit.setText(receivingAddr.getDetailAddr());
        defaultSwitch.setChecked(receivingAddr.isDefaultAddr());
        // Only nationName is stored here; countryView stays blank until regionHandler finds this
        // name in the loaded list, and is cleared if no match is found.
        this.nationName = receivingAddr.getNation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_tv_save_use: //保存并使用该收货地址
                saveAddress();
                break;
            case R.id.id_address_select_country: //选择国家
                // With an empty list (first load failed or still pending) the tap starts a load
                // that shows a progress dialog but does not open the picker; a later tap opens it.
                // The choice arrives through the RegionSelectListener set in showCountryPicker,
                // not through this empty dialog listener.
                if (regionList.size() > 0) {
                    showCountryPicker(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } else {
                    loadRegions(1);
                }
                break;
            case R.id.action_bar_right:
                if (receivingAddr != null) {
                    // Delete asks for confirmation first; with no passed address the button is a
                    // no-op.
                    confirmDelete(receivingAddr);
                }
                break;
            default:
                break;
        }
    }

    // Launch the custom country picker dialog
    private void showCountryPicker(Context c, final DialogInterface.OnClickListener listener) {
        // Any fragment already tagged "dialog" is removed in the same transaction, so repeated
        // taps replace the picker instead of stacking copies; addToBackStack lets Back dismiss it.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        SelectCountryFrag newFragment = SelectCountryFrag.newInstance(this.nationName, regionList);
        newFragment.setRegionSelectListener(new SelectCountryFrag.RegionSelectListener() {
            @Override
            public void onRegionSelected(Region region) {
                LogUtil.logError(pageTag, "选择的国家：" + region.getRegionName());
                // A region with an empty name is ignored, so the earlier choice and label stay as
                // they were.
                if (!TextUtils.isEmpty(region.getRegionName())) {
                    countryView.setText(region.getRegionName());
                    nationName = region.getRegionName();
                }
            }
        });
        newFragment.show(ft, "dialog");
    }

    private void saveAddress() {
        // Progress is shown before validation, so every early return below must cancel it.
        appMessage.showProgress(this, getString(R.string.common_loading));
        final ReceivingAddr addr = buildAddress();
        if (addr == null) {    //表单输入项未完全填写
            appMessage.cancelProgress();
            return;
        }
        // The whole address object is sent; its id tells add from edit, 0 for a new one or the
        // existing id, as set in buildAddress.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
        params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
        params.put("receivingAddr", addr);
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServiceData data = new ServiceApi().fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.AddUpdateAddress, params);
                Message msg = saveHandler.obtainMessage();
                // saveHandler switches on msg.what as a status code and casts msg.obj to
                // ServiceData, so this call is what fills both from the response.
                VpnUtils.applyStatusToMessage(data, msg);
                saveHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs on the thread that created the activity, so it may touch views and finish(). Status -5
     * shows the token error, 1 is success, 4097 is the network-failure code (loadRegions uses the
     * same code for a null response), and anything else shows the server message.
     */
    private Handler saveHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            ServiceData data = (ServiceData) msg.obj;
            switch (msg.what) {
                case -5:
                    showTokenError();
                    break;
                case 1:  //保存成功
                    // A success status without data or fields falls through to the bad-server
                    // toast instead of finishing, so the caller only gets RESULT_OK together with
                    // a result id.
                    if (data != null) {
                        Fields addr = data.getFields();
                        if (addr != null) {
                            Intent intent = new Intent();
                            intent.putExtra(PARAM_RESULT_ID, addr.getId());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            // Returns at once so the bad-server toast below is not shown after a
                            // successful finish.
                            return true;
                        }
                    }
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.common_bad_server));
                    break;
                case 4097:
                    ToastUtil.showToast(DeliveryAddressEditActivity.this, getString(R.string.common_bad_net));
                    break;
                default:
                    // With no data an empty string is passed to showError.
                    String errMsg = (data != null) ? data.getMsg() : "";
                    ToastUtil.showError(DeliveryAddressEditActivity.this, errMsg);
                    break;
            }
            return true;
        }
    });

    /**
     * 构造对象，告诉用户输入项有误
     *
     * @return 收货地址
     */
    private ReceivingAddr buildAddress() {
        // Fields are checked in form order: name, phone, country, province, city, zip code,
        // detail. The first empty one aborts with a toast naming its label, so only one error
        // shows at a time. Text is trimmed first, so whitespace-only input counts as empty, and
        // stored values never carry surrounding spaces.
        ReceivingAddr addr = new ReceivingAddr();
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, getString(R.string.address_err_note) + getString(R.string.address_name_label));
            return null;
        }
        addr.setLinkName(nameEdit.getText().toString().trim());
        if (TextUtils.isEmpty(telEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, getString(R.string.address_err_note) + getString(R.string.address_tel_label));
            return null;
        }
        addr.setPhone(telEdit.getText().toString().trim());
        // nationName is set only by fillForm, the picker or regionHandler, and regionHandler
        // clears it when the name is not in the loaded list, so saving waits until a listed
        // country is chosen.
        if (TextUtils.isEmpty(nationName)) {
            ToastUtil.showToast(this, getString(R.string.address_err_note) + getString(R.string.address_country_label));
            return null;
        }
        addr.setNation(nationName);
        if (TextUtils.isEmpty(provinceEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, getString(R.string.address_err_note) + getString(R.string.address_province_label));
            return null;
        }
        addr.setState(provinceEdit.getText().toString().trim());
        if (TextUtils.isEmpty(cityEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, getString(R.string.address_err_note) + getString(R.string.address_city_label));
            return null;
        }
        addr.setCity(cityEdit.getText().toString().trim());
        if (TextUtils.isEmpty(zipCodeEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, getString(R.string.address_err_note) + getString(R.string.address_zip_code_label));
            return null;
        }
        addr.setZipCode(zipCodeEdit.getText().toString().trim());
        if (TextUtils.isEmpty(detailEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, getString(R.string.address_err_note) + getString(R.string.address_detail_label));
            return null;
        }
        addr.setDetailAddr(detailEdit.getText().toString().trim());
        // Edit mode reuses the passed address's id so the server updates that record; add mode
        // sends 0.
        if (operateType == OPERATE_EDIT) {  //编辑
            addr.setId(receivingAddr.getId());
        } else {
            addr.setId(0L);
        }
        // The default flag is read from the switch, which starts checked for a first address or
        // mirrors the stored flag in edit mode.
        addr.setDefaultAddr(defaultSwitch.isChecked());
        return addr;
    }

    private void confirmDelete(final ReceivingAddr addr) {
        // deleteAddress runs only from the confirm button; cancelling just closes the dialog.
        CommonDlg dlg = new CommonDlg(this);
        dlg.setTitleText(getString(R.string.address_del_note))
                .setConfirmText(getString(R.string.common_confirm))
                .setCancelText(getString(R.string.common_cancel))
                .setSureClickListener(new CommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String message) {
                        deleteAddress(addr);
                    }
                }).show();
    }

    private void deleteAddress(final ReceivingAddr addr) {
        LogUtil.logError(pageTag, "删除地址" + addr.getLinkName());
        appMessage.showProgress(this, getString(R.string.common_loading));
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Same user id, token and address payload as a save, sent to the delete endpoint;
                // the initial capacity of 3 matches the three entries.
                Map<String, Object> params = new HashMap<String, Object>(3);
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("receivingAddr", addr);
                ServiceData data = new ServiceApi().fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.DelAddress, params);
                Message msg = deleteHandler.obtainMessage();
                VpnUtils.applyStatusToMessage(data, msg);
                deleteHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Only -5, 1 and 4097 get feedback; any other status closes the progress dialog silently and
     * keeps the screen open. Success sets RESULT_OK with no result id, unlike a save.
     */
    private Handler deleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case -5:
                    showTokenError();
                    break;
                case 1:    //删除成功
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case 4097:
                    ToastUtil.showToast(DeliveryAddressEditActivity.this, getString(R.string.common_bad_net));
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * action 1 marks a load started by the user from the country row, so only then is a progress
     * dialog shown; 0 is the silent load from initViews.
     */
    private void loadRegions(final int action) {
        if (action == 1) {
            appMessage.showProgress(this, getString(R.string.common_loading));
        }
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>(3);
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("parentCode", "0");   //获取国家
                ServiceDataRegion data = new ServiceApi().fetchAs(getApplicationContext(), ServicePath.UrlTypeEnum.RegionList, params, ServiceDataRegion.class);
                Message msg = regionHandler.obtainMessage();
                // The response maps to a code: null gives 4097, status 1 with a non-empty list
                // gives 1 with the list in obj, status 1 with an empty or null list gives 4098,
                // and any other status is passed on as is (for example -5). The handler ignores
                // 4098 through its default case.
                if (data != null) {
                    if (data.getStatus() == 1) {  //成功
                        List<Region> list = data.getFields();
                        if (list != null && list.size() > 0) {
                            msg.what = 1;
                            msg.obj = list;
                        } else {
                            msg.what = 4098;
                        }
                    } else {
                        msg.what = data.getStatus();
                    }
                } else {
                    msg.what = 4097;
                }
                // Set for both actions, so regionHandler always calls cancelProgress, even after a
                // silent load that showed no dialog.
                msg.arg1 = 1;
                regionHandler.sendMessage(msg);
            }
        });
    }

    private Handler regionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                appMessage.cancelProgress();
            }
            switch (msg.what) {
                case -5:
                    showTokenError();
                    break;
                case 4097:
                    ToastUtil.showToast(DeliveryAddressEditActivity.this, getString(R.string.common_bad_net));
                    break;
                case 1:   //获取国家列表成功
                    List<Region> list = (List<Region>) msg.obj;
                    // Emptying the list before adding stops repeated loads from duplicating
                    // countries while keeping the same list object.
                    regionList.clear();
                    regionList.addAll(list);
                    Region selectedRegion = null;
                    // The match ignores case, and the name from the list replaces nationName: a
                    // stored "india" matching a region "India" leaves both the label and
                    // nationName as "India".
                    if (regionList.size() > 0 && !TextUtils.isEmpty(nationName)) {
                        for (Region region : regionList) {
                            if (nationName.equalsIgnoreCase(region.getRegionName())) {
                                selectedRegion = region;
                                break;
                            }
                        }
                    }
                    if (selectedRegion != null) {
                        countryView.setText(selectedRegion.getRegionName());
                        nationName = selectedRegion.getRegionName();
                    } else {
                        // With no saved name or no match, the country is cleared, so buildAddress
                        // rejects the form until one is picked.
                        countryView.setText("");
                        nationName = "";
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Returns true (consumes) when there is no key event, as for soft-keyboard IME actions, or
     * when the key is Enter; other keys return false so the framework handles them. Consuming the
     * action skips default IME behaviour such as moving focus.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean res = true;
            if (event != null) {
                LogUtil.logError(pageTag, "key code：" + event.getKeyCode());
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    res = false;
                }
            } else {
                LogUtil.logError(pageTag, "  key  NULL");
            }
            return res;
        }
    };
}
