/*
 * Gives a FrameLayout's laid-out children a set of extra behaviour handlers, held in a
 * HandlerController. Each touch event goes first through the normal child dispatch and then to
 * every handler in index order. Drawing works the same way: children are drawn first, so handlers
 * paint on top. The controller is built in each constructor and exposed through SpringingHost so
 * other code can add handlers to it.
 */
package dym.unique.com.springinglayoutlibrary.viewgroup;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import dym.unique.com.springinglayoutlibrary.handler.HandlerController;
import dym.unique.com.springinglayoutlibrary.handler.SpringingHost;

/**
 * Un FrameLayout que incluye un HandlerController para adjuntar los comportamientos
 * deseados a los elementos internos del layout.
 */
public class SpringingFrameLayout extends FrameLayout implements SpringingHost
{

    /**
     * Set in both constructors, so it is non-null once the view exists; the dispatch loops below
     * depend on that.
     */
    private HandlerController controller = null;


    public SpringingFrameLayout(Context context) {
        super(context);
        initController();
    }

    public SpringingFrameLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        initController();
    }

    private void initController(){
        controller = new HandlerController();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The child dispatch result is ignored and true is returned, so the layout keeps receiving
        // the rest of a gesture even when no child consumes it.
        super.dispatchTouchEvent(ev);
        for(int i = 0; i < controller.size(); i++){
            controller.get(i).onTouch(ev);
        }

        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so anything a handler draws appears above them.
        super.dispatchDraw(canvas);
        for(int i = 0; i < controller.size(); i++){
            controller.get(i).draw(canvas);
        }
    }

    @Override
    public HandlerController getSpringingHandlerController()
    {
        return controller;
    }


}
