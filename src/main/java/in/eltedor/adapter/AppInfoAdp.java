/*
 * Binds a list of app entries to list rows that show each app's icon and name. getView reuses
 * recycled rows through a holder kept in the view's tag, so child views are looked up only when a
 * row is first inflated. The icon is fetched by package name from the AppManager singleton on
 * every bind. A null list gives zero rows.
 */
package in.eltedor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.entity.AppInfo;
import in.eltedor.ui.intelligentmodel.AppManager;

import java.util.List;

public class AppInfoAdp extends BaseAdapter {
    private Context mContext;
    private List<AppInfo> mDatas;

    public AppInfoAdp(Context context, List<AppInfo> data) {
        mContext = context;
        mDatas = data;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never calls getItem or getView for it.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public AppInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfoViewHolder holder;
        if (convertView == null) {
            // Inflating with no parent means the layout_* parameters on the layout's root are not
            // applied.
            convertView = View.inflate(mContext, R.layout.item_app_info, null);
            holder = new AppInfoViewHolder();
            holder.appLogo= (ImageView) convertView.findViewById(R.id.id_iv_app_logo);
            holder.appName = (TextView) convertView.findViewById(R.id.id_tv_app_name);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.id_iv_app_selected);
            // The holder travels with the row view, so a recycled row gets it back from getTag
            // instead of searching its children again.
            convertView.setTag(holder);
        } else {
            holder = (AppInfoViewHolder) convertView.getTag();
        }
        AppInfo appInfo = getItem(position);
        // The icon is looked up again on every bind, including for recycled rows.
        Drawable appIcon = AppManager.getInstance().getAppIcon(mContext, appInfo.getPackageName());
        holder.appLogo.setImageDrawable(appIcon);
        holder.appName.setText(appInfo.getAppName());

        return convertView;
    }


    class AppInfoViewHolder {
        private ImageView appLogo;
        private TextView appName;
        private ImageView selectedIcon;
    }
}
