/*
 * Presents a dialog listing regions in a RecyclerView and marks the one whose name matches the
 * selected name, ignoring case. newInstance puts the selected name and the region list into the
 * arguments, onCreate reads them back, and onViewCreated fills the list. When no regions were
 * passed, it falls back to names from a string-array resource. Tapping a row hands that region to
 * the listener set through setRegionSelectListener and closes the dialog.
 */
package in.eltedor.ui.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.Region;

import java.util.ArrayList;

public class SelectCountryFrag extends DialogFragment {
    private static final String TAG = SelectCountryFrag.class.getSimpleName();

    private RecyclerView countryList;
    private String selectedCountry;
    /**
     * Either the list from the arguments or, if that was null or empty, one built from the
     * resource names.
     */
    private ArrayList<Region> regions;

    private static final String ARG_REGIONS = "arg_regions";
    private static final String ARG_SELECTED = "arg_selected";

    /**
     * Held only in this field, not in the arguments, so a fragment the system recreates has no
     * listener until it is set again; a tap then just dismisses.
     */
    private RegionSelectListener listener;


    public static SelectCountryFrag newInstance(String selected, ArrayList<Region> countries){
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SELECTED, selected);
        bundle.putSerializable(ARG_REGIONS, countries);
        SelectCountryFrag frag = new SelectCountryFrag();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments to be set, as newInstance does; selectedCountry may be null, and
        // then no row is marked.
        selectedCountry = getArguments().getString(ARG_SELECTED);
        regions = (ArrayList<Region>) getArguments().getSerializable(ARG_REGIONS);
    }

    public void setRegionSelectListener(RegionSelectListener listener){
        this.listener = listener;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_select_country, container);
        countryList = (RecyclerView) root.findViewById(R.id.id_lv_country);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.logError(TAG, "onViewCreated()");
        initCountryList();
    }

    private void initCountryList() {
        // Fallback regions carry only a name and no other Region data.
        if(regions == null || regions.size() <= 0){
            String[] list = getResources().getStringArray(R.array.stripePayCountryList);
            LogUtil.logError(TAG, "list:" + list.length);
            regions = new ArrayList<>();
            for(String name : list){
                Region region = new Region();
                region.setRegionName(name);
                regions.add(region);
            }
        }

        countryList.setLayoutManager(new LinearLayoutManager(getContext()));
        countryList.setAdapter(new CommonAdapter(getContext(), R.layout.item_pay_country, regions) {
            @Override
            protected void convert(ViewHolder holder, Object o, int position) {
                bindCountry(holder, (Region) o, position);
            }

            protected void bindCountry(ViewHolder holder, final Region region, int position){
                // Reads the region from regions by position, the same list given to the adapter.
                final Region country = regions.get(position);
                holder.setText(R.id.id_country_name, country.getRegionName());
                // The comparison ignores case, so a selected value of france marks a row named
                // France.
                if(!(country.getRegionName().equalsIgnoreCase(selectedCountry))){
                    holder.setBackgroundRes(R.id.id_iv_country_selected, R.drawable.unchecked_country);
                } else {
                    holder.setBackgroundRes(R.id.id_iv_country_selected, R.drawable.cheked_country);
                }
                holder.setOnClickListener(R.id.id_item_country, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.logError(TAG, "onclick:");
                        if(listener != null){
                            listener.onRegionSelected(country);
                        }
                        // Dismisses after the listener call, whether or not a listener is set.
                        SelectCountryFrag.this.dismiss();
                    }
                });
            }
        });
    }

    public interface RegionSelectListener {
        void onRegionSelected(Region region);
    }
}
