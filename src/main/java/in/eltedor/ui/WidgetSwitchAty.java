/*
 * Shows a single switch that controls the VPN notification service, with its starting state read
 * from the boolean preference "notification_use_switch". On creation the screen binds to
 * VpnNotifyService. Switch changes take effect only while that binding is live: switching on
 * starts the service with a "startVpn" command, and switching off asks the binder to update its
 * notification. Each change that takes effect is also reported to analytics. The binding is
 * released in onDestroy.
 */
package in.eltedor.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.service.VpnNotifyService;

import java.util.HashMap;
import java.util.Map;

public class WidgetSwitchAty extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * Set in onServiceConnected and only used while bound is true.
     */
    private VpnNotifyService.VpnNotificationBinder binder;
    /**
     * Guards both the switch listener and the unbind in onDestroy.
     */
    private boolean bound;
    ServiceConnection serviceConnection = null;

    private SwitchCompat notifySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_widget_switch);
        initViews();
        // Runs after the listener is set, so setChecked can fire it. Connection callbacks arrive
        // later on the main thread, so bound is still false here and this programmatic change is
        // ignored.
        syncSwitchState();
    }

    private void syncSwitchState() {
        // Defaults to true when the preference has never been written.
        boolean enable = VpnUtils.getBooleanPref(this, "notification_use_switch", true);
        if (enable) {
            notifySwitch.setChecked(true);
        } else {
            notifySwitch.setChecked(false);
        }
    }

    private void initViews() {
        notifySwitch = (SwitchCompat) findViewById(R.id.id_notify_switch);
        // Below API 21 the switch background is made transparent.
        if (Build.VERSION.SDK_INT < 21) {
            notifySwitch.setBackgroundColor(Color.TRANSPARENT);
        }
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.logError(WidgetSwitchAty.this.logTag, "isbounded:" + bound);
                // Changes made before the service connects, or after it disconnects, are dropped
                // without retry.
                if (bound) {
                    if (isChecked) {
                        LogUtil.logError(WidgetSwitchAty.this.logTag, "开启了");

                        // Switching on goes through startService with a "cmd" extra rather than
                        // through the binder.
                        Intent senddataintent = new Intent(WidgetSwitchAty.this, VpnNotifyService.class);
                        senddataintent.putExtra("cmd", "startVpn");
                        startService(senddataintent);

                        reportClick("widget_switch", "on");
                    } else {
                        LogUtil.logError(WidgetSwitchAty.this.logTag, "关闭了");
                        try {
                            // Switching off goes through the bound binder instead.
                            binder.updateNotification();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        reportClick("widget_switch", "off");
                    }
                }
            }
        });

        TextView actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        actionbarTitle.setText(getString(R.string.line_notify_vpn_control_tile));
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.logError(WidgetSwitchAty.this.logTag, "----onServiceConnected----");
                // This is the only place bound becomes true. onServiceDisconnected clears it when
                // the connection is lost.
                bound = true;
                binder = (VpnNotifyService.VpnNotificationBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                bound = false;
                LogUtil.logError(WidgetSwitchAty.this.logTag, "----onServiceDisconnected----");
            }
        };

        Intent startIntent = new Intent(this, VpnNotifyService.class);
        startIntent.setAction("in.eltedor.vpn.notification.service");
        // BIND_AUTO_CREATE creates the service if it is not running. The result is only logged,
        // and if it is false, bound never becomes true and the switch does nothing.
        boolean bindResult = bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        LogUtil.logError(logTag, "bind Result:" + bindResult);
    }

    /**
     * 统计点击元素
     */
    public void reportClick(@NonNull String clickPosition, @NonNull String clickContent) {
        // Sent as a "CustomizedClick" event with the position and content as properties.
        Map<String, Object> properties = new HashMap<>();
        properties.put("click_position", clickPosition);
        properties.put("click_content", clickContent);
        AnalyticsHelper.trackEvent(this, "CustomizedClick", properties);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_back_btn:
            finish();
            break;

            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only while bound is true. After a disconnect, bound is false and the unbind is
        // skipped.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }

}
