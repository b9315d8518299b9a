/*
 * Shows a bottom dialog that lets the user pick a region one level at a time, with a tab per level
 * above a list of that level's regions. The parallel lists addressItems and titles hold one entry
 * per level; the tabs count titles, and showLevel copies one level's regions into the list the
 * adapter draws from. Requests run on AsyncExecutor and post results to resultHandler or
 * levelsHandler, which change the level lists and refresh both views. A preset code rebuilds its
 * path through buildTitlePath and fetchSubRegions; otherwise picking starts at the top, and it
 * ends when a chosen region has no children.
 */
package in.eltedor.ui.shop.address;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import in.eltedor.R;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.entity.AddressItem;
import in.eltedor.entity.Region;
import in.eltedor.entity.RegionGroup;
import in.eltedor.entity.ServiceDataRegion;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.ServiceApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class SelectAddressFrag extends DialogFragment implements View.OnClickListener{
	private static final String TAG = SelectAddressFrag.class.getSimpleName();
    private static final String ARG_REGION_CODE="arg_region_code";
    private String currentCode;
	private View wrapView;
	private MagicIndicator indicator;
	private RecyclerView recyclerView;
	private CommonAdapter adapter;
	private List<Region> regions = new ArrayList<>();
    private CommonNavigator navigator;
    private FragmentContainerHelper indicatorHelper=new FragmentContainerHelper();

	/**
	 * Only currentCode is put in the arguments; onCreate reads it back, and loadRegionPath uses it
	 * to decide between rebuilding a path and starting from the top level.
	 */
	public static SelectAddressFrag newInstance(String currentCode,ArrayList<Region> regionsParam) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_REGION_CODE,currentCode);
        SelectAddressFrag fragment = new SelectAddressFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args=getArguments();
        if(null!=args){
            // Without the argument, currentCode becomes empty, so loadRegionPath starts from the
            // top level.
            currentCode=args.getString(ARG_REGION_CODE,"");
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_close_address_select:
				dismiss();
				break;
		}
	}

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView=inflater.inflate(R.layout.frag_select_address,container);
        wrapView=contentView.findViewById(R.id.id_address_frag_wrap);
        indicator=(MagicIndicator)contentView.findViewById(R.id.id_indicator_region);
        recyclerView=(RecyclerView)contentView.findViewById(R.id.id_recycler_region);
		contentView.findViewById(R.id.id_close_address_select).setOnClickListener(this);
        return contentView;
    }

    @Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtil.e(TAG,"onViewCreated()");
		// Order matters: the adapter and navigator must exist before loadRegionPath starts
		// requests, because both handlers call into them when results arrive.
		setupRegionList();
		setupIndicator();
		loadRegionPath();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.frag_select_address);
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		if (window != null) {
			window.setWindowAnimations(R.style.AnimBottom);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}

		return dialog;
	}

	private void setupRegionList(){
		DisplayMetrics dMetrics= DeviceInfo.getDisplayMetrics(getActivity());
		// Caps the dialog body at two thirds of the screen height; for example, a 1920-pixel-high
		// screen gives 1280, while a zero height leaves the layout height unchanged.
		int height=(int)(dMetrics.heightPixels*2/3.0);
		if(height>0){
			wrapView.getLayoutParams().height=height;
		}
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The adapter keeps a reference to the regions field, so showLevel and refreshLevel must
		// refill that same list in place rather than assign a new one.
		adapter=new CommonAdapter<Region>(getActivity(), R.layout.layout_region_item,regions) {
			@Override
			protected void convert(ViewHolder holder, Region region, int position) {
				bindRegion(holder,region,position);
			}

			protected void bindRegion(ViewHolder holder,final Region region,int position){
				holder.setText(R.id.id_region_name,region.getRegionName());
				//是否选中
				String selectCode=selectedIndex>=0 && selectedIndex < addressItems.size() ?
						addressItems.get(selectedIndex).getSelectCode() : "";
				// The check mark shows only on the row whose code equals, ignoring case, the code
				// chosen at the level now on screen; when selectedIndex is out of range, no
				// level's code is used.
				holder.setVisible(R.id.id_region_select,
						region.getRegionCode()!=null && region.getRegionCode().equalsIgnoreCase(selectCode) );
				holder.setOnClickListener(R.id.id_region_item, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onRegionSelected(region);
					}
				});
			}
		};
		recyclerView.setAdapter(adapter);
	}

	private static final int HANDLER_MSG_UPDATE_SELECT=1;
	private static final int HANDLER_MSG_SERVICE_DATA_NULL=0x1001;
	private static final int HANDLER_MSG_COMPLETED=0x1002;
	/**
	 * Created with no Looper argument, this handler runs on the looper of the thread that builds
	 * the fragment, so its updates to lists and views happen there and not on the executor thread.
	 */
	private Handler resultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what){
				// A request from loadChildRegions that returns children fills the placeholder
				// level it appended, which is always the last one.
				case HANDLER_MSG_UPDATE_SELECT:
					@SuppressWarnings("unchecked")
					List<Region> regionList=(List<Region>)msg.obj;
					addressItems.get(addressItems.size()-1).setRegionList(regionList);

					refreshLevel();
					break;

				// Reached when the last chosen region has no children: pendingCode holds that
				// region's code. The last title is the placeholder added by loadChildRegions, so
				// it is left out of the path; titles A, B and the placeholder give "A B " with a
				// trailing space.
				case HANDLER_MSG_COMPLETED:
					currentCode=pendingCode;
					if(null!=callback){
						StringBuilder sb=new StringBuilder();
						for(int i=0;i<titles.size()-1;i++){
							sb.append(titles.get(i)).append(" ");
						}
						callback.onAddressSelected(currentCode,sb.toString());
					}
					dismiss();
					break;
			}
			return true;
		}
	});

	/**
	 * Receives the levels rebuilt by fetchSubRegions and opens the deepest one. Only
	 * HANDLER_MSG_UPDATE_SELECT has an effect, so a completed or failed rebuild adds no levels.
	 */
	private Handler levelsHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what){
				case HANDLER_MSG_UPDATE_SELECT:
					@SuppressWarnings("unchecked")
					List<AddressItem> addressItemList=(List<AddressItem>)msg.obj;
					addressItems.addAll(addressItemList);
					showLevel(addressItems.size()-1);

					indicatorHelper.handlePageSelected(addressItems.size()-1);
					navigator.notifyDataSetChanged();
					break;
			}
			return true;
		}
	});


	private void onRegionSelected(Region region){
		// The list only ever shows the level at selectedIndex, so the tapped region belongs to
		// this entry.
		final AddressItem addressItem=addressItems.get(selectedIndex);
		// Rows left over from an earlier level while its child request is pending are ignored.
		if(null!=addressItem && !addressItem.getRegionList().contains(region)){
			return;
		}
		if(null!=addressItem){
			addressItem.setSelectCode(region.getRegionCode());
			addressItem.setTitle(region.getRegionName());
		}
		// The tapped level's code and title are updated, and then the levels below it are either
		// fetched or rebuilt.
		if(selectedIndex<addressItems.size()){
			if(selectedIndex>=0 && selectedIndex<titles.size()){
				titles.set(selectedIndex,region.getRegionName());
			}
			// Tapping in the deepest level simply requests the next level down.
			if(selectedIndex==addressItems.size()-1){
				loadChildRegions(region.getRegionCode());
			}else{
				Iterator<AddressItem> iterator=addressItems.iterator();
				Iterator<String> titleIterator=titles.iterator();
				int itemIndex=0;
				while(iterator.hasNext()){
					iterator.next();
					if(itemIndex>selectedIndex){
						LogUtil.e(TAG,"移除："+itemIndex);
						iterator.remove();
					}
					itemIndex++;
				}
				int titleIndex=0;
				while(titleIterator.hasNext()){
					titleIterator.next();
					if(titleIndex>selectedIndex){
						titleIterator.remove();
					}
					titleIndex++;
				}
				LogUtil.e(TAG,"mTitles:"+titles);
				loadChildRegions(region.getRegionCode());
			}
			navigator.notifyDataSetChanged();
		}
	}

    private void loadRegionPath(){
        // A preset code first loads its group of ancestor regions so the full path can be rebuilt;
        // any status other than 1 leaves the dialog without levels.
        if(!TextUtils.isEmpty(currentCode)){
            List<String> parentCodeList=new ArrayList<>();
            parentCodeList.add(currentCode);
            RegionLoader.loadRegions(getContext(),parentCodeList,new RegionLoader.RegionLoadCallback(){
                @Override
                public void onRegionsLoaded(int statusCode,String msg,List<RegionGroup> regionGroups){
					if(statusCode==1){
						buildTitlePath(regionGroups);
					}
                }
            });
        }else{
            addressItems.clear();
            // With no preset code, the top level is requested with parent code "0" after clearing
            // any earlier levels.
            loadChildRegions("0");
        }
    }
	
	private void setupIndicator(){
		indicator.setBackgroundColor(Color.WHITE);

		navigator=new CommonNavigator(getActivity());
		navigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				// One tab per entry in titles, so a tab for a new level appears as soon as
				// loadChildRegions adds its placeholder title, before its regions arrive.
				return titles.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
				simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
				simplePagerTitleView.setSelectedColor(Color.parseColor("#2fc78e"));
				simplePagerTitleView.setText(titles.get(index));
				simplePagerTitleView.setEllipsize(TextUtils.TruncateAt.END);
				simplePagerTitleView.setMaxEms(6);
				simplePagerTitleView.setTextSize(14);
				simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tapping a tab moves the indicator and shows that level's stored regions
						// without any new request.
						indicatorHelper.handlePageSelected(index);
						showLevel(index);
                    }
				});

				return simplePagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator indicator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator(context);
				indicator.setMode(net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator.MODE_NORMAL);
				indicator.setColors(Color.parseColor("#2fc78e"));
				return indicator;
			}

		});

		indicator.setNavigator(navigator);
		indicatorHelper.attachMagicIndicator(indicator);
		// Starts on the first tab without animation; later moves come from the handlers and tab
		// taps.
		indicatorHelper.handlePageSelected(0,false);
	}
	
	/**
	 * Index of the level shown in the list; every tap on a row applies to this level. showLevel
	 * stores it even when it is out of range, but the list is only refilled for a valid index.
	 */
	private int selectedIndex;
	private void showLevel(int page){
		selectedIndex=page;
		if(selectedIndex>=0 && selectedIndex<addressItems.size()){
			regions.clear();
			regions.addAll(addressItems.get(page).getRegionList());
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * addressItems and titles move together: entry i of each describes level i, and both are
	 * trimmed together in onRegionSelected.
	 */
	private List<AddressItem> addressItems=new ArrayList<>();
	private List<String> titles=new ArrayList<>();

	/**
	 * Finds the group whose code equals currentCode and climbs from that region to its parents,
	 * one match per pass. The number of passes is capped at the group's size, so a broken chain
	 * cannot loop forever. For regions D with parent C, C with parent P, and P with parent X, the
	 * reversed lists are titles P, C, D; codes P, C, D; and parent codes X, P, C. With no matching
	 * group, all three lists stay empty.
	 */
	private void buildTitlePath(List<RegionGroup> regionGroups){
		List<String> titleList=new ArrayList<>();
		List<String> parentCodeList=new ArrayList<>();
		List<String> codeList=new ArrayList<>();
		for(RegionGroup regionGroup:regionGroups){
			if(!currentCode.equalsIgnoreCase(regionGroup.getRegionCode())) continue;
			List<Region> regionList=regionGroup.getRegions();
			String parentCode=regionGroup.getRegionCode();
			int size=regionList.size();
			for(int i=0;i<size;i++){
				for(Region region:regionList){
					if(parentCode.equalsIgnoreCase(region.getRegionCode())){
						//refresh parentCode
						parentCode=region.getParentCode();
						titleList.add(region.getRegionName());
						codeList.add(region.getRegionCode());
						parentCodeList.add(parentCode);
						break;
					}
				}
			}
			Collections.reverse(titleList);
			Collections.reverse(parentCodeList);
			Collections.reverse(codeList);
			titles.addAll(titleList);
			break;
		}
		// The argument order is intentional: fetchSubRegions uses the second list as the parent
		// code for each request and the third as the code marked chosen at that level.
		fetchSubRegions(titleList,parentCodeList,codeList);
	}

	/**
	 * Holds the parent code of the latest child request; once that request reports no children, it
	 * becomes the final chosen code.
	 */
	private String pendingCode;

	private void loadChildRegions(final String parentCode){
		pendingCode=parentCode;
		//更新选中地址
		AddressItem addressItem=new AddressItem();
		addressItem.setParentCode(parentCode);
		addressItem.setTitle(getString(R.string.common_pls_select));
		addressItem.setSelectCode("");
		addressItem.setRegionList(new ArrayList<Region>());
		titles.add(getString(R.string.common_pls_select));
		LogUtil.e(TAG,"titleList:"+ titles);
		addressItems.add(addressItem);
		selectedIndex=addressItems.size()-1;

		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Map<String,Object> params=new HashMap<String,Object>(3);
				params.put("userId", UserSession.getInstance().getUserId(getContext()));
				params.put("token", UserSession.getInstance().getToken(getContext()));
				params.put("parentCode",parentCode);
				ServiceDataRegion serviceData=new ServiceApi().fetchAs(getContext(), ServicePath.UrlTypeEnum.RegionList,
						params, ServiceDataRegion.class);
				Message message=resultHandler.obtainMessage();
				if(serviceData!=null){
					if(serviceData.getStatus()==1){
						if(serviceData.getFields()!=null && serviceData.getFields().size()>0){
							message.what=HANDLER_MSG_UPDATE_SELECT;
							message.obj=serviceData.getFields();
						}else{
							//下拉表示没有子地区了
							message.what=HANDLER_MSG_COMPLETED;
						}
					}else{
						// A failed status is used directly as the message code, and resultHandler
						// takes no action on it.
						message.what=serviceData.getStatus();
					}
				}else{
					message.what=HANDLER_MSG_SERVICE_DATA_NULL;
				}
				resultHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Shows the level just filled by resultHandler and moves the tab indicator onto it.
	 */
	private void refreshLevel(){
		LogUtil.e(TAG,"frag size:"+(addressItems.size()-1));
		AddressItem addressItem=addressItems.get(addressItems.size()-1);
		regions.clear();
		regions.addAll(addressItem.getRegionList());
		adapter.notifyDataSetChanged();

		navigator.notifyDataSetChanged();
		//指标位次更新
		indicatorHelper.handlePageSelected(addressItems.size()-1);
	};

	/**
	 * Issues one request per level in order, each asking for the siblings of the path region at
	 * that level. Every level that returns regions becomes an entry whose chosen code is the
	 * path's own code. message.what is overwritten on each pass, so only the last request decides
	 * whether the collected levels are posted; with empty lists the message keeps what 0 and is
	 * ignored.
	 */
	private void fetchSubRegions(final List<String> titleList,final List<String> codeList,final List<String> currentCodeList){
		LogUtil.e(TAG,"title List:"+titleList+",codeList:"+codeList);

		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				List<AddressItem> addressItemList=new ArrayList<>();
				Map<String,Object> params=new HashMap<String,Object>(3);
				params.put("userId", UserSession.getInstance().getUserId(getContext()));
				params.put("token", UserSession.getInstance().getToken(getContext()));
				Message message=levelsHandler.obtainMessage();
				for(int i=0;i<codeList.size();i++){
					params.put("parentCode",codeList.get(i));
					ServiceDataRegion serviceData=new ServiceApi().fetchAs(getContext(), ServicePath.UrlTypeEnum.RegionList,
							params, ServiceDataRegion.class);
					if(serviceData!=null){
						if(serviceData.getStatus()==1 && serviceData.getFields()!=null && serviceData.getFields().size()>0){
							AddressItem addressItem=new AddressItem();
							addressItem.setTitle(titleList.get(i));
							addressItem.setSelectCode(currentCodeList.get(i));
							addressItem.setRegionList(serviceData.getFields());
							addressItemList.add(addressItem);

							message.what=HANDLER_MSG_UPDATE_SELECT;
						}else if(serviceData.getStatus()==1){
							//下拉表示没有子地区了
							message.what=HANDLER_MSG_COMPLETED;
						}else{
							message.what=serviceData.getStatus();
							message.obj=serviceData.getMsg();
						}
					}else{
						message.what=HANDLER_MSG_COMPLETED;
					}
				}
				if(message.what==HANDLER_MSG_UPDATE_SELECT){
					message.obj=addressItemList;
				}
				levelsHandler.sendMessage(message);
			}
		});
	}

    /**
     * Receives the final region code and the space-separated names of the chosen levels, just
     * before the dialog dismisses itself.
     */
    private SelectAddressCallback callback;
    public interface SelectAddressCallback{
        void onAddressSelected(String addressCode,String addressPath);
    }

    public void setCallback(SelectAddressCallback callback){
        this.callback=callback;
    }
}
