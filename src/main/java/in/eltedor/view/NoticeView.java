/*
 * Cycles through a list of notice strings in a ViewFlipper, one single-line centred TextView per
 * notice, every three seconds, using slide-style animations. addNotice rebuilds all children from
 * the list and tags each child with its index. A click reads that index back, looks up the raw
 * string in the stored list and passes both to the listener.
 */
package in.eltedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import in.eltedor.R;
import in.eltedor.common.util.UrlUtils;

import java.util.List;

/**
 * 走马灯公告控件
 */
public class NoticeView extends ViewFlipper implements View.OnClickListener {

    private String TAG = NoticeView.class.getSimpleName();

    private Context mContext;
    private List<String> mNotices;
    private OnNoticeClickListener mOnNoticeClickListener;

    public NoticeView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Both constructors run init, which sets the flip interval, padding and animations.
     */
    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // The flip interval is 3000 ms. The 5 dp of horizontal padding is converted to pixels for
        // the current display.
        this.setFlipInterval(3000);
        this.setPadding(dp2px(5), 0, dp2px(5), 0);
        this.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.notice_in));
        this.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.notice_out));
    }

    public void addNotice(List<String> notice){
        // Clearing first makes repeated calls replace the notices instead of appending to them. A
        // null list throws at size().
        this.removeAllViews();
        mNotices = notice;
        for (int i = 0; i < notice.size(); i++) {
            String content = notice.get(i);
            TextView view = new TextView(mContext);
            // The size is 11 sp, the default unit of setTextSize.
            view.setTextSize(11);
            view.setMaxLines(1);
            view.setGravity(Gravity.CENTER);
            // If the HTML conversion throws, the view stays empty but is still added, so child
            // indices keep matching list positions.
            try {
                view.setText(UrlUtils.fromHtml(content));
            } catch (Exception e) {
            }
            // onClick unboxes this index to find the notice again in mNotices.
            view.setTag(i);
            view.setOnClickListener(this);
            this.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onClick(View v) {
        int tag = (int) v.getTag();
        // Reads from the list passed to the last addNotice, so changes the caller makes to that
        // list afterwards show up here.
        String content = mNotices.get(tag);
        if (mOnNoticeClickListener != null) {
            mOnNoticeClickListener.onNotieClick(tag, content);
        }
    }

    public void setOnNoticeClickListener(OnNoticeClickListener listener) {
        mOnNoticeClickListener = listener;
    }

    /**
     * The result is truncated to an int. For example, 5 dp at a density of 2.0 gives 10 px.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    public interface OnNoticeClickListener {
        void onNotieClick(int tag, String notice);
    }
}
