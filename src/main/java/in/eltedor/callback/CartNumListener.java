/*
 * A two-method callback: one method receives an int, the other takes no arguments.
 */
package in.eltedor.callback;

/**
 * detail:购物车数量监听器
 *
 */
public interface CartNumListener {
    void onNumChange(int num);
    void onGetErr();
}
