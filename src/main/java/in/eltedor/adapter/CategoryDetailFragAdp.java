/*
 * Serves a fixed list of fragments as pager pages, each titled by the category at the same
 * position. The two lists are matched by index, so the category list needs an entry for every page
 * whose title is asked for.
 */
package in.eltedor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import in.eltedor.entity.Category;

import java.util.List;

public class CategoryDetailFragAdp extends FragmentStatePagerAdapter {

    private List<Category> categories;
    private List<Fragment> fragments;

    public CategoryDetailFragAdp(FragmentManager fm, List<Category> categories,
                                 List<Fragment> fragments) {
        super(fm);
        this.categories = categories;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Category category = categories.get(position);
        // A null category or a null name gives an empty title.
        if (category != null && category.getName() != null) {
            return category.getName();
        }
        return "";
    }
}
