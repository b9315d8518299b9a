/*
 * Extends RadioButton, is created only from code, and carries one extra long value, valueA,
 * through a plain getter and setter.
 */
package in.eltedor.view;

import android.content.Context;
import android.widget.RadioButton;

public class PropertyRadio extends RadioButton{
    private long valueA;

    public PropertyRadio(Context context)
    {
        super(context);
    }

    public long getValueA()
    {
        return valueA;
    }

    public void setValueA(long valueA)
    {
        this.valueA = valueA;
    }
}
