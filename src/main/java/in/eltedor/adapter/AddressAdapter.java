/*
 * Pager adapter that serves a fixed list of fragments as pages, labelling each page and building
 * plain text tab views from the titles list. The two lists are matched by position, so titles
 * needs at least as many entries as there are fragments.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class AddressAdapter extends FragmentStatePagerAdapter{

    private List<String> titles;// tab名的列表
    private List<Fragment> fragments;

    public AddressAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives zero pages, but titles has no such guard.
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Skipping the superclass call keeps the page fragments from being removed as they scroll out
     * of range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不销毁Fragment
    }
    //创建TAB标签
    public View createTabView(Context context,int index){
        TextView textView = new TextView(context);
        textView.setText(titles.get(index));
        // Width is fixed at four ems, and a longer title is cut at the end with an ellipsis.
        textView.setEms(4);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }
}
