/*
 * Displays product specification groups as RecyclerView rows of tappable option labels, optionally
 * followed by one footer row, and keeps one chosen option per group in selectedIds and
 * selectedNames. Each tap updates those arrays, then updatePropertyStates rechecks every bound
 * label against skuInfoMap, whose keys are option ids in ascending order joined by ';'. Options
 * that still lead to a known combination are enabled and their prices collected; the rest are
 * greyed out. dispatchSelection then reports to the listener either an incomplete choice or the
 * Sku from skus that matches the full choice. A Sku passed to setSelectedSku is reapplied when the
 * footer holder is created.
 */
package in.eltedor.ui.sku;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.Property;
import in.eltedor.entity.Sku;
import in.eltedor.view.PropertyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuAdapter extends RecyclerView.Adapter {

    private static final int TYPE_FILLER = 0x101;
    private static final int TYPE_ITEM = 0x102;
    /**
     * View type of the extra last row when a footer view is set; every other position uses
     * TYPE_ITEM.
     */
    private static final int TYPE_FOOTER = 0x103;
    private final int TYPE_HEADER = 0x100;
    private final int TYPE_DIVIDER = 0x101;
    /**
     * Prices gathered during the last state pass: one for each enabled option, plus the discount
     * price of a fully matched Sku. The list is cleared at the start of each updatePropertyStates
     * run.
     */
    private List<Double> prices = new ArrayList<>();
    /**
     * Availability lookup keyed by option ids in ascending order joined by ';', for example
     * "22;43", with that combination's price and stock as the value.
     */
    Map<String, SkuPriceStock> skuInfoMap = new HashMap<>();
    private Context context;
    private String tag = SkuAdapter.class.getSimpleName();
    /* PropertyAdapter 数据项 */
    private List<PropertyItem> propertyItems;
    /**
     * Searched by dispatchSelection for the entry whose getPropIds equals the chosen ids joined by
     * '|'.
     */
    private List<Sku> skus; // 所有规格信息
    /* 规格标签View */
    private PropertyTextView[][] propertyViews;
    /* 所有规格项ID */
    private Long[] selectedIds;
    /* 所有规格项名称 */
    private String[] selectedNames;
    /* 规格选择完整时回调接口 */
    private OnSkuSelectListener listener;

    private SimpleArrayMap<Integer, String> idNameMap; // 规格ID 列表 id名称map集合
    private List<Sku> skuEntries;
    private View footerView;
    /**
     * Held until the footer holder is created, when restoreSelection marks its option ids as
     * chosen.
     */
    private Sku selectedSku;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns SkuViewHolder instances.
        SkuViewHolder viewHolder = (SkuViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    // ==================================================================================

    public SkuAdapter(Context context, List<PropertyItem> items, List<Sku> skus, Map<String, SkuPriceStock> skuInfoMap) {
        this.context = context;
        this.propertyItems = items;
        // Each group starts with an empty label row until bindItem fills it, so state passes skip
        // rows that are not bound yet. items must be non-null because its size sets the length of
        // all three arrays.
        this.propertyViews = new PropertyTextView[propertyItems.size()][0];
        this.selectedIds = new Long[propertyItems.size()];
        this.selectedNames = new String[propertyItems.size()];
        this.skus = skus;
        // Entries are copied into the adapter's own map, so later additions or removals in the
        // caller's map are not seen here.
        this.skuInfoMap.clear();
        this.skuInfoMap.putAll(skuInfoMap);
    }

    public SkuViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        SkuViewHolder holder;
        // The footer is used only when one was set. Creating its holder first reapplies any Sku
        // given to setSelectedSku to the labels bound so far.
        if (footerView != null && viewType == TYPE_FOOTER) {
            restoreSelection();
            holder = new SkuViewHolder(footerView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku, parent, false);
            holder = new SkuViewHolder(view);
        }
        return holder;
    }

    public void bindItem(SkuViewHolder holder, final int position) {
        // Footer rows carry no groups and are left as they are.
        if (getItemViewType(position) == TYPE_ITEM) {
            PropertyItem item = propertyItems.get(position);
            holder.itemNameView.setText(item.getItemName());
            List<Property> skuList = item.getPropertyList();
            int labelCount = skuList.size();
            // Labels are rebuilt from scratch on each bind, so a recycled row never keeps another
            // group's options.
            holder.skuGroup.removeAllViews();
            PropertyTextView[] skuViews = new PropertyTextView[labelCount];
            for (int j = 0; j < labelCount; j++) {
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mLayoutParams.setMargins(DeviceInfo.dpToPx(context, (float) 7), DeviceInfo.dpToPx(context, (float) 6),
                        DeviceInfo.dpToPx(context, (float) 7), 0);
                PropertyTextView skuTextView = new PropertyTextView(context);
                skuTextView.setGravity(Gravity.CENTER);
                skuTextView.setPadding(DeviceInfo.dpToPx(context, (float) 20), DeviceInfo.dpToPx(context, (float) 4),
                        DeviceInfo.dpToPx(context, (float) 20), DeviceInfo.dpToPx(context, (float) 4));
                skuTextView.setBackgroundResource(R.drawable.selector_redio_button_category_bg);
                skuTextView.setLayoutParams(mLayoutParams);
                skuTextView.setTextSize(13);
                skuTextView.setBackgroundResource(R.drawable.shape_common_c_gray);
                skuTextView.setText(skuList.get(j).getShowValue());
                skuTextView.setSkuId(skuList.get(j).getId());
                skuTextView.setGroupId(position);
                // A label whose id is this group's stored choice is drawn as selected again, which
                // keeps choices across rebinding.
                if (selectedIds[position] != null && selectedIds[position].equals(skuTextView.getSkuId())) {
                    skuTextView.setSelectStatus(1);
                    skuTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    skuTextView.setBackgroundResource(R.drawable.shape_single_selected);
                }

                PropertyClickListener listener = new PropertyClickListener(position, j);
                skuTextView.setOnClickListener(listener);

                skuViews[j] = skuTextView;
                holder.skuGroup.addView(skuViews[j]);
            }
            // The row is registered before updatePropertyStates so the new labels are enabled or
            // greyed out against the choices made in other groups.
            propertyViews[position] = skuViews;
            updatePropertyStates();
            afterBind();
        }
    }

    @Override
    public int getItemCount() {
        // One row per group, plus one for the footer when it is set; a null group list gives no
        // group rows.
        int size = propertyItems != null ? propertyItems.size() : 0;
        return footerView != null ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position.
        return footerView != null && position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * Rechecks every bound label. For each group it takes the positive choices of all other
     * groups, adds the label's own id, sorts them and builds a key. If skuInfoMap has that key,
     * the label is enabled (status 0) and its price collected; otherwise it is disabled (status 2)
     * and made unclickable. Example: other groups chose 61 and 65, so label 62 gives the key
     * "61;62;65".
     */
    private void updatePropertyStates() {
        List<Long> selectsIdsZ = new ArrayList<>();
        List<Long> selectsIdsZ2 = new ArrayList<>();
        prices.clear();
        for (int groupNum = 0; groupNum < propertyViews.length; groupNum++) {
            // 排除自己
            selectsIdsZ.clear();
            // Groups with no choice, or with the cleared value 0, add nothing to the key.
            for (int i = 0; i < propertyViews.length; i++) {
                if (i != groupNum) {
                    if (selectedIds[i] != null && selectedIds[i] > 0) {
                        selectsIdsZ.add(selectedIds[i]);
                    }
                }
            }
            for (int childNum = 0; childNum < propertyViews[groupNum].length; childNum++) {
                PropertyTextView skuTextView = propertyViews[groupNum][childNum];
                selectsIdsZ2.clear();
                //组合排除自己
                selectsIdsZ2.addAll(selectsIdsZ);
                selectsIdsZ2.add(skuTextView.getSkuId());
                // Sorting makes the key independent of group order, so skuInfoMap must hold ids in
                // ascending numeric order for a lookup to hit.
                Collections.sort(selectsIdsZ2);
                if (skuTextView.getSelectStatus() != 1) {
                    // 当前未选中状态 则判断同组其它已选定的sku 加入当前sku 组合是否存在
                    String key = buildSkuKey(selectsIdsZ2);
                    if (skuInfoMap.containsKey(key)) {
                        prices.add(skuInfoMap.get(key).getPrice());
                        skuTextView.setClickable(true);
                        skuTextView.setSelectStatus(0);
                        skuTextView.setBackgroundResource(R.drawable.shape_common_gray_a);
                        skuTextView.setTextColor(ContextCompat.getColor(context,R.color.cl666666));
                    } else {
                        skuTextView.setClickable(false);
                        skuTextView.setSelectStatus(2);
                        skuTextView.setBackgroundResource(R.drawable.shape_common_gray_a);
                        skuTextView.setTextColor(ContextCompat.getColor(context,R.color.cle3e3e3));
                    }

                } else {
                    // 其它手动选定
                    if (skuTextView.getSelectStatus() == 1
                            && skuTextView.getSkuId() != selectedIds[skuTextView.getGroupId()]) {
                        // Reached for a label still marked selected whose id differs from its
                        // group's stored choice, as after another option in that group was tapped.
                        // It is re-evaluated like an unselected label, which removes the old
                        // choice's selected look.
                        String key = buildSkuKey(selectsIdsZ2);
                        if (skuInfoMap.containsKey(key)) {
                            prices.add(skuInfoMap.get(key).getPrice());
                            skuTextView.setClickable(true);
                            skuTextView.setSelectStatus(0);
                            skuTextView.setBackgroundResource(R.drawable.shape_common_gray_a);
                            skuTextView.setTextColor(ContextCompat.getColor(context,R.color.cl666666));
                        } else {
                            skuTextView.setClickable(false);
                            skuTextView.setSelectStatus(2);
                            skuTextView.setBackgroundResource(R.drawable.shape_common_gray_a);
                            skuTextView.setTextColor(ContextCompat.getColor(context,R.color.cle3e3e3));
                        }
                    }
                }
            }
        }
        // Runs after every label state is set, so the callbacks see the final state.
        dispatchSelection();
    }

    /**
     * 根据选中的属性组合ID（选中属性项ID非零), 构造规格key, 进行规格名称查询
     * @param selectsIds ID列表
     * @return 规格key
     */
    private String buildSkuKey(List<Long> selectsIds) {
        // Example: [22, 43, 29] gives "22;43;29"; a null or empty list gives an empty key.
        String skuKey = "";
        if (selectsIds != null && selectsIds.size() > 0) {
            for (Long id : selectsIds) {
                skuKey += id + ";";
            }
            if (skuKey.length() > 0) {
                // Drops the separator left after the last id.
                skuKey = skuKey.substring(0, skuKey.length() - 1);
            }
        }
        return skuKey;
    }

    // ==================================================================================

    /**
     * 自定义属性选择布局 通过OnClick 选择属性时更新状态，如果SKU选择完整，回调接口
     */
    class PropertyClickListener implements View.OnClickListener {

        private String tag = PropertyClickListener.class.getSimpleName();

        @Override
        public void onClick(View view) {
            // The tapped view is the label this listener was attached to in bindItem, and its own
            // group id decides which slot changes.
            PropertyTextView label = (PropertyTextView) view;
            // Tapping the chosen option clears its group: the id becomes 0L and the name empty,
            // which count as no choice elsewhere because only positive ids are used. The selected
            // look set here is replaced by updatePropertyStates, which redraws labels in status 0.
            if (label.getSelectStatus() == 1) {
                label.setTextColor(ContextCompat.getColor(context, R.color.white));
                label.setBackgroundResource(R.drawable.shape_single_selected);
                label.setSelectStatus(0);
                selectedIds[label.getGroupId()] = 0L;
                selectedNames[label.getGroupId()] = "";
            } else {
                label.setTextColor(ContextCompat.getColor(context, R.color.white));
                label.setBackgroundResource(R.drawable.shape_single_selected);
                label.setSelectStatus(1);
                selectedIds[label.getGroupId()] = label.getSkuId();
                selectedNames[label.getGroupId()] = label.getText().toString();
            }
            // Recomputes label states and prices and reports completeness before the summary below
            // is built from them.
            updatePropertyStates();
            StringBuilder skuName = new StringBuilder();
            // Chosen names in group order, each followed by a space, e.g. "Blue 32GB ".
            for (String s : selectedNames) {
                if (s != null && s.length() > 0) {
                    skuName.append(s + " ");
                }
            }
            if(listener!=null){
                // The price text spans the lowest to highest collected price: [12.0, 9.5] sorts to
                // "9.5~12.0" after the currency string. A single price shows alone, and none gives
                // an empty string.
                Collections.sort(prices);
                String price = "";
                if(prices.size()>1){
                    price = context.getString(R.string.common_currency) +" " + prices.get(0) +"~"
                            + prices.get(prices.size()-1);
                }else if(prices.size()==1){
                    price =  context.getString(R.string.common_currency) +" " + prices.get(0);
                }
                listener.onSelectionChanged(skuName.toString(),price);
            }
        }

        private int groupIndex, optionIndex;

        PropertyClickListener(int groupIndex, int optionIndex) {
            this.groupIndex = groupIndex;
            this.optionIndex = optionIndex;
        }

    }

    // ==================================================================================

    class SkuViewHolder extends RecyclerView.ViewHolder {

        private SKUViewGroup skuGroup;
        private TextView itemNameView;
        public SkuViewHolder(View itemView) {
            super(itemView);
            // For the footer view these lookups may find nothing and leave the fields null;
            // bindItem only reads them for item rows.
            skuGroup = (SKUViewGroup) itemView.findViewById(R.id.vg_skuItem);
            itemNameView = (TextView) itemView.findViewById(R.id.tv_ItemName);
        }
    }

    /**
     * If every group holds a positive id, looks up the Sku for that choice; otherwise calls
     * onSelectionIncomplete.
     */
    private void dispatchSelection() {
        int i = 0;
        // Stops at the first group without a positive choice, so i equals the group count only
        // when every group is chosen.
        for (; i < selectedIds.length; i++) {
            if (!(selectedIds[i] != null && selectedIds[i] > 0)) {
                break;
            }
        }
        if (i == selectedIds.length) {
            if (listener != null) {
                // 选中的所有属性ID (例如: 蓝色-61,32GB-62,国行-65 -> [61 62 65])
                List<Long> selectsIdsZ = new ArrayList<>();
                for (Long id : selectedIds) {
                    selectsIdsZ.add(id);
                }
                Collections.sort(selectsIdsZ);
                // 属性ID列表数量与总规格项数量不相等
                if (selectsIdsZ.size() != selectedIds.length) {
                    return;
                }

                // 选中属性ID拼接的key（以"|"分隔）与属性名称（以";"分隔）
                String key = "";
                String name = "";
                List<String> ns = new ArrayList<>();
                // Example: chosen ids 65, 61 and 62 sort to the key "61|62|65", the form compared
                // with getPropIds.
                for (int idx = 0; idx < selectsIdsZ.size(); idx++) {
                    key += selectsIdsZ.get(idx) + "|";
                    name += selectedNames[idx] + ";";
                    ns.add(selectedNames[idx]);
                }
                key = key.substring(0, key.length() - 1);
                name = name.substring(0, name.length() - 1);

                // 查询sku
                for (Sku info : skus) {
                    // The comparison ignores case, and only the first matching Sku is reported.
                    if (key.equalsIgnoreCase(info.getPropIds())) {
                        // A discount price that cannot be parsed is skipped, but the Sku is still
                        // reported.
                        try {
                            // 获取商品详情SKU的价格
                            prices.add(Double.parseDouble(info.getDiscountPrice()));
                        } catch (Exception e) {
                        }
                        listener.onSkuSelected(info.getId(), selectsIdsZ, info, name, ns);

                        break;
                    }
                }
            }
        } else {
            // 规格项目尚未选择完整
            listener.onSelectionIncomplete();
        }
    }

    private void afterBind() {
    }

    interface OnSkuSelectListener {

        void onSelectionIncomplete();

        /**
         * chosenPropIds is sorted ascending; skuPropName joins the names with ';' and skuPropNames
         * lists them one by one.
         */
        void onSkuSelected(long skuId, List<Long> chosenPropIds, Sku chosenSku, String skuPropName, List<String> skuPropNames);

        /**
         * Called after each tap, following whichever of the other two callbacks fired, with
         * space-joined names and a single price or a price range.
         */
        void onSelectionChanged(String skuNames,String price);
    }

    public void setListener(OnSkuSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Setting a footer adds one final row to getItemCount; no change notification is sent here.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    /**
     * Returns the name of the first group without a positive choice, skipping groups whose name is
     * empty. Returns "" when no such group is found.
     */
    public String getUnselectedName() {
        if (selectedIds != null) {
            for (int i = 0; i < selectedIds.length; i++) {
                if (selectedIds[i] == null || selectedIds[i] <= 0) {
                    if (propertyItems != null && propertyItems.size() > i) {
                        PropertyItem item = propertyItems.get(i);
                        if (item != null && !TextUtils.isEmpty(item.getItemName())) {
                            return item.getItemName();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Only stored here; it takes effect through restoreSelection when the footer holder is
     * created.
     */
    public void setSelectedSku(Sku selectedSku) {
        LogUtil.logError(tag,"selected sku:"+selectedSku);
        this.selectedSku = selectedSku;
    }

    /**
     * Marks as chosen every bound label whose id is in the Sku's client prop id list, but only
     * when that list holds one id per group. Label states are recomputed even when the count does
     * not match.
     */
    private void restoreSelection(){
        if(selectedSku!=null){
            selectedSku.convertPropIdArr();
            List<Long> skuPropIds = selectedSku.getClientPropIdsZ();
            if(skuPropIds!=null  && skuPropIds.size() ==  propertyViews.length){
                for (int groupNum = 0; groupNum < propertyViews.length; groupNum++) {
                    for (int childNum = 0; childNum < propertyViews[groupNum].length; childNum++) {
                        PropertyTextView tv = propertyViews[groupNum][childNum];
                        if(skuPropIds.contains(tv.getSkuId())){
                            tv.setSelectStatus(1);
                            tv.setTextColor(ContextCompat.getColor(context,R.color.white));
                            tv.setBackgroundResource(R.drawable.shape_single_selected);
                            tv.setSelectStatus(1);
                            selectedIds[tv.getGroupId()] = tv.getSkuId();
                            selectedNames[tv.getGroupId()] = tv.getText().toString();
                        }
                    }
                }
            }
            updatePropertyStates();
        }
    }

    // 规格项
    public static class PropertyItem {

        /**
         * Group title shown in the row and returned by getUnselectedName.
         */
        String itemName;
        /**
         * Options of the group, one label each; their ids are the parts that make up skuInfoMap
         * keys.
         */
        List<Property> propertyList;

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public List<Property> getPropertyList() {
            return propertyList;
        }

        public void setPropertyList(List<Property> propertyList) {
            this.propertyList = propertyList;
        }

        @Override
        public String toString() {
            return "PropertyItem{" +
                    "itemName='" + itemName + '\'' +
                    ", propertyList=" + propertyList +
                    '}';
        }
    }

}
