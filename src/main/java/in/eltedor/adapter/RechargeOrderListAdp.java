/*
 * Renders a list of orders, each row showing its status, code and goods, and switches between a
 * pay-now button with a live countdown and a buy-again button. setItemStatus picks the mode from
 * the order status, a category check against UserSession and the pay platform, then canPay or
 * cannotPay sets up the buttons. canPay starts a CountDownTimer that runs until one hour after the
 * order's make time. It stores the timer keyed by the pay button's hash code, so a recycled row
 * cancels its old timer first, and cancelAllTimers stops every stored timer. Row, pay and
 * buy-again clicks are reported through OrderActionCallback.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import in.eltedor.R;
import in.eltedor.common.util.CategoryUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.UserSession;
import in.eltedor.entity.Goods;
import in.eltedor.entity.Order;

import java.util.List;

/**
 * 流量充值购买记录
 */
public class RechargeOrderListAdp extends BaseAdapter {

	/** 3600秒支付时间 */
	private final long validMin = 1000 * 3600L;
	private static String TAG = RechargeOrderListAdp.class.getSimpleName();

	private Context context;

	private List<Order> mData;

	private OrderActionCallback mCallBack;

	// 保存计数器的集合
	private SparseArray<CountDownTimer> countDownCounters;

	private OnOrderItemClickListener mItemClickListener;

	public interface OnOrderItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Cached category id. While it is zero or below, setItemStatus reloads it from
	 * UserSession.getTrafficRemain() for each status-1 order; once it is positive it is kept.
	 */
	private long mVipCategoryId = 0;

	public RechargeOrderListAdp(Context context, OrderActionCallback callBack, List<Order> data) {
		mData = data;
		this.context = context;
		this.mCallBack = callBack;
		countDownCounters = new SparseArray<CountDownTimer>();
	}

