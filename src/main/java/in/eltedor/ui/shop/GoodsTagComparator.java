/*
 * Orders goods tags by descending type: compare casts both arguments to GoodsTag, then subtracts
 * left type from right.
 */
package in.eltedor.ui.shop;

import in.eltedor.entity.GoodsTag;

import java.util.Comparator;

public class GoodsTagComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByType((GoodsTag) lhs, (GoodsTag) rhs);
    }

    public int compareByType(GoodsTag left, GoodsTag right) {
        return right.getType() - left.getType();
    }
}
