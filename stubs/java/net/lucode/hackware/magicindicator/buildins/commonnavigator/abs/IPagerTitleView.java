/*
 * Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView of
 * the MagicIndicator library (hackware1993), which is not served. Written from the app's use: the
 * type of a tab title a CommonNavigatorAdapter returns (a View); the navigator tells it whether it
 * is the selected tab, and whether the change should be animated.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The library passes index and count, not a smooth flag.
 */
public interface IPagerTitleView {
    void onSelected(boolean smooth);

    void onDeselected(boolean smooth);
}