	@Override
	public int getCount() {
		if (mData != null) {
			return mData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OrderItemHolder holder = null;

		// The price block and category detail are hidden once, at inflation; nothing in this
		// adapter shows them again, so recycled rows need no reset.
		if (convertView == null) {
			holder = new OrderItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge_order, parent, false);
			convertView.findViewById(R.id.id_ll_recharge_goods_price).setVisibility(View.GONE);
			convertView.findViewById(R.id.id_recharge_category_detail).setVisibility(View.GONE);
			holder.orderListView = convertView.findViewById(R.id.id_view_order_list);
			holder.goodsLogo = (ImageView) convertView.findViewById(R.id.id_iv_recharge_logo);
			holder.payNowButton = (TextView) convertView.findViewById(R.id.id_btn_pay_order_now);
			holder.orderNum = (TextView) convertView.findViewById(R.id.id_tv_order_num);
			holder.orderState = (TextView) convertView.findViewById(R.id.id_tv_order_state);
			holder.goodsName = (TextView) convertView.findViewById(R.id.id_recharge_goods_name);
			holder.sumNum = (TextView) convertView.findViewById(R.id.id_tv_sum_num);
			holder.buyAgainButton = (TextView) convertView.findViewById(R.id.id_btn_buy_again);
			holder.recyclerLayout = (RelativeLayout) convertView.findViewById(R.id.id_rl_recycler);
			holder.goodsList = (RecyclerView) convertView.findViewById(R.id.id_recycler_goods_list);
			holder.singleGoodsLayout = convertView.findViewById(R.id.id_layout_single_goods);
			holder.orderSelectDetail = (TextView) convertView.findViewById(R.id.id_order_select_detail);
			holder.recyclerClickView = convertView.findViewById(R.id.id_view_for_recycler_click);
			convertView.setTag(holder);
		} else {
			holder = (OrderItemHolder) convertView.getTag();
		}

		final Order item = mData.get(position);

		holder.orderState.setText(item.getOrderStatusInfo());

		// Listeners are set on every bind rather than at inflation, so a recycled row's click
		// reports the order now at this position and not the one it first showed.
		holder.orderListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					mCallBack.onOrderClick(item);
				}
			}
		});

		// Runs after the status text is set, so a status-1 order that is being confirmed can
		// overwrite that text.
		setItemStatus(holder, item);

		holder.orderNum.setText(item.getOrderCode());

		List<Goods> goods = item.getGoods();
		if (goods != null && goods.size() > 0) {
			// With one goods item, the single layout shows its name, image, joined properties and
			// a count such as "x2". With two or more, only their images are shown, in a horizontal
			// RecyclerView.
			if (goods.size() == 1) {
				holder.singleGoodsLayout.setVisibility(View.VISIBLE);
				holder.recyclerLayout.setVisibility(View.GONE);
				// 单个商品
				Goods good = goods.get(0);

				if (good != null) {
					holder.goodsName.setText(good.getName());
					// 显示商品图片
					Glide.with(context).load(good.getImageUrl()).into(holder.goodsLogo);
					holder.orderSelectDetail.setText(CategoryUtils.joinPropertyValueA(good.getProperties()));
					holder.sumNum.setText(String.valueOf("x" + good.getCount()));
				}
			} else {
				// 多个商品
				holder.singleGoodsLayout.setVisibility(View.GONE);
				holder.recyclerLayout.setVisibility(View.VISIBLE);

				// 显示商品图片列表
				LinearLayoutManager layoutManager = new LinearLayoutManager(context);
				layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				// A new layout manager and adapter are attached on each bind, replacing whatever a
				// recycled row held.
				holder.goodsList.setLayoutManager(layoutManager);

				holder.goodsList.setAdapter(new CommonAdapter<Goods>(context, R.layout.item_order_goods, goods) {

					@Override
					protected void convert(ViewHolder holder, Goods goodsItem, int position) {
						convertGoods(holder, goodsItem, position);
					}

					protected void convertGoods(ViewHolder holder, Goods goodsItem, int position) {
						Glide.with(context).load(goodsItem.getImageUrl()).into((ImageView) holder.getView(R.id.id_iv_goods_pic));
					}
				});
				// A separate click view for the goods strip, routed to onOrderClick like the rest
				// of the row.
				holder.recyclerClickView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mCallBack != null) {
							mCallBack.onOrderClick(item);
						}
					}
				});
			}
		}

		return convertView;
	}

	private class OrderItemHolder {
		private View orderListView;
		private ImageView goodsLogo;
		private TextView payNowButton;
		private TextView orderNum;
		private TextView orderState;
		private TextView goodsName;
		private TextView sumNum;
		private TextView buyAgainButton;
		private RelativeLayout recyclerLayout;
		private RecyclerView goodsList;
		private View singleGoodsLayout;
		private TextView orderSelectDetail;
		private View recyclerClickView;
	}

	/**
	 * 给按钮设置状态
	 * 
	 * @param holder
	 * @param order
	 */
	private void setItemStatus(OrderItemHolder holder, Order order) {
		// Status 1 is the only one that can show the pay-now button. Statuses 0 and 2 to 13 always
		// show buy-again, and any other value changes neither button.
		int status = order.getOrderStatus();
		switch (status) {
			case 1:
				if (mVipCategoryId <= 0) {
					// 未查询过
					mVipCategoryId = UserSession.getInstance().getTrafficRemain();
				}

				int hasVip = 0;
				LogUtil.logError(TAG, "vipCategoryId:" + mVipCategoryId);
				List<Goods> orderGoods = order.getGoods();
				LogUtil.logError(TAG, "goods:" + orderGoods);
				// hasVip becomes 1 when any goods item that is not a present has the cached
				// category id. Such an order, like one with a matching pay platform, shows as
				// confirming with no pay button.
				if (mVipCategoryId > 0 && orderGoods != null && orderGoods.size() > 0) {
					for (Goods goods : orderGoods) {
						if (!goods.isPresent() && mVipCategoryId == goods.getCategoryId()) {
							hasVip = 1;
						}
					}
				}
				if(hasVip==1 || isGoogleAndAppleGoods(order.getPayPlatform())){
					holder.orderState.setText(context.getString(R.string.order_state_confirming));
					cannotPay(holder, order);
					break;
				}

				LogUtil.logError(TAG, order.getOrderCode() + "leave time:" + ((order.getMakeTime() + validMin) - System.currentTimeMillis()));

				// An order is payable only strictly after its make time and strictly before make
				// time plus one hour (validMin = 3,600,000 ms). An order made 10 minutes ago has
				// 3,000,000 ms left and gets canPay; one made 61 minutes ago gets cannotPay.
				if (System.currentTimeMillis() < order.getMakeTime() + validMin && System.currentTimeMillis() > order.getMakeTime()) {
					// 有效时间内 显示可付款按钮 隐藏购买按钮
					canPay(holder, order);
				} else {
					// 到期 隐藏付款按钮 显示再次购买按钮
					cannotPay(holder, order);
				}
				break;
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				// 隐藏付款购买按钮 显示再次购买按钮
				cannotPay(holder, order);
				break;
			default:
				break;
		}
	}

	private boolean isGoogleAndAppleGoods(String payPlatform) {

		// True only for a non-empty string that contains both GOOGLE and APP_STORE_IAP and is
		// exactly 20 characters long.
		return !TextUtils.isEmpty(payPlatform) && payPlatform.contains("GOOGLE") && payPlatform.contains("APP_STORE_IAP") && payPlatform.length() == 20;
	}

	/**
	 * 有效时间内
	 * 
	 * @param holder
	 * @param order
	 */
	private void canPay(final OrderItemHolder holder, final Order order) {
		// 显示立即付款按钮 隐藏再次购买按钮
		holder.payNowButton.setVisibility(View.VISIBLE);
		holder.buyAgainButton.setVisibility(View.GONE);

		// 点击事件
		holder.payNowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The time is checked again on click because the deadline can pass before the
				// timer's onFinish runs. Here the make time itself counts as valid, unlike in
				// setItemStatus.
				if (System.currentTimeMillis() < order.getMakeTime() + validMin && System.currentTimeMillis() >= order.getMakeTime()) {
					// 跳转支付界面
					if (mCallBack != null) {
						mCallBack.onPayClick(order);
					}
				} else {
					// 超过3600s 改变布局和事件
					cannotPay(holder, order);
				}
			}
		});

		// 开始倒计时
		CountDownTimer counter = countDownCounters.get(holder.payNowButton.hashCode());
		// The pay button's hash code identifies the row view, so a recycled row finds and cancels
		// the timer started for its previous order before a new one starts.
		if (counter != null) {
			counter.cancel();
		}
		// Milliseconds left until the deadline; zero or a negative value goes to cannotPay instead
		// of starting a timer.
		long leavetime = order.getMakeTime() + validMin - System.currentTimeMillis();
		if (leavetime > 0) {
			// Ticks once per second. onTick appends the formatted remaining time to the pay label,
			// and onFinish switches the row to buy-again.
			CountDownTimer countDownTimer = new CountDownTimer(leavetime, 1000) {

				public void onTick(long millisUntilFinished) {
					// 按钮显示倒计时
					Resources res = context.getResources();
					if (millisUntilFinished >= 0) {
						String strTime = TimeUtil.formatCountdown(millisUntilFinished, res.getString(R.string.time_day), res.getString(R.string.time_hour), ":", "");
						holder.payNowButton.setText(res.getString(R.string.order_pay).concat(strTime));
					}
				}

				public void onFinish() {
					// 更换布局和文字
					cannotPay(holder, order);
				}
			}.start();

			countDownCounters.put(holder.payNowButton.hashCode(), countDownTimer);
		} else {
			// 超过3600s 改变布局和事件
			cannotPay(holder, order);
		}
	}

	/** 再次购买 **/
	private void cannotPay(OrderItemHolder holder, final  Order order) {
		// Stops any countdown on this row first, so a later tick cannot rewrite the text of a pay
		// button that is now hidden.
		CountDownTimer counter = countDownCounters.get(holder.payNowButton.hashCode());
		if (counter != null) {
			counter.cancel();
		}
		// 隐藏立即付款按钮 显示再次购买按钮
		holder.payNowButton.setVisibility(View.GONE);
		holder.buyAgainButton.setVisibility(View.VISIBLE);

		// 点击事件
		holder.buyAgainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Buy-again passes the order's goods list to the callback and does nothing when
				// that list is null.
				if (mCallBack != null && order.getGoods() != null) {
					mCallBack.onBuyAgain(order.getGoods());
				}
			}
		});
	}

	/**
	 * Callbacks that rows report to: pay-now calls onPayClick, taps on the row or the goods strip
	 * call onOrderClick, and buy-again calls onBuyAgain with the order's goods.
	 */
	public interface OrderActionCallback {
		void onPayClick(Order order);

		void onOrderClick(Order order);

		void onBuyAgain(List<Goods> goods);

		void onOrderTimeout(Order order);
	}

	/**
	 * 取消所有计时
	 */
	public void cancelAllTimers() {
		if (countDownCounters == null) {
			return;
		}
		LogUtil.logError("TAG", "size :  " + countDownCounters.size());
		int size = countDownCounters.size();
		// Cancels each stored timer; the entries stay in the map, so a later call cancels them
		// again.
		for (int i = 0; i < size; i++) {
			CountDownTimer cdt = countDownCounters.get(countDownCounters.keyAt(i));
			if (cdt != null) {
				cdt.cancel();
			}
		}
	}

	public void SetOnOrderItemClickListener(OnOrderItemClickListener listener) {
		mItemClickListener = listener;
	}

}
