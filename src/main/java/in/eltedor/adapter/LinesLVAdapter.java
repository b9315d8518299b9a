/*
 * Renders VPN line rows inside a swipe menu. Each row shows a localized name, a free or VIP icon,
 * an optional description, a signal icon or a progress view, and a stick button that the swipe
 * reveals. Row clicks and stick clicks are passed by position to the listener given at
 * construction, and a stick click first closes the swipe menu. The selected line is highlighted
 * only when the "auto_select_tab" preference is "TabUser". setSignalPic ranks each line's signal
 * against the list size.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.VpnLine;
import in.eltedor.entity.VpnLineName;
import in.eltedor.view.swipemenu.SwipeMenuLayout;

import java.util.List;

public class LinesLVAdapter extends BaseAdapter {
    private static final String TAG = LinesLVAdapter.class.getSimpleName();
    private Context context;
    private List<VpnLine> mData;
    /**
     * May be null, in which case clicks are ignored.
     */
    private LinesItemListener mItemEvent;

    public LinesLVAdapter(Context baseContext, List<VpnLine> mData, LinesItemListener itemEvent) {
        this.mData = mData;
        this.context = baseContext;
        mItemEvent = itemEvent;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public VpnLine getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinesViewHolder holder = null;
        if (convertView == null) {
            holder = new LinesViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_swipe_lines, parent, false);
            holder.swipeMenu = (SwipeMenuLayout) convertView.findViewById(R.id.id_swipe_lines_view);
            holder.stickButton= (TextView) convertView.findViewById(R.id.line_stick_btn);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.id_item_ll_lines);
            holder.addressText = (TextView) convertView.findViewById(R.id.select_service_item_address);
            holder.vpnIcon = (ImageView) convertView.findViewById(R.id.is_vpn_img);
            holder.progressView = convertView.findViewById(R.id.load_data_progress);
            holder.signalIcon = (ImageView) convertView.findViewById(R.id.id_iv_line_signal);
            holder.briefText = (TextView) convertView.findViewById(R.id.id_line_brief_des);
            holder.stickArrow = (ImageView) convertView.findViewById(R.id.id_iv_stick_arrow);
            convertView.setTag(holder);
        } else {
            holder =  (LinesViewHolder) convertView.getTag();
        }

        VpnLine tempVpnLine = getItem(position);
        // Uses the name whose language matches the locale string from VpnUtils. If several match,
        // the last one wins; if none match, a recycled row keeps its earlier text.
        for (VpnLineName vpnLineName : tempVpnLine.getLineName()) {
            if (VpnUtils.getLocaleUnderscore(context).equals(vpnLineName.getLanguage())) {
                holder.addressText.setText(vpnLineName.getName());
            }
        }

        // The preference defaults to "TabChina", so with no stored value no background is set here
        // and recycled rows keep their earlier colour.
        if("TabUser".equalsIgnoreCase(VpnUtils.getStringPref(context,"auto_select_tab","TabChina"))) {
            VpnLine selectedVpnLine = VpnUtils.getSelectedLine(context);
            // The selected line gets the common background colour and every other line gets white.
            if (selectedVpnLine != null && selectedVpnLine.equals(tempVpnLine) == true) {
                holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_color));
            } else {
                holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
        }

        // mode 0: free line, mode 1: VIP line
        if (tempVpnLine.getMode() == 0) {
            // Modes other than 0 and 1 set no icon, so a recycled row keeps its previous one.
            holder.vpnIcon.setImageResource(R.drawable.free_line_img);
        } else if (tempVpnLine.getMode() == 1) {
            holder.vpnIcon.setImageResource(R.drawable.vip_line_img);
        }

        /**
         * 设置描述信息
         */
        if (TextUtils.isEmpty(tempVpnLine.getDesc())) {
            holder.briefText.setVisibility(View.GONE);
        } else {
            holder.briefText.setVisibility(View.VISIBLE);
            holder.briefText.setText(tempVpnLine.getDesc());
        }

        // A favorite value above 0 marks the line as stuck: the arrow is shown and the button
        // offers unstick in green. Otherwise the arrow is hidden and the button offers stick in
        // gray.
        if (tempVpnLine.getFavorite() > 0) {
            holder.stickArrow.setVisibility(View.VISIBLE);
            holder.stickButton.setText(context.getString(R.string.line_unstick));
            holder.stickButton.setBackgroundColor(ContextCompat.getColor(context, R.color.cl1cba9b));
            holder.stickButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.stickArrow.setVisibility(View.GONE);
            holder.stickButton.setText(context.getString(R.string.line_stick));
            holder.stickButton.setBackgroundColor(ContextCompat.getColor(context, R.color.clb5b5b5));
            holder.stickButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        setSignalPic(tempVpnLine, holder);

        // Listeners are replaced on every bind, so a recycled row reports its current position,
        // not the one it had before.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemEvent != null) {
                    mItemEvent.onItemClick(v, position);
                }
            }
        });

        // A final copy is needed so the anonymous listener can reach the holder.
        final LinesViewHolder finalHolder = holder;
        holder.stickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu closes before the listener runs, so the row is shut even if the
                // listener changes the list.
                finalHolder.swipeMenu.quickClose();
                if (mItemEvent != null) {
                    mItemEvent.onStickClick(v, position);
                }
            }
        });

        return convertView;
    }

    private class LinesViewHolder {
        private SwipeMenuLayout swipeMenu;
        private TextView stickButton;
        private LinearLayout itemLayout;
        private TextView addressText;
        private ImageView vpnIcon;
        private View progressView;
        private ImageView signalIcon;
        private TextView briefText;
        private ImageView stickArrow;
    }

    /**
     * Shows either the signal icon or the progress view. It does nothing while the list is empty
     * or the line is null.
     */
    private void setSignalPic(VpnLine vpnLine, LinesViewHolder holder) {
        if (mData != null && mData.size() > 0) {
            if (vpnLine != null) {
                int mSignal = vpnLine.getClientSignal();
                String mSpeed = vpnLine.getClientTestSpeed();
                // A speed string containing "P" counts as a finished test, and its last character
                // is cut off. Any other string, including null, shows the progress view instead.
                if (mSpeed != null && mSpeed.contains("P")) {
                    holder.progressView.setVisibility(View.GONE);
                    holder.signalIcon.setVisibility(View.VISIBLE);
                    String mSpeedMs = mSpeed.substring(0, mSpeed.length() - 1);

                    // If the remaining text equals this fixed string, the no-signal icon is shown
                    // instead of a ranked one.
                    if (!mSpeedMs.equalsIgnoreCase("\u8d85\u65f6")) {
                        // The thresholds scale with the list size. With 9 lines mCount is 10: a
                        // signal of 2 or less gives icon a, 3 to 6 gives b, and 7 or more gives c.
                        int mCount = mData.size() + 1;
                        if (mSignal <= mCount * 0.2) {
                            holder.signalIcon.setImageResource(R.drawable.delay_signal_a);
                        } else if (mSignal > mCount * 0.2 && mSignal < mCount * 0.7) {
                            holder.signalIcon.setImageResource(R.drawable.delay_signal_b);
                        } else {
                            holder.signalIcon.setImageResource(R.drawable.delay_signal_c);
                        }
                    } else {
                        holder.signalIcon.setImageResource(R.drawable.delay_signal_no);
                    }
                } else {
                    holder.signalIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 接口，用于传递被点击事件
     */
    public interface LinesItemListener {
        /**
         * position is the row's index in the adapter's list.
         */
        void onItemClick(View view, int position);

        /**
         * Called after the row's swipe menu has been closed.
         */
        void onStickClick(View view, int position);
    }
}
