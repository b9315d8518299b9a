/*
 * Extends AppCompatTextView, is created from code, and carries three plain values (a select
 * status, a SKU id and a group id) through getters and setters that do not change its text or
 * drawing.
 */
package in.eltedor.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

public class PropertyTextView extends AppCompatTextView {
    /**
     * Callers give this int its meaning. No method of this class reads it.
     */
    private int selectStatus;
    private long skuId;
    private int groupId;

    public PropertyTextView(Context context)
    {
        super(context);
    }

    public int getSelectStatus()
    {
        return selectStatus;
    }

    public void setSelectStatus(int selectStatus)
    {
        this.selectStatus = selectStatus;
    }

    public long getSkuId()
    {
        return skuId;
    }

    public void setSkuId(long skuId)
    {
        this.skuId = skuId;
    }

    public int getGroupId()
    {
        return groupId;
    }

    public void setGroupId(int groupId)
    {
        this.groupId = groupId;
    }
}
