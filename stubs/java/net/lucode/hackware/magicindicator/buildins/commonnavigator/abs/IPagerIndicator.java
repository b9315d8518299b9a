/*
 * Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator of
 * the MagicIndicator library (hackware1993), which is not served. Written from the app's use: the
 * type of the mark a CommonNavigatorAdapter returns (a View laid over the titles); the navigator
 * tells it the horizontal bounds of the selected title, in its own coordinates.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Replaces the library's scroll and position-data callbacks.
 */
public interface IPagerIndicator {
    void onSelectedBoundsChanged(int left, int right, boolean smooth);
}
