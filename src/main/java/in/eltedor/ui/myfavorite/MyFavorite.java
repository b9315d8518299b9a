/*
 * Shows the user's favorite goods as a paged list with pull-to-refresh. Items can be swiped open
 * and deleted, and tapping an item opens its goods detail screen. loadFavorites and removeFavorite
 * call the service on a background executor, pack each outcome into a Message and post it to the
 * handler. The handler then updates the shared favorites list, the adapter and which of the list,
 * empty and error views is visible. requestMode is set before each load so the handler knows
 * whether to replace or append the list. page is refreshed from each good response and decides
 * which page the next bottom swipe asks for.
 */
package in.eltedor.ui.myfavorite;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.Favorite;
import in.eltedor.entity.Page;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.shop.GoodsDetailAty;
import in.eltedor.view.AppMessage;
import in.eltedor.view.ElteDorErrView;
import in.eltedor.view.swipemenu.SwipeMenuLayout;
import in.eltedor.view.swiperefresh.SwipyRefreshLayout;
import in.eltedor.view.swiperefresh.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavorite extends BaseActivity implements View.OnClickListener
{
	
	/**
	 * Sent as "pageSize" with every list request, so each page holds up to 10 items.
	 */
	private final int pageSize = 10;
	private Context context;
	private ListView listView;
	private SwipyRefreshLayout refreshLayout;
	private AppMessage appMessage;
	private ElteDorErrView errorView;
	private View emptyView;
	private MyFavoriteAdapter adapter;

	/**
	 * Stays null until a response arrives with a non-null favorite list; the bottom swipe reads
	 * getCurrent() and getTotal() from it to decide whether another page exists.
	 */
	private Page page;

	/**
	 * The adapter is given this same list object, so the handler changes it in place and calls
	 * notifyDataSetChanged; giving this field a new list would cut the adapter off from later
	 * updates.
	 */
	private List<Favorite> favorites = new ArrayList<Favorite>();

	/**
	 * Holds the mode of the most recent loadFavorites call; the handler reads it when a result
	 * arrives, not the mode the request was started with.
	 */
	private int requestMode = 0;
	private static final int MODE_REFRESH = 0x101;
	private static final int MODE_LOAD_MORE = 0x102;

	// 消息类型（与服务端返回的状态码共用）
	private static final int MSG_SESSION_EXPIRED = -5;
	/**
	 * These values share a range with server status codes: a non-OK status is copied straight into
	 * msg.what, so status 0 reaches MSG_SERVER_FAIL, -5 reaches MSG_SESSION_EXPIRED, and any
	 * status not listed here falls to the handler's default case.
	 */
	private static final int MSG_SERVER_FAIL = 0;
	private static final int OK = 1;
	private static final int MSG_EMPTY = 2;
	private static final int MSG_REMOVE_SELF_SUPPORT_FAVORITE = 5;
	private static final int MSG_NET_NOT_CONNECTED2 = 6;
	private static final int MSG_REGISTER_FAIL = 7;
	private static final int MSG_NET_NOT_CONNECTED = 256;
	private static final int MSG_ILLEGAL_ARGUMENT = 257;

	// 错误视图的状态
	private static final int ERR_STATE_BAD_SERVER = 256;
	/**
	 * These are passed to errorView.setErrState and are never used as message codes, even though
	 * they equal MSG_NET_NOT_CONNECTED and MSG_ILLEGAL_ARGUMENT.
	 */
	private static final int ERR_STATE_BAD_NET = 257;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);
		findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.my_favorite));
		appMessage = new AppMessage();
		errorView = (ElteDorErrView)findViewById(R.id.id_favorite_err);
		errorView.setRetryListener(retryListener);
		emptyView = findViewById(R.id.id_favorite_empty);
		listView = (ListView)findViewById(R.id.id_favorite_list);
		refreshLayout = (SwipyRefreshLayout)findViewById(R.id.id_favorite_view);
		adapter = new MyFavoriteAdapter(getApplicationContext(), favorites, itemClickListener);
		listView.setAdapter(adapter);
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction)
			{
				if (direction == SwipyRefreshLayoutDirection.TOP)
				{ // 下拉刷新
					// A top swipe always asks for page 0, which the handler treats as a full
					// replace of the list.
					loadFavorites(0);
				}
				else if (direction == SwipyRefreshLayoutDirection.BOTTOM)
				{ // 上拉加载
					if(page!=null)
					{
						// Pages count from 0: with current 2 and total 3, 3 >= 3 means nothing is
						// left; with current 0 and total 3, page 1 is requested.
						if (page.getCurrent() + 1 >= page.getTotal())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.favorite_goods_no_more), Toast.LENGTH_SHORT).show();
						    // No request is sent on this branch, so no message will reach the
						    // handler to stop the spinner; it has to be stopped here.
						    refreshLayout.setRefreshing(false);
						}
						else
						{
							loadFavorites(page.getCurrent() + 1);
						}
					}
					else
					{
						//page=null,说明之前数据是空的，这次加载更多就是刷新
						loadFavorites(0);
					}
					
				}
			}
		});

		refreshLayout.setColorSchemeResources(R.color.main_background_color);
		// The first load runs 200 ms after onCreate, and the spinner is turned on by hand so the
		// user can see that it is running.
		refreshLayout.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				refreshLayout.setRefreshing(true);
				loadFavorites(0);
			}
		}, 200);

	}


	/**
	 * The error view is shown only when a load fails, and retrying always starts again from page
	 * 0.
	 */
	private ElteDorErrView.RetryListener retryListener = new ElteDorErrView.RetryListener()
	{
		@Override
		public void onRetry()
		{
			loadFavorites(0);
		}
	};

	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.actionbar_back_btn:
			this.finish();
			break;

		default:
			break;
		}

	}

	/**
	 * pageNo==0,表示刷新，需要清空原有的商品列表
	 * pageNo!=0,需要把新加载的商品列表添加到原有的商品列表中
	 *
	 */
	public void loadFavorites(final long pageNo)
	{
		// The mode is stored on the calling thread before the background task starts, so it is
		// already set when the handler reads it.
		requestMode = pageNo == 0 ? MODE_REFRESH : MODE_LOAD_MORE;
		AsyncExecutor.execute3(new Runnable()
		{
			@Override
			public void run()
			{
				// 准备需要的参数键值对
				Map<String, Object> requestDataMap = new HashMap<String, Object>();
				requestDataMap.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
				requestDataMap.put("token", UserSession.getInstance().getToken(getApplicationContext()));
				requestDataMap.put("pageSize", pageSize);
				requestDataMap.put("page", pageNo);
				// 准备接口的分类参数
				ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.FavoriteList, requestDataMap);
				// The message is taken from the handler here, filled on the background thread, and
				// handled on the thread the handler was created on.
				Message msg = handler.obtainMessage();
				if (serviceData != null)
				{
					if (serviceData.getStatus() == OK)
					{
						// If the fields or the favorite list are null, the result is
						// MSG_ILLEGAL_ARGUMENT and page keeps its old value.
						if (serviceData.getFields() != null && serviceData.getFields().getFavorite() != null)
						{
							// page is written on the background thread and read by the swipe
							// listener on the UI thread.
							page = serviceData.getFields().getPage();
							List<Favorite> items = serviceData.getFields().getFavorite();
							if (items != null && items.size() > 0)// 获取商品列表
							{
								msg.what = OK;
								msg.obj = items;
							}
							else
							{
								// An empty page shows the empty view. A null list ends as
								// MSG_ILLEGAL_ARGUMENT.
								if (items != null && items.size() == 0)// 获取空的服务数据
								{
									msg.what = MSG_EMPTY;
								}
								else
								// 获取无效的服务数据
								{
									msg.what = MSG_ILLEGAL_ARGUMENT;
								}
							}
						}
						else
						{
							msg.what = MSG_ILLEGAL_ARGUMENT;
						}
					}
					else
					{
						// A non-OK status is passed on as the message code, with the server's text
						// as obj, for the handler to show.
						msg.what = serviceData.getStatus();
						msg.obj = serviceData.getMsg();
					}
				}
				else
				{
					// A null ServiceData is taken to mean the network was not reached.
					msg.what = MSG_NET_NOT_CONNECTED;
				}
				handler.sendMessage(msg);
			}
		});
	}

	//删除指定收藏夹
	public void removeFavorite(final Favorite favorite)
	{
		// The progress dialog opens before the call, and each message this task can send closes
		// it.
		appMessage.showProgress(this, getResources().getString(R.string.my_favorite_delete));
		AsyncExecutor.execute3(new Runnable()
		{
			@Override
			public void run()
			{
				// 准备需要的参数键值对
				Map<String, Object> requestDataMap = new HashMap<String, Object>();
				requestDataMap.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
				requestDataMap.put("token", UserSession.getInstance().getToken(getApplicationContext()));
				requestDataMap.put("goodsId", favorite.getGoodsId());
				ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.FavoriteRemove, requestDataMap);
				if (serviceData != null)
				{
					serviceData.setMsg(null);//忽略服务端返回的提示信息
					if (serviceData.getStatus() == OK)
					{
						// The item is passed to the handler, which removes it from the list the
						// adapter shows and then makes the adapter redraw.
						Message msg = handler.obtainMessage(MSG_REMOVE_SELF_SUPPORT_FAVORITE, favorite);
						handler.sendMessage(msg);
					}
					else
					{
						Message msg = handler.obtainMessage();
						msg.what = MSG_REGISTER_FAIL;
						// The server message was cleared just above, so this always falls back to
						// the local my_favorite_delete_fail text.
						msg.obj=serviceData.getMsg()==null?getResources().getString(R.string.my_favorite_delete_fail):serviceData.getMsg();
						handler.sendMessage(msg);
					}
				}
				else
				{
					// A null result on delete is shown with the bad-server text, not a network
					// message.
					handler.sendEmptyMessage(MSG_NET_NOT_CONNECTED2);
				}
			}
		});
	}

	/**
	 * Every branch returns true, so no other callback sees these messages. Each branch that ends a
	 * load also stops the refresh spinner.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_SESSION_EXPIRED:
				showTokenError();
				break;
			case OK:
			{
				refreshLayout.setRefreshing(false);
				errorView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
				List<Favorite> items = (List<Favorite>)msg.obj;
				// A refresh (page 0) clears the list and fills it again. A load-more adds the new
				// page to the end.
				if (requestMode == MODE_REFRESH)
				{
					favorites.clear();
					favorites.addAll(items);
				}
				else if (requestMode == MODE_LOAD_MORE)
				{
					favorites.addAll(items);
				}
				adapter.notifyDataSetChanged();
				break;
			}
			case MSG_EMPTY:// 空的服务数据
			{
				refreshLayout.setRefreshing(false);
				errorView.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				break;
			}

			case MSG_SERVER_FAIL://服务端返回失败
			{
				refreshLayout.setRefreshing(false);
				// If rows are already showing, only a toast appears and they stay visible. Only an
				// empty list is swapped for the error view with retry.
				if(favorites!=null&&favorites.size()>0)
				{//有数据显示
					ToastUtil.showError(getApplicationContext(), getString(R.string.common_bad_server));
				}
				else
				{//没有数据显示
					errorView.setVisibility(View.VISIBLE);
					errorView.setErrState(ERR_STATE_BAD_SERVER);
					refreshLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				break;
			}
			
			case MSG_NET_NOT_CONNECTED://网络未连接
			{
				refreshLayout.setRefreshing(false);
				if(favorites!=null&&favorites.size()>0)
				{//有数据显示
					ToastUtil.showError(getApplicationContext(), getString(R.string.common_bad_net));
				}
				else
				{//没有数据显示
					errorView.setVisibility(View.VISIBLE);
					errorView.setErrState(ERR_STATE_BAD_NET);
					refreshLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				break;
			}
			// Unlike the two cases above, invalid data always hides the list, even when rows are
			// already showing.
			case MSG_ILLEGAL_ARGUMENT://无效的服务数据
			{
				refreshLayout.setRefreshing(false);
				errorView.setVisibility(View.VISIBLE);
				errorView.setErrState(ERR_STATE_BAD_SERVER);
				refreshLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				break;
			}
			case MSG_REMOVE_SELF_SUPPORT_FAVORITE://删除指定自营商品收藏夹成功
				appMessage.cancelProgress();
				// Removes the instance sent by removeFavorite and redraws, with no reload from the
				// server.
				favorites.remove(msg.obj);
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.my_favorite_delete_success),Toast.LENGTH_SHORT).show();
				break;
			case MSG_NET_NOT_CONNECTED2://网络未连接
				appMessage.cancelProgress();
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.common_bad_server),Toast.LENGTH_SHORT).show();
				break;
			case MSG_REGISTER_FAIL://其他错误
				appMessage.cancelProgress();
				String errMessage=(String)msg.obj;
				Toast.makeText(MyFavorite.this.getApplicationContext(),errMessage,Toast.LENGTH_SHORT).show();
				break;
			default:
				// Handles server status codes not listed above, where obj holds the server's
				// message string.
				ToastUtil.showError(getApplicationContext(), (String)msg.obj);			
				break;
			}
			return true;
		}
	});

	/****************************************************************************
	 * 收藏夹列表适配器
	 * 
	 *
	 */
	class MyFavoriteAdapter extends BaseAdapter
	{
		private Context context;
		private List<Favorite> items;
		private ItemClickListener itemClickListener;

		/**
		 * Keeps a reference to the activity's favorites list, so changes made in the handler show
		 * up here.
		 */
		public MyFavoriteAdapter(Context ctx, List<Favorite> items, ItemClickListener itemClickListener)
		{
			context = ctx;
			this.items = items;
			this.itemClickListener = itemClickListener;
		}

		public int getCount()
		{
			// A null list counts as zero rows.
			return items == null ? 0 : items.size();
		}

		public Favorite getFavorite(int position)
		{
			return items.get(position);
		}

		/**
		 * The row id is just its position.
		 */
		public long getItemId(int id)
		{
			return id;
		}

		@Override
		public Object getItem(int position)
		{
			return getFavorite(position);
		}

		public View getView(final int position, View v, ViewGroup parent)
		{
			ViewHolder2 holder = null;
			// Views are recycled: the holder is created once per inflated row and stored as the
			// view tag.
			if (v == null)
			{
				v = LayoutInflater.from(context).inflate(R.layout.item_favorite_remove_layout, parent, false);
				holder = new ViewHolder2(v);
				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder2)v.getTag();
			}
			final Favorite favorite = getFavorite(position);
			holder.titleView.setText(favorite.getName());
			// available is 1 for a normal item (price shown), 0 for an item taken off sale, and -1
			// for a deleted one. Any other value leaves these views as the recycled row last set
			// them.
			if(favorite.getAvailable()==1)
			{
				holder.priceView.setText(getResources().getString(R.string.currency_unit)+"   "+favorite.getPrice());
				holder.priceView.setVisibility(View.VISIBLE);
				//仅仅正常商品处理
				holder.statusView.setVisibility(View.GONE);
				holder.stockStatusView.setVisibility(View.GONE);
			}
			else if(favorite.getAvailable()==0)
			{
				//下架
				holder.priceView.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.stockStatusView.setVisibility(View.VISIBLE);
				holder.stockStatusView.setText(getString(R.string.favorite_goods_sell_finish));
			}
			else if(favorite.getAvailable()==-1)
			{
				//删除
				holder.priceView.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.stockStatusView.setVisibility(View.VISIBLE);
				holder.stockStatusView.setText(getString(R.string.favorite_goods_no));
			}
			
			// The listener is set again on every bind so that it holds this row's current
			// favorite, not the one from a recycled row.
			holder.itemLayout.setOnClickListener(new View.OnClickListener(
					)
			{
				@Override
				public void onClick(View view)
				{
					if (itemClickListener != null)
					{
						itemClickListener.onItemClick(view, favorite);
					}
				}
			});

			// Loads the image for every bind, and shows a plain color if the load fails.
			Glide.with(context).load(favorite.getImageUrl()).error(R.color.clebebeb).into(holder.icon);

			// A final copy is needed so the click listener below can use the holder.
			final ViewHolder2 holderCopy = holder;
			holder.deleteView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Closes the swipe menu, then deletes whatever item is at this position when
					// the click happens.
					holderCopy.swipeMenuLayout.quickClose();
					removeFavorite(getFavorite(position));
				}

			});
			return v;
		}

	}

	/**
	 * Holds each row's child views, looked up once when the row is inflated.
	 */
	private class ViewHolder2
	{
		public TextView titleView;
		public TextView priceView;
		public ImageView icon;
		public TextView statusView;//商品已下架
		public TextView stockStatusView;//货已售空
		private SwipeMenuLayout swipeMenuLayout;
		public View itemLayout;
		public ViewGroup deleteView;

		public ViewHolder2(View v)
		{
			swipeMenuLayout = (SwipeMenuLayout)v.findViewById(R.id.id_swipe_favorite_view);
			icon = (ImageView)v.findViewById(R.id.id_favorite_icon);
			titleView = (TextView)v.findViewById(R.id.id_favorite_title);
			priceView = (TextView)v.findViewById(R.id.id_favorite_price);
			statusView=(TextView) v.findViewById(R.id.favorite_goods_status);
			stockStatusView=(TextView) v.findViewById(R.id.favorite_goods_stock_status);
			
			
			deleteView = (ViewGroup)v.findViewById(R.id.favorite_delete);
			itemLayout = v.findViewById(R.id.id_favorite_item_layout);
		}
	}

	/**
	 * 界面点击事件监听
	 * 
	 *
	 */
	public interface ItemClickListener
	{
		public void onItemClick(View view, Favorite favorite);
	}

	/**
	 * A deleted item (available == -1) only shows a toast. Any other item, including one taken off
	 * sale, opens the goods detail screen.
	 */
	private ItemClickListener itemClickListener = new ItemClickListener()
	{

		@Override
		public void onItemClick(View view, Favorite favorite)
		{
			if(favorite.getAvailable()==-1)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.favorite_goods_lose_efficacy), Toast.LENGTH_SHORT).show();
			}
			else
			{
				GoodsDetailAty.startByGoodsId(MyFavorite.this, favorite.getGoodsId());
			}
			
		}
	};

}
