/*
 * A single-method callback that receives an int position and a type string.
 */
package in.eltedor.callback;

public interface FlatListener {
    void onRefreshAds(int pos, String type);
}
