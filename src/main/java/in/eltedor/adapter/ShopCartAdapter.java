/*
 * Renders a shopping cart as an expandable list in which each group is one Cart and each child is
 * one of that cart's CartGoods. Group headers and child rows both branch on the cart's status
 * code. Status 1 shows live goods with price, quantity stepper and checkbox, and status 2 or 3
 * shows greyed rows with a note. The shared editMode flag switches child rows between checkout
 * selection and delete selection. Checkout selection is only reported to OnCartActionListener.
 * Delete selection is kept by the adapter in selectedGoods and in each item's client delete flag,
 * which is the only entity state the adapter changes.
 */
package in.eltedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.eltedor.R;
import in.eltedor.common.util.CategoryUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.Cart;
import in.eltedor.entity.CartGoods;
import in.eltedor.entity.Property;
import in.eltedor.ui.shop.GoodsDetailAty;
import in.eltedor.ui.shop.TagGoodsAty;
import in.eltedor.ui.shop.cart.SelectGiftAty;
import in.eltedor.view.NumberButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's cart list by reference, so changes to it show after notifyDataSetChanged.
 * Only getGroupCount accepts a null list; every other method dereferences carts directly.
 */
public class ShopCartAdapter extends BaseExpandableListAdapter {
    private static final String TAG = ShopCartAdapter.class.getSimpleName();
    private List<Cart> carts;
    private Context context;
    /**
     * False shows the checkout view of each row, and true shows the delete-selection view. It
     * changes only through setEditMode.
     */
    private boolean editMode;
    /**
     * Goods marked for deletion in edit mode. This same list instance is passed to
     * onDeleteSelectionChange and returned by getSelectedGoods, so holders of it see every later
     * change.
     */
    private List<CartGoods> selectedGoods = new ArrayList<>();
    /**
     * Both listeners are optional, and every call site checks them for null before use.
     */
    private OnCartActionListener cartActionListener;
    private OnGoodsEditListener giftEditListener;

