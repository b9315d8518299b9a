/*
 * Lets the user choose free gifts for one cart promotion and returns a changed choice to the
 * caller. start sends the Cart for a result, and loadCart collects the cart's present goods and
 * the ids selected at entry before setting up the list. Tapping an in-stock gift flips its
 * selected flag and recounts. Confirm checks the count against maxFreebie, and finishWithResult
 * returns the gift list only if the selection differs from the entry state. Back, from the action
 * bar or the key, asks through a dialog and then leaves without a result.
 */
package in.eltedor.ui.shop.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.util.CategoryUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.Cart;
import in.eltedor.entity.CartGoods;
import in.eltedor.view.SweetAlert.CommonDlg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectGiftAty extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_CART = "PARAM_CART";

    public static final String EXTRA_GOODS_LIST = "param_goods_list";
    public static final String EXTRA_SALES_PROMOTION = "param_sales_pomotion";
    private Cart cart;
    private ArrayList<CartGoods> presentGoods = new ArrayList<>();
    /**
     * Filled once in loadCart and never changed afterwards, so it always reflects the selection at
     * entry.
     */
    private List<Long> selectedGoodsIds = new ArrayList<>();
    private int maxFreebie;
    private CommonAdapter giftAdapter;
    /**
     * Cached by updateSelectedCount and read by confirmSelection; it stays current only because
     * every toggle calls updateSelectedCount.
     */
    private int selectedCount;
    private RecyclerView goodsRecycler;
    private TextView selectedDescView;


    public static void start(Activity activity, Cart cart,int requestCode) {
        Intent intent = new Intent(activity, SelectGiftAty.class);
        intent.putExtra(EXTRA_CART, cart);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_select_gift);
        loadCart();
    }

    private void loadCart() {
        Intent intent = getIntent();
        Serializable paramCart = intent.getSerializableExtra(EXTRA_CART);
        cart = (Cart) paramCart;
        // A missing cart, or one without goods, leaves presentGoods empty and maxFreebie at 0; the
        // screen is still built, with an empty list and both count values at 0.
        if (cart == null || cart.getGoods() == null || cart.getGoods().size() <= 0) {

        } else {
            maxFreebie = cart.getMaxFreebie();

            for (CartGoods cartGoods : cart.getGoods()) {
                if (cartGoods.getPresent()) {
                    presentGoods.add(cartGoods);

                    // remember the initial selection to detect changes on confirm
                    if (cartGoods.isSelected()) {
                        selectedGoodsIds.add(cartGoods.getGoodsId());
                    }
                }
            }
        }

        LogUtil.logError(pageTag, "赠品列表"+presentGoods);

        // selectedDescView must be found before updateSelectedCount runs below, because that
        // method writes to it.
        selectedDescView = (TextView) findViewById(R.id.id_tv_selected_desc);

        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.gift_select_title));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsRecycler = (RecyclerView) findViewById(R.id.id_recycler_gift);
        goodsRecycler.setLayoutManager(linearLayoutManager);
        initAdapter();
        goodsRecycler.setAdapter(giftAdapter);
        updateSelectedCount();

        findViewById(R.id.id_confirm_gift_select).setOnClickListener(this);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
    }

    private void initAdapter() {
        giftAdapter = new CommonAdapter<CartGoods>(this, R.layout.item_gift_select, presentGoods) {
            @Override
            protected void convert(ViewHolder holder, CartGoods goods, int position) {
                bindGiftItem(holder, goods, position);
            }

            protected void bindGiftItem(ViewHolder holder, final CartGoods goods, int position) {
                holder.setText(R.id.id_tv_goods_name, goods.getName());
                holder.setText(R.id.id_tv_selected_sku, CategoryUtils.joinSingleSelectValues(goods.getProperties()));

                Glide.with(SelectGiftAty.this).load(goods.getImageUrl()).into((ImageView) holder.getView(R.id.id_iv_goods_desc));

                // The price shows as the currency string, a space and the price, so 9.90 becomes
                // the currency text followed by " 9.90". An empty price clears the text so a
                // recycled row does not keep an old value.
                if (!TextUtils.isEmpty(goods.getPrice())) {
                    holder.setText(R.id.id_tv_cart_goods_price, getString(R.string.common_currency).concat(" ").concat(goods.getPrice()));
                } else {
                    holder.setText(R.id.id_tv_cart_goods_price, "");
                }

                holder.setText(R.id.id_tv_goods_num, "x".concat(String.valueOf(goods.getCount())));

                // Only in-stock gifts can be toggled. Out-of-stock rows get the not-checkable
                // background, are made unclickable and show the sold-out marker. A gift that was
                // selected at entry but is out of stock keeps its selected flag and still counts.
                if (goods.isInventory()) {
                    if (goods.isSelected()) {
                        holder.setBackgroundRes(R.id.id_check_gift, R.drawable.check_box_checked);
                    } else {
                        holder.setBackgroundRes(R.id.id_check_gift, R.drawable.check_box_normal);
                    }

                    holder.getView(R.id.id_check_gift).setClickable(true);

                    holder.getView(R.id.id_check_gift).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggling changes the CartGoods inside presentGoods directly. The
                            // count is refreshed before the list is redrawn so the description
                            // text and the checkboxes agree.
                            goods.setSelected(!goods.isSelected());
                            updateSelectedCount();
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.setBackgroundRes(R.id.id_check_gift, R.drawable.check_box_not_checkable);
                    holder.getView(R.id.id_check_gift).setClickable(false);
                }

                holder.setVisible(R.id.id_iv_gift_sell_out, !goods.isInventory());
            }
        };
    }

    private void updateSelectedCount() {
        // Counts every selected gift, in stock or not; for example, maxFreebie 2 with one gift
        // selected formats gift_select with "2" and "1".
        int count = 0;
        if (presentGoods.size() > 0) {
            for (CartGoods cartGoods : presentGoods) {
                if (cartGoods.isSelected()) {
                    count += 1;
                }
            }
        }
        selectedCount = count;
        selectedDescView.setText(String.format(getString(R.string.gift_select), String.valueOf(maxFreebie), String.valueOf(selectedCount)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                showCancelDialog();
                break;
            case R.id.id_confirm_gift_select:
                confirmSelection();
                break;
        }
    }

    private void confirmSelection() {

        final CommonDlg dialog = new CommonDlg(this);

        // Three cases against maxFreebie: with fewer selected, a dialog asks whether to leave
        // anyway (confirm returns, cancel stays); with more selected, leaving is blocked and the
        // dialog only closes; with an equal count, the result returns at once. With maxFreebie 2,
        // one selected asks, three blocks and two returns.
        if (selectedCount < maxFreebie) {
            dialog.setTitleText(getString(R.string.gift_select_less))
                    .setConfirmText(getString(R.string.common_confirm))
                    .setCancelText(getString(R.string.gift_select_wait))
                    .setSureClickListener(new CommonDlg.onSureClickListener() {
                        @Override
                        public void onSure(String code) {
                            finishWithResult();
                        }
                    });
            dialog.show();
        } else if (selectedCount > maxFreebie) {
            dialog.setTitleText(getString(R.string.gift_select_more))
                    .setConfirmText(getString(R.string.common_ok))
                    .setSureClickListener(new CommonDlg.onSureClickListener() {
                        @Override
                        public void onSure(String code) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        // A change is any gift whose selected flag differs from whether its goods id is in
        // selectedGoodsIds; the loop stops at the first one found.
        boolean hasChange = false;

        for (CartGoods cartGoods : presentGoods) {
            if (cartGoods.isSelected()) {
                if (!selectedGoodsIds.contains(cartGoods.getGoodsId())) {
                    hasChange = true;
                    break;
                }
            } else {
                if (selectedGoodsIds.contains(cartGoods.getGoodsId())) {
                    hasChange = true;
                    break;
                }
            }
        }

        // hasChange can be true only if presentGoods is non-empty, which needs a non-null cart, so
        // cart.getPromotionId() is never called on null. Without a change the activity finishes
        // without setResult, so the caller gets RESULT_CANCELED.
        if (hasChange) {
            Intent intent = new Intent();
            // The whole present list is returned, unchanged gifts included, with each item's
            // current selected flag.
            intent.putExtra(EXTRA_GOODS_LIST, presentGoods);
            intent.putExtra(EXTRA_SALES_PROMOTION, cart.getPromotionId());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key skips super and opens the same leave dialog as the action bar button; the
        // activity closes only if the user confirms there.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming finishes without setResult, so toggles made on this screen are not returned to
     * the caller.
     */
    private void showCancelDialog() {
        new CommonDlg(this)
                .setTitleText(getString(R.string.gift_select_cancel_note))
                .setConfirmText(getString(R.string.gift_select_confirm))
                .setCancelText(getString(R.string.gift_select_wait))
                .setSureClickListener(new CommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String code) {
                        finish();
                    }
                })
                .show();
    }
}
