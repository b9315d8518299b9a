/*
 * Extends ScrollView with its three standard constructors and a setter that stores an
 * OnScrollListener, whose callback takes a vertical scroll offset as an int.
 */
package in.eltedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class IntelliModuleScrollView extends ScrollView {

    /**
     * Holds the single listener. A later call to the setter replaces it.
     */
    private OnScrollListener onScrollListener;
    private int lastScrollY;

    public IntelliModuleScrollView(Context context) {
        super(context);
    }

    public IntelliModuleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelliModuleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