    public ShopCartAdapter(Context context, List<Cart> carts) {
        this.carts = carts;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // A null cart list yields zero groups rather than an exception.
        return carts != null ? carts.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A cart whose goods list is null reports zero children. The cart at groupPosition itself
        // must exist.
        List<CartGoods> goods = carts.get(groupPosition).getGoods();
        return goods != null ? goods.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return carts.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No null check is needed on getGoods here: the list only asks for children below
        // getChildrenCount, which is 0 when the goods list is null.
        return carts.get(groupPosition).getGoods().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they shift whenever carts or goods are added, removed or
        // reordered; hasStableIds therefore returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shopcart_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final Cart cart = (Cart) getGroup(groupPosition);
        holder.promotionText.setText(cart.getPromotionDesc());
        Glide.with(context).load(cart.getPromotionImageUrl()).into(holder.promotionImage);
        // The first group hides its top divider.
        if (groupPosition == 0) {
            holder.groupDivider.setVisibility(View.GONE);
        }

        switch (cart.getCartGoodsStatus()) {
            // 1: valid goods
            case 1: {
                holder.validHeader.setVisibility(View.VISIBLE);
                holder.invalidHeader.setVisibility(View.GONE);
                // In a triggered promotion the tag header opens the promotion's goods list. The
                // valid header's listener is cleared because the untriggered branch may have set
                // one on this recycled view.
                if (cart.isTriggered()){
                    holder.validHeader.setOnClickListener(null);
                    holder.tagHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TagGoodsAty.start(context, cart.getPromotionId(), "");
                        }
                    });
                    // The label is cleared first, so a triggered cart without gifts shows an empty
                    // button instead of a label left from another group.
                    holder.promotionOperateBtn.setText("");
                    if (!editMode){
                        //找出枷锁商品中的加价购商品
                        List<CartGoods> gifts = new ArrayList<>();
                        List<CartGoods> goodss = cart.getGoods();
                        if (goodss!=null && goodss.size()>0){
                            for (CartGoods g : goodss){
                                // Only gift rows in a triggered promotion offer the change-gifts
                                // action. Without any gift the button keeps its cleared text and
                                // has no listener.
                                if (g.getPresent()){
                                    gifts.add(g);
                                }
                            }
                        }
                        // Example: a triggered cart with goods [normal, gift] collects one gift,
                        // so the button reads change-gifts and opens SelectGiftAty for this cart.
                        // The cast requires the adapter to be built with an Activity context.
                        if (gifts.size() > 0){
                            holder.promotionOperateBtn.setVisibility(View.VISIBLE);
                            holder.promotionOperateBtn.setText(R.string.cart_change_gifts);
                            holder.promotionOperateBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SelectGiftAty.start((Activity) context, cart, 257);
                                }
                            });
                        } else {
                            holder.promotionOperateBtn.setVisibility(View.VISIBLE);
                            holder.promotionOperateBtn.setOnClickListener(null);
                        }
                    }
                    else{
                        holder.promotionOperateBtn.setVisibility(View.GONE);
                    }
                } else {
                    // An untriggered cart with a positive promotion id gets a make-more-orders
                    // button. That button and the whole valid header share one listener that opens
                    // the promotion's goods list. In edit mode the button is hidden instead.
                    if (cart.getPromotionId() > 0 ){
                        if (!editMode){
                            holder.promotionOperateBtn.setVisibility(View.VISIBLE);
                            holder.promotionOperateBtn.setText(R.string.cart_make_more_orders);
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 进入商品列表页
                                    TagGoodsAty.start(context, cart.getPromotionId(), "");
                                }
                            };
                            holder.promotionOperateBtn.setOnClickListener(listener);
                            holder.validHeader.setOnClickListener(listener);
                        }
                        else{
                            holder.promotionOperateBtn.setVisibility(View.GONE);
                        }
                    } else {
                        // An id of 0 or below means no promotion, so the valid header is hidden
                        // entirely.
                        holder.validHeader.setVisibility(View.GONE);
                    }
                }
                break;
            }
            // 2: taken down, 3: sold out
            case 2:
            case 3: {
                // Both invalid statuses share one header, whose clear action reports the whole
                // goods list of this group.
                holder.invalidHeader.setVisibility(View.VISIBLE);
                holder.validHeader.setVisibility(View.GONE);
                holder.clearInvalid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status is read again at click time from the captured cart. A null or
                        // empty goods list sends nothing to the listener.
                        if (cart.getCartGoodsStatus() == 2
                                || cart.getCartGoodsStatus() == 3) {
                            List<CartGoods> goods = cart.getGoods();
                            if (goods != null && goods.size() > 0) {
                                if (cartActionListener != null) {
                                    cartActionListener.onClearInvalidGoods(goods);
                                }
                            }
                        }
                    }
                });
                break;
            }
            // Any other status leaves the header views as they are.
            default: {
                break;
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Child rows are recycled the same way as group rows, so each path must restore what
        // another path may have hidden.
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shopcart_product, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        final CartGoods cartGoods = (CartGoods) getChild(groupPosition, childPosition);
        // A null item returns the row without binding it.
        if (cartGoods == null) {
            return convertView;
        }

        final Cart cart = (Cart) getGroup(groupPosition);

        if (cart!=null){
            // Invalid goods get a non-checkable checkbox with no listener. The price and stepper
            // are made INVISIBLE, so their layout space is kept, and the no-stock note appears.
            // Returning here keeps edit mode and delete selection from ever applying to invalid
            // goods.
            if (cart.getCartGoodsStatus() == 2
                    || cart.getCartGoodsStatus() == 3) {

                holder.cartItemLine.setVisibility(View.VISIBLE);
                holder.selectedLayout.setVisibility(View.VISIBLE);
                holder.giftLayout.setVisibility(View.GONE);

                holder.checkBox.setBackground(ContextCompat.getDrawable(context, R.drawable.check_box_not_checkable));
                holder.checkBox.setOnClickListener(null);
                holder.editStateSku.setVisibility(View.GONE);
                holder.editSkuButton.setVisibility(View.GONE);
                holder.goodsName.setVisibility(View.VISIBLE);
                holder.goodsName.setText(cartGoods.getName());
                holder.selectedSku.setVisibility(View.GONE);
                Glide.with(context).load(cartGoods.getImageUrl()).into(holder.goodsImage);

                holder.editSkuButton.setVisibility(View.INVISIBLE);
                holder.numberButton.setVisibility(View.INVISIBLE);
                holder.noStockLayout.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.INVISIBLE);

                holder.selectedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taken-down goods only show a toast, while sold-out goods still open
                        // their detail page.
                        if (cart.getCartGoodsStatus() == 2) {
                            ToastUtil.show(context, context.getString(R.string.cart_valid_click_note));
                        } else if (cart.getCartGoodsStatus() == 3) {
                            GoodsDetailAty.startByGoodsId(context, cartGoods.getGoodsId());
                        }
                    }
                });

                if (cart.getCartGoodsStatus() == 2) {
                    holder.invalidNote.setText(context.getString(R.string.cart_goods_down));
                } else if (cart.getCartGoodsStatus() == 3) {
                    holder.invalidNote.setText(context.getString(R.string.cart_goods_sell_out));
                }

                return convertView;
            }
            else{
                // Restores the views that the invalid branch hides, since this row may have been
                // recycled from an invalid group.
                holder.noStockLayout.setVisibility(View.GONE);
                holder.numberButton.setVisibility(View.VISIBLE);
                holder.selectedSku.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.VISIBLE);
            }
        }


        if (!cartGoods.isPresent()) {
            // 正常商品

            holder.cartItemLine.setVisibility(View.VISIBLE);

            holder.selectedLayout.setVisibility(View.VISIBLE);
            holder.giftLayout.setVisibility(View.GONE);

            // Loaded for both modes; the non-edit branch below loads the same image again.
            Glide.with(context).load(cartGoods.getImageUrl()).into(holder.goodsImage);

            // Checkout mode shows name, SKU values and price, and the checkbox image follows
            // isSelected.
            if (!editMode) {
                holder.editStateSku.setVisibility(View.GONE);
                holder.editSkuButton.setVisibility(View.GONE);
                holder.goodsName.setVisibility(View.VISIBLE);
                holder.selectedSku.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.VISIBLE);

                // 正常展示
                holder.goodsName.setText(cartGoods.getName());
                Glide.with(context).load(cartGoods.getImageUrl()).into(holder.goodsImage);
                holder.selectedSku.setText(CategoryUtils.joinSelectValues(cartGoods.getProperties()));
                if (cartGoods.isSelected()) {
                    holder.checkBox.setBackground(ContextCompat.getDrawable(context, R.drawable.check_box_checked));
                } else {
                    holder.checkBox.setBackground(ContextCompat.getDrawable(context, R.drawable.check_box_normal));
                }
                // The click does not change isSelected itself. It sends the inverted value to
                // onGoodsCheckChange, so the checkbox image changes only once the item is updated
                // and the row is bound again.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.logError(TAG,
                                "ischecked:" + cartGoods.isSelected() + ",goods:" + String.valueOf(cartGoods));
                        if (cartActionListener != null) {
                            cartActionListener.onGoodsCheckChange(cartGoods, !cartGoods.isSelected());
                        }
                    }
                });
            } else {
                // Edit mode swaps the name and SKU line for a label-prefixed SKU line and an edit
                // button that passes this item to onGoodsEdit.
                holder.editStateSku.setVisibility(View.VISIBLE);
                holder.editSkuButton.setVisibility(View.VISIBLE);
                holder.goodsName.setVisibility(View.GONE);
                holder.selectedSku.setVisibility(View.GONE);

                holder.editStateSku.setText(String
                        .valueOf(context.getString(R.string.cart_selected) + ":" + CategoryUtils.joinSelectValues(cartGoods.getProperties())));
                holder.editSkuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (giftEditListener != null) {
                            giftEditListener.onGoodsEdit(cartGoods);
                        }
                    }
                });

                // Delete selection uses a separate flag from checkout selection, so toggling rows
                // in edit mode leaves the checkout choices untouched.
                if (cartGoods.isClientDelSelected()) {
                    holder.checkBox.setBackground(ContextCompat.getDrawable(context, R.drawable.check_box_checked));
                } else {
                    holder.checkBox.setBackground(ContextCompat.getDrawable(context, R.drawable.check_box_normal));
                }
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.logError(TAG,
                                "ischecked:" + cartGoods.isSelected() + ",goods:" + String.valueOf(cartGoods));
                        // Example: tapping an unmarked item sets its flag to true and adds it to
                        // selectedGoods. Tapping again sets the flag to false and removes it. The
                        // contains checks keep the list free of duplicates, and each tap passes
                        // the current list to the listener.
                        cartGoods.setClientDelSelected(!cartGoods.isClientDelSelected());
                        notifyDataSetChanged();
                        if (cartGoods.isClientDelSelected()) {
                            if (!selectedGoods.contains(cartGoods)) {
                                selectedGoods.add(cartGoods);
                            }
                        } else {
                            if (selectedGoods.contains(cartGoods)) {
                                selectedGoods.remove(cartGoods);
                            }
                        }
                        if (cartActionListener != null) {
                            cartActionListener.onDeleteSelectionChange(selectedGoods);
                        }
                    }
                });
            }

            // Shown as the currency label, a space, then the raw price value.
            holder.price.setText(String.valueOf(
                    context.getResources().getString(R.string.currency_unit) + " " + cartGoods.getPrice()));
            // The stepper starts at the stored count. Changes are only forwarded to
            // onQuantityChange; the adapter does not write the count back.
            holder.numberButton.setCurrentNumber(cartGoods.getCount());
            holder.numberButton.setNumChangeListener(new NumberButton.OnNumChangeListener() {
                @Override
                public void onNumChange(int number) {
                    if (cartActionListener != null) {
                        cartActionListener.onQuantityChange(cartGoods, number);
                    }
                }
            });

            // The row opens the goods detail only for a positive goods id.
            holder.selectedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cartGoods.getGoodsId() > 0) {
                        GoodsDetailAty.startByGoodsId(context, cartGoods.getGoodsId());
                    }
                }
            });
        } else {
            // 当前商品是否选中
            if (cartGoods.isSelected()) {
                holder.cartItemLine.setVisibility(View.VISIBLE);
                holder.giftLayout.setVisibility(View.VISIBLE);
                holder.selectedLayout.setVisibility(View.GONE);
                Glide.with(context).load(cartGoods.getImageUrl()).into(holder.giftImage);
                holder.giftName.setText(cartGoods.getName());
                // Example: a count of 3 shows "x3", and a count of 0 or below shows nothing.
                if (cartGoods.getCount() > 0) {
                    holder.giftNum.setText("x".concat(String.valueOf(cartGoods.getCount())));
                } else {
                    holder.giftNum.setText("");
                }
                // Gift rows use the single-value join, unlike normal rows, which use
                // joinSelectValues.
                holder.giftSelectedSku.setText(CategoryUtils.joinSingleSelectValues(cartGoods.getProperties()));

                holder.giftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cartGoods.getGoodsId() > 0) {
                            GoodsDetailAty.startByGoodsId(context, cartGoods.getGoodsId());
                        }
                    }
                });
            } else {
                // 不选中的话，隐藏加价购商品视图
                holder.cartItemLine.setVisibility(View.GONE);
                holder.giftLayout.setVisibility(View.GONE);
                // All three views are hidden, so an unselected gift leaves an empty row in the
                // list.
                holder.selectedLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Appends each property value followed by a space. For example, values A and B give "A B "
     * with a trailing space. A null or empty list gives an empty string.
     */
    private String formatProperties(List<Property> properties) {
        String value = "";
        if (properties != null && properties.size() > 0) {
            for (Property property : properties) {
                value = value + property.getValue() + " ";
            }
        }
        return value;
    }

    /**
     * Resets delete selection: the shared list is emptied and the client delete flag is cleared on
     * every non-gift item in every cart, whatever the cart's status. It neither redraws the list
     * nor calls the listener.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedGoods.clear();
        for (Cart cart : carts) {
            if (cart.getGoods() != null && cart.getGoods().size() > 0) {
                for (CartGoods cartGoods : cart.getGoods()) {
                    if (!cartGoods.isPresent()) {
                        cartGoods.setClientDelSelected(false);
                    }
                }

            }
        }

    }

    /**
     * Does nothing outside edit mode. Otherwise it rebuilds selectedGoods from scratch, using only
     * non-gift goods in status-1 carts. Example: valid carts with 2 and 1 normal goods plus one
     * gift give a list of 3 when checked, and an empty list with all flags cleared when unchecked.
     */
    public void selectAllForDelete(boolean isChecked) {
        if (editMode) {
            selectedGoods.clear();

            for (Cart cart : carts) {
                if (cart.getCartGoodsStatus() == 1) {
                    // 正常商品
                    if (cart.getGoods() != null && cart.getGoods().size() > 0) {
                        for (CartGoods cartGoods : cart.getGoods()) {
                            if (!cartGoods.isPresent()) {
                                cartGoods.setClientDelSelected(isChecked);
                                if (isChecked) {
                                    selectedGoods.add(cartGoods);
                                }
                            }

                        }
                    }
                }
            }
            // The redraw comes before the callback, so rows already show the new flags when the
            // listener receives the list.
            notifyDataSetChanged();
            if (cartActionListener != null) {
                cartActionListener.onDeleteSelectionChange(selectedGoods);
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as list items; each row handles clicks through its own
        // listeners.
        return false;
    }

    public void setCartActionListener(OnCartActionListener onCartActionListener) {
        this.cartActionListener = onCartActionListener;
    }

    public void setGiftEditListener(OnGoodsEditListener giftEditListener) {
        this.giftEditListener = giftEditListener;
    }

    public interface OnItemCheckListener {

        /**
         * 子项选中变化事件
         *
         * @param groupPosition
         * @param childPosition
         * @param ischeck
         */
        void onItemCheckChanged(int groupPosition, int childPosition, boolean ischeck);

        /**
         * 父项选中变化事件
         *
         * @param groupPosition
         * @param ischeck
         */
        void onCheckChanged(int groupPosition, boolean ischeck);
    }

    public interface OnChildOperateListener {
        void onChildClick(int groupPosition, int childPosition);

        void onChildCheck(int groupPosition, int childPosition, View childView, boolean ischeck);

        void onChildEdit(int groupPosition, int childPosition, View childView, boolean isedit);

        void onChildDelete(int groupPosition, int childPosition, View childView, boolean isdelete);
    }

    public interface OnGroupSelectListener {
        void onGroupSelect(int groupPosition);
    }

    /**
     * Called from this adapter: onQuantityChange by the stepper, onGoodsCheckChange by the
     * checkout checkbox, onDeleteSelectionChange by delete-selection changes, and
     * onClearInvalidGoods by the invalid header's clear action.
     */
    public interface OnCartActionListener {
        void onQuantityChange(CartGoods goods, int quantity);

        void onGoodsCheckChange(CartGoods goods, boolean selected);

        void onGoodsListChange(List<CartGoods> goodsList);

        void onDeleteSelectionChange(List<CartGoods> selectedGoods);

        void onClearInvalidGoods(List<CartGoods> goodsList);
    }

    /**
     * Caches view lookups from the group layout so that rebinding a recycled header skips
     * findViewById.
     */
    private class GroupViewHolder {
        private final TextView clearInvalid;
        View groupDivider;
        View validHeader;
        View invalidHeader;
        TextView promotionText;
        TextView promotionOperateBtn;
        ImageView promotionImage;
        View tagHeader;

        private GroupViewHolder(View view) {
            this.validHeader = view.findViewById(R.id.id_rl_valid_goods_header);
            this.invalidHeader = view.findViewById(R.id.id_rl_invalid_goods_header);
            this.tagHeader = view.findViewById(R.id.id_ll_tag_header);
            this.groupDivider = view.findViewById(R.id.id_group_divider);
            this.promotionImage = (ImageView) view.findViewById(R.id.id_iv_promotion);
            this.promotionText = (TextView) view.findViewById(R.id.id_tv_promotion);
            this.promotionOperateBtn = (TextView) view.findViewById(R.id.id_tv_promotion_operate_btn);
            this.clearInvalid = (TextView) view.findViewById(R.id.id_tv_clear_invalid);
        }
    }

    /**
     * Holds both the normal goods row and the gift row of the product layout. Binding shows at
     * most one of them per item.
     */
    private class ChildViewHolder {
        View editSkuButton;
        View cartItemLine;
        ImageView goodsImage;
        TextView goodsName;
        TextView selectedSku;
        TextView price;
        NumberButton numberButton;
        ImageView checkBox;
        TextView editStateSku;
        View noStockLayout;
        TextView invalidNote;
        private View selectedLayout;
        private View giftLayout;
        private ImageView giftImage;
        private TextView giftName;
        private TextView giftNum;
        private TextView giftSelectedSku;

        private ChildViewHolder(View view) {
            this.giftLayout = view.findViewById(R.id.id_layout_gift_goods);
            this.selectedLayout = view.findViewById(R.id.id_layout_selected_goods);
            this.cartItemLine = view.findViewById(R.id.id_cart_item_line);
            this.noStockLayout = view.findViewById(R.id.id_no_stock_layout);
            this.invalidNote = (TextView) view.findViewById(R.id.id_tv_invalid_note);
            this.checkBox = (ImageView) view.findViewById(R.id.id_check_item_cart);
            this.goodsImage = (ImageView) view.findViewById(R.id.id_iv_goods_desc);
            this.goodsName = (TextView) view.findViewById(R.id.id_tv_goods_name);
            this.selectedSku = (TextView) view.findViewById(R.id.id_tv_selected_sku);
            this.price = (TextView) view.findViewById(R.id.id_tv_cart_goods_price);
            this.numberButton = (NumberButton) view.findViewById(R.id.id_btn_cart_select_num);
            this.editStateSku = (TextView) view.findViewById(R.id.id_tv_edit_state_sku);
            this.editSkuButton = view.findViewById(R.id.id_iv_edit_sku);

            this.giftImage = (ImageView) view.findViewById(R.id.id_iv_gift_goods_desc);
            this.giftName = (TextView) view.findViewById(R.id.id_tv_gift_goods_name);
            this.giftNum = (TextView) view.findViewById(R.id.id_tv_gift_num);
            this.giftSelectedSku = (TextView) view.findViewById(R.id.id_tv_gift_selected_sku);
        }
    }


    /**
     * Fired by the edit-SKU button, which appears only on non-gift rows of valid carts in edit
     * mode.
     */
    public interface OnGoodsEditListener {
        void onGoodsEdit(CartGoods goods);
    }

    /**
     * Returns the adapter's own list, which setEditMode and selectAllForDelete clear and refill in
     * place.
     */
    public List<CartGoods> getSelectedGoods() {
        return selectedGoods;
    }
}
