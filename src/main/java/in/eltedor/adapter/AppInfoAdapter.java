/*
 * Binds a list of AppInfo records into rows that show an app's name, its icon looked up through
 * AppManager, and an add or delete badge chosen by the record's sort key. Tapping the badge flips
 * the sort key, re-sorts the very list the caller passed in, redraws every row and then tells the
 * OnAppSelectListener; removal first waits for a CommonDlg confirmation. Category headers are
 * decided per row by comparing its sort key with the previous row's, so they depend on the list's
 * current order.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.AppInfo;
import in.eltedor.ui.intelligentmodel.AppManager;
import in.eltedor.view.SweetAlert.CommonDlg;

import java.util.Collections;
import java.util.List;

/**
 * Lists apps under sticky category headers; tapping the icon adds an app or, after confirmation, removes it.
 */

public class AppInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag values set on each row's itemView to record which header case it hit; for sort keys [1,
     * 1, 0] the rows get FIRST, NO and NEW in turn.
     */
    public final static int TAG_FIRST_HEADER = 1;
    public final static int TAG_NEW_HEADER = 2;
    public final static int TAG_NO_HEADER = 3;

    private static final String TAG = AppInfoAdapter.class.getSimpleName();

    /**
     * Held by reference, not copied, so the in-place sorts below reorder the caller's list too.
     */
    private List<AppInfo> appList;
    private Context context;
    private OnAppSelectListener selectListener;

    public AppInfoAdapter(Context context, List<AppInfo> appList, OnAppSelectListener listener) {
        super();
        this.context = context;
        this.appList = appList;
        selectListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so RecyclerView can add it later; every
        // row uses this one layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_info, parent, false);
        RecyclerView.ViewHolder holder = new AppViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            final AppViewHolder viewHolder = (AppViewHolder) holder;
            // The click listener below captures this record, so each rebind replaces the listener
            // with one tied to the row's current item.
            final AppInfo appInfo = appList.get(position);
            viewHolder.nameView.setText(appInfo.getAppName());
            viewHolder.logoView.setImageDrawable(AppManager.getInstance().getAppIcon(context, appInfo.getPackageName()));
            // sort key 1 marks a selected app, 0 an unselected one
            if (appInfo.getSortKey() == 1) {
                viewHolder.selectedIcon.setBackgroundResource(R.drawable.pic_item_del);
            } else {
                viewHolder.selectedIcon.setBackgroundResource(R.drawable.pic_item_add);
            }

            viewHolder.selectedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sort key is read at click time, not at bind time, so the branch follows
                    // any change made since the row was drawn.
                    if (appInfo.getSortKey() == 1) {
                        final CommonDlg dlg = new CommonDlg(context);
                        dlg.setTitleText(String.format(context.getString(R.string.is_confirm_remove), appInfo.getAppName())).setCancelText(context.getString(R.string.common_cancel))
                                .setConfirmText(context.getString(R.string.common_confirm))
                                .setSureClickListener(new CommonDlg.onSureClickListener() {
                                    @Override
                                    public void onSure(String warn) {
                                        LogUtil.logError(TAG, "删除信息");
                                        appInfo.setSortKey(0);
                                        // Re-sorting regroups the record under its new key;
                                        // notifyDataSetChanged then rebinds all rows so badges and
                                        // headers are recomputed, and only after that is the
                                        // listener told.
                                        Collections.sort(appList);
                                        notifyDataSetChanged();
                                        if (selectListener != null) {
                                            selectListener.onItemRemoved(appInfo);
                                        }
                                    }
                                }).show();

                    } else {
                        // Adding skips the confirmation dialog and takes effect at once.
                        appInfo.setSortKey(1);
                        Collections.sort(appList);
                        notifyDataSetChanged();
                        if (selectListener != null) {
                            selectListener.onItemSelected(appInfo);
                        }
                    }
                }
            });

            // The first row always carries a header, since there is no previous row to compare
            // with.
            if (position == 0) {
                viewHolder.headerView.setVisibility(View.VISIBLE);
                viewHolder.headerView.setText(appInfo.getCategoryName(context));
                viewHolder.itemView.setTag(TAG_FIRST_HEADER);
            } else {
                // A header appears wherever the sort key differs from the row above, so rows with
                // equal keys share one header only while they sit next to each other.
                boolean preSame = appInfo.getSortKey() == appList.get(position - 1).getSortKey();
                if (!preSame) {
                    viewHolder.headerView.setVisibility(View.VISIBLE);
                    viewHolder.headerView.setText(appInfo.getCategoryName(context));
                    viewHolder.itemView.setTag(TAG_NEW_HEADER);
                } else {
                    // Hiding must be explicit because a recycled holder may still show a header
                    // from an earlier row.
                    viewHolder.headerView.setVisibility(View.GONE);
                    viewHolder.itemView.setTag(TAG_NO_HEADER);
                }
            }
            // Every row, header or not, carries its category name as content description.
            viewHolder.itemView.setContentDescription(appInfo.getCategoryName(context));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return appList == null ? 0 : appList.size();
    }


    public class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView headerView;
        private final ImageView logoView;
        public TextView nameView;
        public ImageView selectedIcon;

        public AppViewHolder(View itemView) {
            super(itemView);
            headerView = (TextView) itemView.findViewById(R.id.tv_sticky_header_view);
            logoView = (ImageView) itemView.findViewById(R.id.id_iv_app_logo);
            nameView = (TextView) itemView.findViewById(R.id.id_tv_app_name);
            selectedIcon = (ImageView) itemView.findViewById(R.id.id_iv_app_selected);
        }

    }

    /**
     * Callbacks run after the record's sort key has changed and the list has been re-sorted;
     * onItemRemoved fires only once the user confirms.
     */
    public interface OnAppSelectListener {

        void onItemSelected(AppInfo app);

        void onItemRemoved(AppInfo app);

    }
}
