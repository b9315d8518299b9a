/*
 * Stand-in for com.sensorsdata.analytics.android.sdk.aop.ViewOnClickListenerAspectj, the click
 * aspect of the SensorsData AOP plugin, which the served SensorsAnalyticsSDK 4.3.6 does not hold.
 * Written from the app's already-woven onClick methods: aspectOf() gives the one aspect and
 * onViewClickAOP(joinPoint) reports the clicked View (the join point's first argument) to the
 * served SDK's click auto-tracking. The woven code calls the hook twice per click with the same
 * join point (under two aspect names, both now this class), so one join point is reported once.
 */
package com.sensorsdata.analytics.android.sdk.aop;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;

import org.aspectj.lang.JoinPoint;

public class ViewOnClickListenerAspectj {
    private static final ViewOnClickListenerAspectj INSTANCE = new ViewOnClickListenerAspectj();

    private WeakReference<JoinPoint> lastJoinPoint = new WeakReference<>(null);

    public static ViewOnClickListenerAspectj aspectOf() {
        return INSTANCE;
    }

    public synchronized void onViewClickAOP(JoinPoint joinPoint) {
        if (joinPoint == null || lastJoinPoint.get() == joinPoint) {
            return;
        }
        lastJoinPoint = new WeakReference<>(joinPoint);
        Object[] args = joinPoint.getArgs();
        if (args != null && args.length > 0 && args[0] instanceof View) {
            SensorsDataAutoTrackHelper.trackViewOnClick((View) args[0]);
        }
    }
}
