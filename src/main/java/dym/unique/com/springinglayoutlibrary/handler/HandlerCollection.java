/*
 * Keeps an indexed set of Effect objects that a host can add, remove, look up and clear.
 */
package dym.unique.com.springinglayoutlibrary.handler;

import dym.unique.com.springinglayoutlibrary.effects.Effect;

public interface HandlerCollection {
    void add(Effect handler);
    void clear();
    void removeAt(int index);
    void remove(Effect handler);
    Effect get(int index);
}
