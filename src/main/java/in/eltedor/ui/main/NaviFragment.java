/*
 * Bottom navigation bar with three buttons that keeps one of them selected and reports each
 * selection to an OnNavigationListener. The host calls configure once the view exists. configure
 * then removes every other fragment from the given FragmentManager and selects the VPN button.
 * Taps and selectPage both go through selectButton. It tracks the current button and notifies the
 * listener even when the same button is chosen again.
 */
package in.eltedor.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.eltedor.R;
import in.eltedor.view.nav.NavigationButton;

import java.util.List;

/**
 *导航条
 */
public class NaviFragment extends Fragment implements View.OnClickListener{

    /**
     * Tags accepted by selectPage; any other value is ignored.
     */
    public static final String VPN_PAGE = "vpn_page";
    public static final String RECHARGE_PAGE = "rechage_page";
    public static final String ME_PAGE = "me_page";
    protected View rootView;
    private NavigationButton vpnButton;
    private NavigationButton chargeButton;
    private NavigationButton meButton;
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private NavigationButton selectedButton;
    private OnNavigationListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The buttons exist only after this line, so configure and setRedDotVisible must not be
        // called before the view is created.
        rootView = inflater.inflate(R.layout.fragment_nav, container,false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView){
        vpnButton = (NavigationButton) rootView.findViewById(R.id.id_nav_item_vpn);
        chargeButton = (NavigationButton) rootView.findViewById(R.id.id_nav_item_charge);
        meButton = (NavigationButton) rootView.findViewById(R.id.id_nav_item_me);
        vpnButton.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
        meButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof NavigationButton) {
            selectButton((NavigationButton) v);
        }
    }

    /**
     * Must run after onCreateView, because its last step selects vpnButton, which bindViews sets.
     */
    public void configure(Context context, FragmentManager fragmentManager, int containerId,
                          OnNavigationListener listener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.listener = listener;
        //清除以前缓存的其他 Fragment
        removeOtherFragments();
        //初始值选中 vpn 功能页面
        selectButton(vpnButton);
    }

    private void removeOtherFragments() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        // When there is nothing to remove, no transaction is committed.
        if (ft == null || fragments == null || fragments.size() == 0) {
            return;
        }

        boolean doCommit = false;
        for (Fragment fragment : fragments) {
            // Only this fragment is kept; every other fragment in the manager is removed, whatever
            // container it sits in.
            if (fragment != this) {
                ft.remove(fragment);
                doCommit = true;
            }
        }

        if (doCommit) {
            // commitNow applies the removals synchronously, so they are finished before configure
            // selects the VPN button.
            ft.commitNow();
        }
    }

    /**
     * A repeat tap on the current button notifies the listener again; switching to a new button
     * changes selection state and notifies the listener.
     */
    private void selectButton(NavigationButton button) {
        // Example: with vpn selected, tapping me deselects vpn, selects me and notifies once with
        // me; tapping me again leaves the states alone and notifies with me once more.
        boolean isSelectedChanged = true;
        if (selectedButton != null) {
            if (selectedButton == button) {//重复点击，再次通知
                isSelectedChanged = false;
                notifyListener(selectedButton);
            } else {
                selectedButton.setSelected(false);
            }
        }
        if (isSelectedChanged) {
            button.setSelected(true);
            selectedButton = button;
            notifyListener(button);
        }
    }

    private void notifyListener(NavigationButton button) {
        if (listener != null) {
            listener.onNavigationSelected(button);
        }
    }

    public void selectPage(String pageTag) {
        if (!TextUtils.isEmpty(pageTag)) {
            switch (pageTag) {
                case VPN_PAGE:
                    // The null checks let selectPage be called before the view exists; the request
                    // is then dropped instead of failing.
                    if (vpnButton != null) {
                        selectButton(vpnButton);
                    }
                    break;
                case RECHARGE_PAGE:
                    if (chargeButton != null) {
                        selectButton(chargeButton);
                    }
                    break;
                case ME_PAGE:
                    if (meButton != null) {
                        selectButton(meButton);
                    }
                    break;
            }
        }
    }

    public void setRedDotVisible(boolean showRedDot){
        // Needs the view to be created, since meButton is set only in bindViews.
        meButton.showRedDot(showRedDot);
    }

    public interface OnNavigationListener {
        void onNavigationSelected(NavigationButton button);
    }
}
