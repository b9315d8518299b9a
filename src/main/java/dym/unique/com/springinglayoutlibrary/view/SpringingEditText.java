/*
 * An EditText that hands each touch event and each draw pass to every registered Effect, in the
 * order added. The controller holding those effects is reachable through SpringingHost, so callers
 * can add or remove effects at runtime.
 */
package dym.unique.com.springinglayoutlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import dym.unique.com.springinglayoutlibrary.handler.HandlerController;
import dym.unique.com.springinglayoutlibrary.handler.SpringingHost;

public class SpringingEditText extends EditText implements SpringingHost {
    private HandlerController handlers = null;

    public SpringingEditText(Context context) {
        super(context);
        initHandlers();
    }

    public SpringingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandlers();
    }

    private void initHandlers() {
        handlers = new HandlerController();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The text field processes the event itself (focus, cursor, selection) before the effects
        // receive it, and that result is discarded.
        super.dispatchTouchEvent(event);
        for (int i = 0; i < handlers.size(); i++) {
            handlers.get(i).onTouch(event);
        }

        // Always true, so the whole gesture after a down event is delivered here even if the field
        // ignored it.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Effects draw over the field's own text and background.
        super.dispatchDraw(canvas);
        for (int i = 0; i < handlers.size(); i++) {
            handlers.get(i).draw(canvas);
        }
    }

    @Override
    public HandlerController getSpringingHandlerController() {
        return handlers;
    }
}
