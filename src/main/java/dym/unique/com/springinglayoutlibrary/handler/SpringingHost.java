package dym.unique.com.springinglayoutlibrary.handler;

/** host that have spring handler */
public interface SpringingHost {
    /**
     * Views expose their effect list here so effects can be added from outside.
     */
    HandlerController getSpringingHandlerController();
}
