/*
 * Builds a dialog pinned to the bottom of the screen where the user picks one SKU and a quantity.
 * newInstance packs the inputs into arguments, onCreate reads them back with defaults, and
 * onCreateDialog styles the window and calls bindDialogViews. bindDialogViews groups the
 * properties that SKUs use into PropertyItems, builds a price and stock map keyed by sorted
 * property ids, and hands both to SkuAdapter. SkuAdapter reports choices through
 * skuSelectListener, which writes the shared selected* fields. onClick and onDismiss read those
 * same fields when they call OnSkuSelectedListener.
 */
package in.eltedor.ui.sku;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.Property;
import in.eltedor.entity.Sku;
import in.eltedor.view.NumberButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品规格选择对话框：SKU用到的属性按属性名分组列出（SkuAdapter），底部选择数量。
 * 确认时回调 onConfirmWithSelection，对话框关闭时（包括确认后）回调 onDismissWithSelection，
 * 选择不完整时回调的 sku 为 null。
 */
public class SelectGoodsSkuFrag extends DialogFragment implements View.OnClickListener {
    private static final String TAG = SelectGoodsSkuFrag.class.getSimpleName();

    /**
     * Argument keys shared by newInstance and onCreate; a key that is missing makes onCreate fall
     * back to its default.
     */
    private static final String ARG_COUNT = "arg_count";
    private static final String ARG_SELECTED_SKU = "arg_selected_sku";
    private static final String ARG_PROPERTIES = "arg_properties";
    private static final String ARG_SKUS = "arg_skus";
    private static final String ARG_IMAGE_URL = "arg_image_url";

    /**
     * Filled in onCreate. initialSku may be null; when there are no property groups,
     * bindDialogViews then uses the first SKU instead.
     */
    private int initialCount;
    private Sku initialSku;
    private List<Property> properties;
    private List<Sku> skus;
    private String imageUrl;

    /* 当前选择，选择不完整时 selectedSku 为 null */
    private Sku selectedSku;
    /**
     * onSelectionIncomplete resets these to 0, null, "" and null. onDismiss passes them on as they
     * stand, so a dismissal without a complete choice reports skuId 0 and null lists.
     */
    private long selectedSkuId;
    private List<Long> selectedPropIds;
    private String selectedSkuName = "";
    private List<String> selectedPropNames;

    /**
     * Null until bindDialogViews assigns it; onSkuChosen skips the selected-text refresh while it
     * is null.
     */
    private SkuAdapter skuAdapter;
    private TextView priceText;
    private TextView selectedText;
    /**
     * Lives in the list footer rather than in the dialog layout, so it exists only after
     * onCreateDialog; onDismiss checks it for null for that reason.
     */
    private NumberButton countButton;

    /**
     * Kept only in this field, not in the arguments. Both callbacks read it at the moment they
     * fire.
     */
    private OnSkuSelectedListener listener;

    /**
     * The ArrayList copies give putSerializable a Serializable list whatever List type the caller
     * passed. Null lists become empty lists.
     */
    public static SelectGoodsSkuFrag newInstance(int count, Sku selectedSku, List<Property> properties,
                                                 List<Sku> skus, String imageUrl) {
        Bundle args = new Bundle();
        args.putInt(ARG_COUNT, count);
        args.putSerializable(ARG_SELECTED_SKU, selectedSku);
        args.putSerializable(ARG_PROPERTIES, properties != null ? new ArrayList<>(properties) : new ArrayList<Property>());
        args.putSerializable(ARG_SKUS, skus != null ? new ArrayList<>(skus) : new ArrayList<Sku>());
        args.putString(ARG_IMAGE_URL, imageUrl);
        SelectGoodsSkuFrag fragment = new SelectGoodsSkuFrag();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSkuSelectedListener(OnSkuSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Without arguments the count stays 0 and is then raised to 1; null lists become empty, so
     * later code iterates over them without null checks.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            initialCount = args.getInt(ARG_COUNT, 1);
            initialSku = (Sku) args.getSerializable(ARG_SELECTED_SKU);
            properties = (List<Property>) args.getSerializable(ARG_PROPERTIES);
            skus = (List<Sku>) args.getSerializable(ARG_SKUS);
            imageUrl = args.getString(ARG_IMAGE_URL);
        }
        if (properties == null) properties = new ArrayList<>();
        if (skus == null) skus = new ArrayList<>();
        // 数量至少为1
        if (initialCount < 1) initialCount = 1;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bottom gravity and MATCH_PARENT width place the dialog along the bottom edge at full
        // width; a touch outside closes it.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.frag_select_goods_sku);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        // Views are looked up on the dialog because its content comes from setContentView here
        // rather than from onCreateView.
        bindDialogViews(dialog);
        return dialog;
    }

