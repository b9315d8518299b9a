/*
 * Wraps a PopupWindow built from PopupWindowBuilder. The builder collects the content, focus,
 * outside-touch and dismiss settings, and create passes the builder to the private constructor,
 * which configures the window once. Afterwards only showAsDropDown is exposed, and the window
 * cannot be reconfigured.
 */
package in.eltedor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口，由 PopupWindowBuilder 建造。The window wraps its content view; a window that closes
 * on an outside touch gets a transparent background, which PopupWindow needs to see that touch.
 */
public class CustomPopWindow {

    private final PopupWindow mPopupWindow;

    private CustomPopWindow(PopupWindowBuilder builder) {
        View contentView = builder.mContentView;
        // A given View takes precedence over the layout id. Inflating with a null parent ignores
        // the root's layout_* attributes, and WRAP_CONTENT sizes the window instead.
        if (contentView == null) {
            contentView = LayoutInflater.from(builder.mContext).inflate(builder.mLayoutId, null);
        }
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(builder.mFocusable);
        mPopupWindow.setOutsideTouchable(builder.mOutsideTouchable);
        if (builder.mOutsideTouchable) {
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // With no listener given, the window keeps no dismiss listener.
        if (builder.mOnDismissListener != null) {
            mPopupWindow.setOnDismissListener(builder.mOnDismissListener);
        }
    }

    /**
     * 显示在 anchor 的下方，偏移 xOff、yOff
     */
    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        // Returns this so the call can follow create in a chain.
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public static class PopupWindowBuilder {
        private final Context mContext;
        private View mContentView;
        private int mLayoutId;
        /**
         * By default the window takes focus and closes on an outside touch.
         */
        private boolean mFocusable = true;
        private boolean mOutsideTouchable = true;
        private PopupWindow.OnDismissListener mOnDismissListener;

        public PopupWindowBuilder(Context context) {
            mContext = context;
        }

        /**
         * 内容布局
         */
        public PopupWindowBuilder setView(int layoutId) {
            // Clearing mContentView means whichever setView call comes last decides the content.
            mLayoutId = layoutId;
            mContentView = null;
            return this;
        }

        public PopupWindowBuilder setView(View view) {
            mContentView = view;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            mOutsideTouchable = outsideTouchable;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        /**
         * Each call builds a new window from the current settings, so one builder can create
         * several windows.
         */
        public CustomPopWindow create() {
            return new CustomPopWindow(this);
        }
    }
}
