/*
 * Adds nothing to FlowLayout: its single constructor forwards the context and XML attributes, the
 * pair that layout inflation calls.
 */
package in.eltedor.ui.sku;

import android.content.Context;
import android.util.AttributeSet;

import com.zhy.view.flowlayout.FlowLayout;

/**
 * 规格标签的容器：子View从左到右排列，一行放不下时换行（流式布局），子View的外边距计入。
 * 排列由 FlowLayout 完成。
 */
public class SKUViewGroup extends FlowLayout {

    public SKUViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
