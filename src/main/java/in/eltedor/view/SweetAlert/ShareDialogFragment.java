/*
 * Shows a share sheet anchored to the bottom of the screen. It lays out a list of ShareMsgInfo
 * entries as a grid of icon-and-label cells and passes the tapped entry to the hosting activity.
 * The list travels through the fragment arguments: newInstance puts it into a Bundle, onCreate
 * copies it into infoList, and the inner adapter reads infoList to size and fill the grid.
 * onCreateDialog builds the window and wires up the grid, so it relies on onCreate having filled
 * infoList first. A tap forwards the chosen entry only when the activity implements
 * ConfirmShareCallBack, and the dialog is dismissed either way.
 */
package in.eltedor.view.SweetAlert;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.ShareMsgInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, Serializable {

    private static final String TAG = "ShareDialogFragment";
    private GridView mGridView;
    private ShareAdapter mAdapter;
    private ArrayList<ShareMsgInfo> infoList;

    /**
     * Key under which newInstance stores the list and onCreate reads it back, so both sides must
     * use this same field.
     */
    private static String shareInfo = "shareInfo";

    /**
     * Looked up on the hosting activity, not on a target fragment. onItemClick checks
     * getActivity() for this interface before calling it.
     */
    public interface ConfirmShareCallBack {
        void onConfirmShare(ShareMsgInfo shareMsgInfo);
    }

    /**
     * Putting the list in setArguments rather than a field lets it come back when the framework
     * recreates the fragment, because the arguments Bundle is restored with it. A null list is
     * stored as null and later leaves infoList null.
     */
    public static ShareDialogFragment newInstance(ArrayList<ShareMsgInfo> infoList) {
        LogUtil.logError(TAG, "infoList === " + infoList);
        Bundle bundle = new Bundle();
        bundle.putSerializable(shareInfo, infoList);

        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<ShareMsgInfo> infoArrayList = (ArrayList<ShareMsgInfo>)bundle.getSerializable(shareInfo);
            // A missing or empty list leaves infoList null. getCount then returns 0 and the grid
            // shows no cells.
            if (infoArrayList != null && infoArrayList.size() > 0) {
                infoList = new ArrayList<>();
                infoList.addAll(infoArrayList);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.invite_share_dialog_feragment);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消

        Window window = dialog.getWindow();
        // When getWindow returns null, the dialog keeps its default animation, placement and
        // width.
        if (null != window) {
            window.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Bottom gravity with MATCH_PARENT width stretches the dialog across the full bottom
            // edge of the screen.
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // init runs after setContentView so that findViewById can locate the grid inside the
        // inflated layout.
        init(dialog);
        return dialog;
    }

    private void init(Dialog dialog) {
        mGridView = dialog.findViewById(R.id.invite_share_gv);
        mGridView.setOnItemClickListener(this);
        mAdapter = new ShareAdapter();
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes infoList directly, because the adapter serves cells from the same list
        // in the same order. If the activity lacks the callback, the tap only closes the dialog.
        if (getActivity() instanceof ConfirmShareCallBack) {
            ConfirmShareCallBack confirmShareCallBack = (ConfirmShareCallBack) getActivity();
            LogUtil.logInfo(TAG, "点击分享的gridView === " + infoList.get(position));
            confirmShareCallBack.onConfirmShare(infoList.get(position));
        }
        dismiss();
    }

    private class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against infoList being null when onCreate found no usable list.
            return infoList != null ? infoList.size() : 0;
        }

        @Override
        public ShareMsgInfo getItem(int position) {
            return infoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Cell ids are just positions, because the entries carry no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Recycled cells already carry their ViewHolder as a tag, so inflation and
            // findViewById happen once per cell view, not on every bind.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.invite_share_dialog_feragment_item, null);
                viewHolder = new ViewHolder();
                viewHolder.itemIcon = convertView.findViewById(R.id.invite_share_item_icon);
                viewHolder.itemText = convertView.findViewById(R.id.invite_share_item_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ShareMsgInfo shareMsgInfo = getItem(position);
            setItemInfo(viewHolder, shareMsgInfo);
            return convertView;
        }

        private void setItemInfo(ViewHolder viewHolder, ShareMsgInfo shareMsgInfo) {
            if (viewHolder != null && shareMsgInfo != null) {
                LogUtil.logInfo(TAG, "设置分享GridView的图标及渠道名字 === " + shareMsgInfo.getTarget());
                // Targets are matched exactly and case-sensitively. A null target throws
                // NullPointerException in the String switch. Any target not listed leaves the cell
                // untouched: a fresh cell keeps the item layout's defaults, and a recycled one
                // keeps its previous icon and label.
                switch (shareMsgInfo.getTarget()) {
                    case "WeChat":
                        viewHolder.itemIcon.setBackgroundResource(R.drawable.invite_icon_wechat);
                        viewHolder.itemText.setText(getString(R.string.invite_friend_weixin));
                        break;
                    case "moments":
                        viewHolder.itemIcon.setBackgroundResource(R.drawable.invite_icon_moments);
                        viewHolder.itemText.setText(getString(R.string.invite_friend_wechat));
                        break;
                    case "QQ":
                        viewHolder.itemIcon.setBackgroundResource(R.drawable.invite_icon_qq);
                        viewHolder.itemText.setText(getString(R.string.invite_friend_qq));
                        break;
                    case "Qzone":
                        viewHolder.itemIcon.setBackgroundResource(R.drawable.invite_icon_qzone);
                        viewHolder.itemText.setText(getString(R.string.invite_friend_qzone));
                        break;
                    case "Sina":
                        viewHolder.itemIcon.setBackgroundResource(R.drawable.invite_icon_weibo);
                        viewHolder.itemText.setText(getString(R.string.invite_friend_weibo));
                        break;
                    case "Facebook":
                        viewHolder.itemIcon.setBackgroundResource(R.drawable.invite_icon_facebook);
                        viewHolder.itemText.setText(getString(R.string.invite_friend_facebook));
                        break;
                    case "Twitter":
                        viewHolder.itemIcon.setBackgroundResource(R.drawable.invite_icon_twitter);
                        viewHolder.itemText.setText(getString(R.string.invite_friend_twitter));
                        break;
                    case "GooglePlus":
                        viewHolder.itemIcon.setBackgroundResource(R.drawable.invite_icon_google_plus);
                        viewHolder.itemText.setText(getString(R.string.invite_friend_google));
                        break;
                    case "Email":
                        viewHolder.itemIcon.setBackgroundResource(R.drawable.invite_icon_email);
                        viewHolder.itemText.setText(getString(R.string.invite_friend_email));
                        break;
                    case "Link":
                        viewHolder.itemIcon.setBackgroundResource(R.drawable.invite_icon_copy_link);
                        viewHolder.itemText.setText(getString(R.string.invite_friend_link));
                        break;
                }
            }
        }

    }

    /**
     * Caches the icon and label views of one grid cell. getView stores it on the cell as its tag.
     */
    private class ViewHolder {
        private ImageView itemIcon;
        private TextView itemText;
    }
}
