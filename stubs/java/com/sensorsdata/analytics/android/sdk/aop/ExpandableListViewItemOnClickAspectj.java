/*
 * Stand-in for com.sensorsdata.analytics.android.sdk.aop.ExpandableListViewItemOnClickAspectj,
 * the ExpandableListView aspect of the SensorsData AOP plugin, which the served
 * SensorsAnalyticsSDK 4.3.6 does not hold. Written from the app's already-woven onGroupClick:
 * aspectOf() gives the one aspect and onGroupClickAOP(joinPoint) reports the group click (its
 * arguments: list, group view, group position, id) to the served SDK's auto-tracking. The woven
 * code calls the hook twice per click with the same join point (under two aspect names, both now
 * this class), so one join point is reported once.
 */
package com.sensorsdata.analytics.android.sdk.aop;

import android.view.View;
import android.widget.ExpandableListView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;

import org.aspectj.lang.JoinPoint;

public class ExpandableListViewItemOnClickAspectj {
    private static final ExpandableListViewItemOnClickAspectj INSTANCE = new ExpandableListViewItemOnClickAspectj();

    private WeakReference<JoinPoint> lastJoinPoint = new WeakReference<>(null);

    public static ExpandableListViewItemOnClickAspectj aspectOf() {
        return INSTANCE;
    }

    public synchronized void onGroupClickAOP(JoinPoint joinPoint) {
        if (joinPoint == null || lastJoinPoint.get() == joinPoint) {
            return;
        }
        lastJoinPoint = new WeakReference<>(joinPoint);
        Object[] args = joinPoint.getArgs();
        if (args != null && args.length >= 3 && args[0] instanceof ExpandableListView
                && args[1] instanceof View && args[2] instanceof Integer) {
            SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(
                    (ExpandableListView) args[0], (View) args[1], (Integer) args[2]);
        }
    }
}
