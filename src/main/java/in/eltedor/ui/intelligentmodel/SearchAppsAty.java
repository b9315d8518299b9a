/*
 * Search screen that filters the installed apps as the user types and lets the user add apps to,
 * or remove them from, the selection kept by AppManager. Each text change runs
 * AppManager.searchApps, copies the matches into the list the adapter was built on and refreshes
 * the adapter. When nothing matches, it shows the empty view instead. Adapter callbacks update the
 * selection, turning smart mode on when the first app is picked and off when the last one is
 * removed. Rule changes run on a background executor while a progress dialog shows, and a handler
 * message closes the dialog afterwards.
 */
package in.eltedor.ui.intelligentmodel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evtatix.inesdk.INEControler;

import in.eltedor.BaseActivity;
import in.eltedor.ElteDorApplication;
import in.eltedor.R;
import in.eltedor.adapter.AppInfoAdapter;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.AppInfo;
import in.eltedor.view.AppMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchAppsAty extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText searchInput;
    private RecyclerView resultList;
    private View emptyView;
    private View resultContainer;
    private AppInfoAdapter adapter;
    /**
     * The adapter keeps this list, so results are shown by changing its contents in place and
     * notifying the adapter, never by replacing the field.
     */
    private List<AppInfo> apps = new ArrayList<>();
    private AppManager appManager;
    private INEControler ineControler;
    private AppMessage appMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_search_apps);
        // initViews must run first because initRecycler uses resultList; initRecycler also sets
        // appManager, which onTextChanged needs.
        initViews();
        initRecycler();
        initListeners();
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.id_et_input_search);
        resultList = (RecyclerView) findViewById(R.id.id_recycler_search_app);
        emptyView = findViewById(R.id.id_view_nothing);
        resultContainer = findViewById(R.id.id_list_search_apps);
        appMessage = new AppMessage();
    }

    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(layoutManager);
        resultList.setItemAnimator(new DefaultItemAnimator());
        // adapterListener is set by a field initializer during construction, so it is already
        // non-null when the adapter is built here.
        adapter = new AppInfoAdapter(this, apps, adapterListener);
        resultList.setAdapter(adapter);
        appManager = AppManager.getInstance();
        ineControler = ElteDorApplication.getInstance().getIneControler();
    }

    private void initListeners() {
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String searchContent = searchInput.getText().toString();
                    if (!TextUtils.isEmpty(searchContent)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        //隐藏软键盘
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        performSearch(searchContent);
                    }
                }
                // Returning false lets the EditText still handle the key after this listener has
                // run.
                return false;
            }
        });
        searchInput.addTextChangedListener(this);
        findViewById(R.id.id_cancel_search_apps).setOnClickListener(SearchAppsAty.this);
    }

    private void performSearch(String s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field returns early, so clearing the text keeps the last results on screen;
        // text of only spaces is trimmed to nothing and likewise changes nothing.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        String content = s.toString().trim();
        if (content.length() > 0) {
            List<AppInfo> searchApps = appManager.searchApps(content);
            LogUtil.logError(logTag, "apps:" + searchApps);
            if (searchApps.size() > 0) {
                resultContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                apps.clear();
                apps.addAll(searchApps);
                // Sorting uses AppInfo's natural ordering on the copied matches only, not on
                // AppManager's list.
                Collections.sort(apps);
                adapter.notifyDataSetChanged();
            } else {
                apps.clear();
                resultContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void setSmartModeEnabled(boolean enabled) {
        VpnUtils.putBooleanPref(this, "smartmodels_switch_b", enabled);
        // Rules are reapplied only when the controller reports state 2; in any other state only
        // the preference is written.
        if (ineControler.getINEState() == 2) {
            appMessage.showProgress(SearchAppsAty.this, getString(R.string.common_loading));
            // applyVpnRules runs off the main thread, and the worker then sends message 513 so
            // that the handler, which runs on the main thread, closes the progress dialog.
            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {
                    VpnUtils.applyVpnRules(SearchAppsAty.this, ineControler);
                    handler.sendEmptyMessage(513);
                }
            });
        }
    }

    AppInfoAdapter.OnAppSelectListener adapterListener = new AppInfoAdapter.OnAppSelectListener() {
        @Override
        public void onItemSelected(AppInfo info) {
            // The size check comes before the add, so smart mode is turned on only when the first
            // app is picked.
            if (appManager.getSelectedApps().size() == 0) {
                setSmartModeEnabled(true);
            }
            appManager.addSelectedApp(SearchAppsAty.this, info);
            forwardOperateRule("add", info);
        }

        @Override
        public void onItemRemoved(AppInfo info) {
            // The order is reversed here: the rule is forwarded before the removal, and smart mode
            // is turned off only once the selection is empty.
            forwardOperateRule("delete", info);
            appManager.removeSelectedApp(SearchAppsAty.this, info);
            if (!appManager.hasSelectedApps()) {
                setSmartModeEnabled(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cancel_search_apps:
                this.finish();
                break;
        }
    }

    /**
     * Built during construction on the main thread, so handleMessage runs there and can safely
     * touch the dialog.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 513:
                    appMessage.cancelProgress();
                    break;

                default:
                    break;
            }
            return true;
        }
    });
}
