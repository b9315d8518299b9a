/*
 * Stores effects in a list in the order they were added, and adds size so hosts can loop over them
 * by index. The same effect can be added twice.
 */
package dym.unique.com.springinglayoutlibrary.handler;

import dym.unique.com.springinglayoutlibrary.effects.Effect;

import java.util.ArrayList;
import java.util.List;

public class HandlerController implements HandlerCollection {
    private List<Effect> handlers = null;

    public HandlerController() {
        handlers = new ArrayList<Effect>();
    }

    @Override
    public void add(Effect handler) {
        handlers.add(handler);
    }

    @Override
    public void clear() {
        handlers.clear();
    }

    @Override
    public void removeAt(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0..size()-1, and get behaves the
        // same way.
        handlers.remove(index);
    }

    @Override
    public void remove(Effect handler) {
        // Drops only the first entry equal to the argument; does nothing if it is absent.
        handlers.remove(handler);
    }

    @Override
    public Effect get(int index) {
        return handlers.get(index);
    }

    public int size() {
        return handlers.size();
    }
}
