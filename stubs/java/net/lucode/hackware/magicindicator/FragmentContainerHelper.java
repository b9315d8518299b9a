/*
 * Stand-in for net.lucode.hackware.magicindicator.FragmentContainerHelper of the MagicIndicator
 * library (hackware1993), which is not served. Written from the app's calls: used without a
 * ViewPager, it passes each page selection to the attached MagicIndicators, animated unless the
 * caller says otherwise.
 */
package net.lucode.hackware.magicindicator;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerHelper {
    private final List<MagicIndicator> magicIndicators = new ArrayList<>();

    public FragmentContainerHelper() {
    }

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        magicIndicators.add(magicIndicator);
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    /**
     * Sends no scroll or scroll-state callbacks, unlike the library.
     */
    public void handlePageSelected(int selectedIndex, boolean smooth) {
        for (MagicIndicator magicIndicator : magicIndicators) {
            magicIndicator.onPageSelected(selectedIndex, smooth);
        }
    }
}