    /**
     * Order matters here. priceText must be bound before showPriceRange, and countButton before
     * any onSkuChosen call sets its inventory. The listener is attached before setSelectedSku, so
     * any callback from restoring the selection already reaches skuSelectListener.
     */
    private void bindDialogViews(Dialog dialog) {
        priceText = (TextView) dialog.findViewById(R.id.id_tv_sku_price);
        selectedText = (TextView) dialog.findViewById(R.id.id_tv_sku_selected);
        ImageView goodsImage = (ImageView) dialog.findViewById(R.id.id_iv_sku_goods_pic);
        RecyclerView skuList = (RecyclerView) dialog.findViewById(R.id.id_recycler_sku);
        dialog.findViewById(R.id.id_iv_sku_close).setOnClickListener(this);
        dialog.findViewById(R.id.id_tv_sku_confirm).setOnClickListener(this);

        // Without a URL the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(getActivity()).load(imageUrl).into(goodsImage);
        }

        skuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 数量选择放在列表最后一项（footer），SkuAdapter 在创建 footer 时恢复预选的 sku
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_sku_count, skuList, false);
        countButton = (NumberButton) footerView.findViewById(R.id.id_sku_count_btn);
        countButton.setCurrentNumber(initialCount);

        // Shows the range over all SKUs first; onSkuChosen replaces it once a full SKU is chosen.
        showPriceRange();
        List<SkuAdapter.PropertyItem> items = buildPropertyItems();
        LogUtil.logError(TAG, "property items:" + items);
        skuAdapter = new SkuAdapter(getActivity(), items, skus, SkuCombinationUtil.expandSkuKeys(buildSkuInfoMap()));
        skuAdapter.setFooterView(footerView);
        skuAdapter.setListener(skuSelectListener);
        // With property groups the adapter restores initialSku. With no groups but some SKUs there
        // is nothing to pick, so one is chosen at once. With neither, nothing is selected, and
        // confirm shows the please-select toast.
        if (items.size() > 0) {
            skuAdapter.setSelectedSku(initialSku);
            showSelectedText();
        } else if (skus.size() > 0) {
            // 没有规格属性可选时，直接使用传入的 sku 或第一个 sku
            Sku sku = initialSku != null ? initialSku : skus.get(0);
            // initialSku comes from the arguments and may be a different object from the ones in
            // skus, for which buildPropertyItems already called this.
            sku.convertPropIdArr();
            // An empty name and an empty names list make showSelectedText show the selected label
            // with no names after it.
            onSkuChosen(sku.getId(), sku.getClientPropIdsZ(), sku, "", new ArrayList<String>());
        }
        skuList.setAdapter(skuAdapter);
    }

    /**
     * SKU 中出现的属性，按属性名分组，保持属性列表原有顺序
     */
    private List<SkuAdapter.PropertyItem> buildPropertyItems() {
        // Example: SKUs with ids [61,65] and [62,65], and properties 61 and 62 named Color and 65
        // and 70 named Size, give Color:[61,62] and Size:[65]. Property 70 drops out because no
        // SKU uses it.
        List<Long> skuPropIds = new ArrayList<>();
        for (Sku sku : skus) {
            sku.convertPropIdArr();
            if (sku.getClientPropIdsZ() != null) {
                skuPropIds.addAll(sku.getClientPropIdsZ());
            }
        }
        // LinkedHashMap keeps the groups in the order their first property appears in properties.
        Map<String, List<Property>> groups = new LinkedHashMap<>();
        for (Property property : properties) {
            if (property != null && skuPropIds.contains(property.getId())) {
                // Properties with a null name all fall into one group named "".
                String name = property.getPropertyName() != null ? property.getPropertyName() : "";
                if (!groups.containsKey(name)) {
                    groups.put(name, new ArrayList<Property>());
                }
                groups.get(name).add(property);
            }
        }
        List<SkuAdapter.PropertyItem> items = new ArrayList<>();
        for (Map.Entry<String, List<Property>> entry : groups.entrySet()) {
            SkuAdapter.PropertyItem item = new SkuAdapter.PropertyItem();
            item.setItemName(entry.getKey());
            item.setPropertyList(entry.getValue());
            items.add(item);
        }
        return items;
    }

    /**
     * key 为升序属性id以";"拼接（例如 "61;62;65"），value 为该 sku 的折扣价和库存
     */
    private Map<String, SkuPriceStock> buildSkuInfoMap() {
        // Sorting makes the key independent of the order of ids in a SKU: [65,61,62] becomes
        // "61;62;65". SKUs with no ids are skipped. When two SKUs share the same id set, the later
        // one overwrites the earlier.
        Map<String, SkuPriceStock> map = new HashMap<>();
        for (Sku sku : skus) {
            List<Long> ids = sku.getClientPropIdsZ();
            if (ids == null || ids.size() <= 0) {
                continue;
            }
            List<Long> sortedIds = new ArrayList<>(ids);
            Collections.sort(sortedIds);
            map.put(TextUtils.join(";", sortedIds), new SkuPriceStock(parsePrice(sku.getDiscountPrice()), sku.getInventory()));
        }
        return map;
    }

    /**
     * Null or non-numeric text yields 0. Double.parseDouble throws NullPointerException or
     * NumberFormatException for these, and both are caught.
     */
    private double parsePrice(String price) {
        try {
            return Double.parseDouble(price);
        } catch (Exception e) {
            return 0;
        }
    }

    // 未选定 sku 时显示所有 sku 的折扣价区间，例如 "9.9~19.9"
    private void showPriceRange() {
        if (skus.size() <= 0) {
            priceText.setText("");
            return;
        }
        // Prices "9.9", "19.9" and "9.9" give "9.9~19.9". If all prices are equal, a single value
        // shows. An unparsable price counts as 0 and so becomes the lower bound.
        double lower = parsePrice(skus.get(0).getDiscountPrice());
        double higher = lower;
        for (Sku sku : skus) {
            double price = parsePrice(sku.getDiscountPrice());
            lower = Math.min(lower, price);
            higher = Math.max(higher, price);
        }
        // String.valueOf on a double always prints a decimal part, so a price of 10 shows as
        // "10.0".
        String range = String.valueOf(lower);
        if (lower != higher) {
            range += "~" + higher;
        }
        priceText.setText(getString(R.string.common_currency).concat(" ").concat(range));
    }

    /**
     * For a complete choice it shows the selected label plus the non-empty names joined by single
     * spaces, so ["Red", "", "XL"] gives "Red XL". Otherwise it asks for the groups the adapter
     * reports as unselected.
     */
    private void showSelectedText() {
        if (selectedSku != null) {
            StringBuilder names = new StringBuilder();
            if (selectedPropNames != null) {
                for (String name : selectedPropNames) {
                    if (!TextUtils.isEmpty(name)) {
                        names.append(name).append(" ");
                    }
                }
            }
            selectedText.setText(getString(R.string.goods_selected).concat(names.toString().trim()));
        } else {
            selectedText.setText(getString(R.string.common_pls_select).concat(skuAdapter.getUnselectedName()));
        }
    }

    /**
     * Records a complete choice. Both the adapter callback and the no-property path in
     * bindDialogViews go through here. The price shows the SKU's discount price text as given,
     * while the range uses parsed numbers.
     */
    private void onSkuChosen(long skuId, List<Long> propIds, Sku sku, String propName, List<String> propNames) {
        selectedSku = sku;
        selectedSkuId = skuId;
        selectedPropIds = propIds;
        selectedSkuName = propName;
        selectedPropNames = propNames;
        priceText.setText(getString(R.string.common_currency).concat(" ").concat(String.valueOf(sku.getDiscountPrice())));
        // 有库存时数量不能超过库存；无库存时不限制（此时只能设置到货提醒）
        countButton.setInventory(sku.getInventory() > 0 ? sku.getInventory() : Integer.MAX_VALUE);
        if (skuAdapter != null) {
            showSelectedText();
        }
    }

    /**
     * The field initializer runs while the fragment is constructed, so the listener already exists
     * when bindDialogViews hands it to the adapter.
     */
    private SkuAdapter.OnSkuSelectListener skuSelectListener = new SkuAdapter.OnSkuSelectListener() {
        @Override
        public void onSelectionIncomplete() {
            // Clears every field that onSkuChosen sets and removes the quantity cap, so the dialog
            // falls back to the please-select state.
            selectedSku = null;
            selectedSkuId = 0;
            selectedPropIds = null;
            selectedSkuName = "";
            selectedPropNames = null;
            countButton.setInventory(Integer.MAX_VALUE);
            showSelectedText();
        }

        @Override
        public void onSkuSelected(long skuId, List<Long> chosenPropIds, Sku chosenSku, String skuPropName, List<String> skuPropNames) {
            LogUtil.logError(TAG, "selected sku:" + chosenSku);
            onSkuChosen(skuId, chosenPropIds, chosenSku, skuPropName, skuPropNames);
        }

        @Override
        public void onSelectionChanged(String skuNames, String price) {
            // 选定完整 sku 时价格由 onSkuSelected 显示
            if (selectedSku == null && !TextUtils.isEmpty(price)) {
                priceText.setText(price);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_sku_close:
                dismiss();
                break;
            case R.id.id_tv_sku_confirm:
                // The toast names the groups still unselected, and the dialog stays open.
                if (selectedSku == null) {
                    ToastUtil.show(getActivity(), getString(R.string.common_pls_select).concat(skuAdapter.getUnselectedName()));
                    return;
                }
                int count = countButton.getNumber();
                if (listener != null) {
                    // 最后一个参数表示所选 sku 是否可以购买（库存不少于所选数量）
                    listener.onConfirmWithSelection(count, selectedSkuId, selectedPropIds, selectedSku, selectedSkuName,
                            count > 0 && selectedSku.getInventory() >= count);
                }
                // The confirm callback has already fired, so listeners see the confirm before the
                // dismiss callback.
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null && countButton != null) {
            listener.onDismissWithSelection(countButton.getNumber(), selectedSkuId, selectedPropIds, selectedSku,
                    selectedSkuName, selectedPropNames);
        }
    }

    /**
     * specInfoText carries selectedSkuName, and propShowValues carries the per-group names used by
     * showSelectedText.
     */
    public interface OnSkuSelectedListener {

        void onDismissWithSelection(int selectCount, long skuId, List<Long> propIdList, Sku sku,
                                    String specInfoText, List<String> propShowValues);

        void onConfirmWithSelection(int selectCount, long skuId, List<Long> propIdList, Sku sku,
                                    String specInfoText, boolean startBuy);
    }
}
