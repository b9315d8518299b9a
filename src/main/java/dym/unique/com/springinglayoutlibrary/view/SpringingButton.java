/*
 * A Button that passes every touch event and draw pass to each Effect in its HandlerController. It
 * exposes that controller through SpringingHost so effects can be registered from outside. Effects
 * run in the order they were added.
 */
package dym.unique.com.springinglayoutlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import dym.unique.com.springinglayoutlibrary.handler.HandlerController;
import dym.unique.com.springinglayoutlibrary.handler.SpringingHost;

public class SpringingButton extends Button implements SpringingHost {
    private HandlerController handlers = null;

    public SpringingButton(Context context) {
        super(context);
        initHandlers();
    }

    public SpringingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandlers();
    }

    private void initHandlers() {
        handlers = new HandlerController();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The button handles the event first and the effects see it afterwards. Its own result is
        // ignored.
        super.dispatchTouchEvent(event);
        for (int i = 0; i < handlers.size(); i++) {
            handlers.get(i).onTouch(event);
        }

        // Returning true claims the gesture from its down event, so this view keeps receiving the
        // later moves and the up event.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Effects paint after the button's own content, so they draw on top of it.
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
