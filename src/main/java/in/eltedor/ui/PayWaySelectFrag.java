/*
 * Shows a bottom dialog listing the payment methods a caller allows and reports which one the user
 * picks. newInstance stores the method names, a preselected method and the calling place in the
 * arguments, and onCreate copies them into fields. onCreateDialog then builds the window:
 * setupList filters and orders the names into PayWay rows, and setupButtons fits the buttons to
 * the place. In the store place a row tap reports the choice at once and dismisses. In the VIP
 * place a tap only marks and saves the choice, and the confirm button reports it.
 */
package in.eltedor.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import in.eltedor.R;
import in.eltedor.adapter.PayWayAdp;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.PayWay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 支付方式选择
 *
 */
public class PayWaySelectFrag extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = PayWaySelectFrag.class.getSimpleName();
    /**
     * Raw names from the arguments in caller order; they may use any case or be unknown, and
     * setupList filters them.
     */
    private ArrayList<String> payWays = new ArrayList<>();
    /**
     * The rows actually shown, in display order; positions in onItemClick index into this list.
     */
    private List<PayWay> payWayList = new ArrayList<>();
    private PayWayAdp adapter;

    private OnWaySelectedListener listener;

    private static String payListKey = "payListTag";
    private static String selectedWayKey = "selectedWay";
    private static String argPlaceKey = "argPlace";
    private String selectedWay = "";
    /**
     * Compared with PLACE_STORE and PLACE_VIP ignoring case. Any other value leaves both buttons
     * as laid out, and a row tap then only moves the highlight.
     */
    private String place = "";//弹出方法 调用的地点

    public static final String PLACE_STORE = "place_store"; //商店页面弹出
    public static final String PLACE_VIP = "place_vip";//VIP购买弹出

    /**
     * Looked up in setupList, so setupButtons has to run after it.
     */
    private Button confirmButton;//确定选择

    public static PayWaySelectFrag newInstance(ArrayList<String> payWays, String selectedWay, String place) {
        LogUtil.logError(TAG, "payWays:" + payWays);
        Bundle args = new Bundle();
        args.putSerializable(payListKey, payWays);
        args.putString(selectedWayKey, selectedWay);
        args.putString(argPlaceKey, place);

        PayWaySelectFrag fragment = new PayWaySelectFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            ArrayList<String> list = (ArrayList<String>) bundle.getSerializable(payListKey);
            // A missing list leaves payWays empty, and the dialog then shows no rows.
            if (list != null) payWays.addAll(list);

            selectedWay = bundle.getString(selectedWayKey);
            place = bundle.getString(argPlaceKey);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.frag_select_pay_way);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        setupList(dialog);
        setupButtons(dialog, place);
        return dialog;
    }

    /**
     * 初始化列表
     *
     * @param dialog 父容器
     */
    private void setupList(Dialog dialog) {
        ListView listView = (ListView) dialog.findViewById(R.id.id_lv_pay_way);
        confirmButton = (Button) dialog.findViewById(R.id.id_btn_confirm_buy);
        listView.setOnItemClickListener(this);

        // Only these five names can be shown. Matching happens after upper-casing, so "paypal"
        // passes as "PAYPAL", an unknown name is dropped and duplicates are kept.
        List<String> basePayWayList = Arrays.asList("ALIPAY", "PAYPAL", "WEIXIN", "PAYPAL_CREDIT", "GOOGLE");
        List<String> adapterList = new ArrayList<>();
        //整理出展示的支付方式列表
        if (payWays.size() > 0) {
            for (String name : payWays) {
                if (!TextUtils.isEmpty(name)) {
                    name = name.toUpperCase();
                    if (basePayWayList.contains(name)) {
                        adapterList.add(name);
                    }
                }
            }
        }

        //从本地读取支付方式的排序
        String payWayOrder = VpnUtils.getStringPref(getContext(), "pay_way_order", "");
        LogUtil.logError(TAG, "本地存储顺序：" + payWayOrder);
        List<String> orderList = null;
        if (!TextUtils.isEmpty(payWayOrder)) {
            //从json字符串，获取支付的顺序
            orderList = JsonUtils.jsonToList(payWayOrder, String[].class);
        }
        //支付方式已经按照某顺序排序过
        if (orderList != null && orderList.size() > 0) {
            // A stored order decides both the order and which rows appear: only names in both
            // lists are shown. Example: allowed ["paypal","alipay"] with stored order
            // ["GOOGLE","ALIPAY"] gives only ALIPAY, because PAYPAL is not in the stored order and
            // GOOGLE is not allowed.
            for (String array : orderList) {
                if (!TextUtils.isEmpty(array)) {
                    array = array.toUpperCase();
                    if (adapterList.contains(array)) {
                        PayWay way = new PayWay();
                        way.setName(array);
                        way.setDisplayName(VpnUtils.getPayDisplayName(way.getName()));
                        way.setLogoResId(VpnUtils.getPayLogoRes(way.getName()));
                        payWayList.add(way);
                    }
                }
            }
        } else {//没有本地排序时，按传入的顺序
            // Without a stored order the filtered names keep the order the caller passed.
            for (String array : adapterList) {
                if (!TextUtils.isEmpty(array)) {
                    PayWay way = new PayWay();
                    way.setName(array);
                    way.setDisplayName(VpnUtils.getPayDisplayName(way.getName()));
                    way.setLogoResId(VpnUtils.getPayLogoRes(way.getName()));
                    payWayList.add(way);
                }
            }
        }

        LogUtil.logError(TAG, "way List:" + payWayList);
        adapter = new PayWayAdp(getContext(), payWayList);
        listView.setAdapter(adapter);

        //数据已经加载完成后再来 设置 选中支付方式
        if (!TextUtils.isEmpty(selectedWay)) {
            // A preselected name goes to the adapter as given, without upper-casing or a check
            // against the rows.
            adapter.setSelectWay(selectedWay);
        } else {
            //如果前一个页面没让设置默认支付方式，就拿列表第一个当成默认支付方式
            if (payWayList.size() > 0) {
                // With no preselection the first row becomes selected; an empty list leaves
                // nothing selected.
                PayWay way = payWayList.get(0);
                if (way != null) adapter.setSelectWay(way.getName());
                else adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * @param dialog 父容器
     * @param place  设置确定按钮显示
     */
    private void setupButtons(Dialog dialog, String place) {
        // With no place, both buttons keep their layout defaults and get no listeners.
        if (TextUtils.isEmpty(place)) {
            return;
        }
        View cancelBtn = dialog.findViewById(R.id.id_iv_cancel_select);

        //商店
        if (PLACE_STORE.equalsIgnoreCase(place)) {
            // The store flow reports on a row tap, so it needs neither the cancel nor the confirm
            // button.
            cancelBtn.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
        //VIP购买
        else if (PLACE_VIP.equalsIgnoreCase(place)) {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(cancelClickListener);
            //设置确定按钮的事件
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(confirmClickListener);
            confirmButton.setClickable(true);
            confirmButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cl3ebfa6));
        }
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PayWaySelectFrag.this.dismiss();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Only the name is reported here; the display name is an empty string, unlike the
                // store path in onItemClick.
                listener.onWaySelected(adapter.getSelectWayName(), "");
            }
            PayWaySelectFrag.this.dismiss();
        }
    };

    public void setOnWaySelectedListener(OnWaySelectedListener l) {
        listener = l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside payWayList are ignored.
        if (position >= 0 && position < payWayList.size()) {

            PayWay item = payWayList.get(position);
            adapter.setSelectWay(item.getName());

            //商店 支付方式选择页面
            if (PLACE_STORE.equalsIgnoreCase(place)) {
                if (listener != null) {
                    listener.onWaySelected(item.getName(), item.getDisplayName());
                }
                dismiss();
            }
            //VIP 购买页面
            else if (PLACE_VIP.equalsIgnoreCase(place)) {
                adapter.setSelectWay(item.getName());
                //将当前选择的支付方式保存到缓存中
                VpnUtils.putStringPref(getContext(), "buy_vip_select_way", item.getName());

                confirmButton.setClickable(true);
                confirmButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cl3ebfa6));
            }
        }
    }

    public interface OnWaySelectedListener {
        void onWaySelected(String name, String displayName);
    }
}
