/*
 * Serves a fixed list of fragments as pager pages. The list is copied into the adapter's own list
 * at construction, so later changes to the caller's list do not reach the pager.
 */
package in.eltedor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LinesViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public LinesViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // A null argument throws here, because addAll reads it.
        this.fragments.addAll(fragments);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }
}
