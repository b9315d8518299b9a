/*
 * Application entry point. onCreate sets the static instance and turns on debug logging from the
 * debuggable flag. It then applies the saved language, creates and starts the VPN controller, and
 * starts the analytics and push libraries. Finally it registers callbacks that count resumed
 * activities. Activities register themselves through addActivity and removeActivity, and that list
 * drives the checks and finish helpers. getInstance returns null until onCreate has run.
 */
package in.eltedor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.evtatix.inesdk.INEControler;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.net.test.entity.TestConfig;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import cn.jpush.android.api.JPushInterface;

import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.PreferenceUtil;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化 VPN 控制器和统计 SDK，记录打开的页面
 */
public class ElteDorApplication extends Application {

    private static final String TAG = ElteDorApplication.class.getSimpleName();
    private static ElteDorApplication instance;

    /**
     * VPN 已连接时为 true（由 VpnFragment 维护），此时线路只读本地缓存
     */
    public static boolean debugEnabled;
    /**
     * Created once in onCreate and shared through this field and through getIneControler.
     */
    public static INEControler ineControler;
    /**
     * 当前连接线路的主机
     */
    public static String selectedHost;
    /**
     * Changed only in the lifecycle callbacks, which run on the main thread; it counts activities
     * that were resumed and not yet paused.
     */
    private static int resumedCount;

    /**
     * Filled by addActivity in call order, so later entries were registered later.
     */
    private final List<BaseActivity> activities = new ArrayList<>();
    private Tracker tracker;
    /**
     * Created once with the app; getConfig returns this same instance every time.
     */
    private final TestConfig config = new TestConfig();

    public static ElteDorApplication getInstance() {
        return instance;
    }

    /**
     * 是否有页面处于前台
     */
    public static boolean isResumed() {
        return resumedCount > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Debug logging follows the installed build's debuggable flag, so it is on for debug
        // builds and off for release builds.
        LogUtil.debugEnabled = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // 用户在“更多语言”中选择的语言
        PreferenceUtil.applyLanguage(this);

        // The controller must exist before initINEServer is called and before any screen reads
        // ineControler.
        ineControler = INEControler.getInstance(this);
        ineControler.initINEServer();

        // 统计：服务器地址为空时神策只在本地记录事件
        SensorsDataAPI.startWithConfigOptions(this, new SAConfigOptions(""));
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        FacebookSdk.sdkInitialize(this);

        // 推送：极光注册后由 VpnUtils.bindPushAlias 上报注册ID；友盟通知的点击交给 UrlRouter
        JPushInterface.init(this);
        PushAgent pushAgent = PushAgent.getInstance(this);
        // When a notification with a custom action is clicked, the clicked message goes to
        // UrlRouter.
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                UrlRouter.handleNotification(context, msg);
            }
        });
        // Registration results are only logged, and a failure does not stop startup.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LogUtil.logInfo(TAG, "umeng push registered:" + deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtil.logError(TAG, "umeng push register failed:" + code + "," + message);
            }
        });

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume and pause come in pairs, so once every activity is paused the count is
                // back to 0 and isResumed returns false.
                resumedCount++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedCount--;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public INEControler getIneControler() {
        return ineControler;
    }

    /**
     * 线路测速配置
     */
    public TestConfig getConfig() {
        return config;
    }

    public synchronized Tracker getTracker() {
        // The tracker is created on first use; synchronized stops two threads from creating two
        // trackers.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.string.ga_tracking_id);
        }
        return tracker;
    }

    public void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        // remove matches by equals, and removing an activity not in the list does nothing.
        activities.remove(activity);
    }

    public boolean hasMainActivity() {
        for (BaseActivity activity : activities) {
            // The runtime type of each registered activity is checked, so subclasses of
            // MainActivity count too.
            if (activity instanceof MainActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭旧的充值订单页面，只留下最新打开的订单列表
     */
    public void finishOrderActivities() {
        BaseActivity newest = null;
        // A copy is iterated so that changes to the list during the loop cannot break it.
        for (BaseActivity activity : new ArrayList<>(activities)) {
            if (activity instanceof in.eltedor.ui.recharge.OrderListAty
                    || activity instanceof in.eltedor.ui.recharge.OrderDetailAty) {
                // Each order page is finished when a later one is found, so only the last one in
                // list order stays. For example, [A list, B detail, C list] finishes A, then B,
                // and keeps C. If there is none, newest stays null and null is logged.
                if (newest != null) {
                    newest.finish();
                }
                newest = activity;
            }
        }
        LogUtil.logInfo(TAG, "finishOrderActivities, kept " + newest);
    }

    /**
     * 关闭仍打开的支付页面，从订单列表返回时不再回到它们
     */
    public void finishPaymentActivities() {
        for (BaseActivity activity : new ArrayList<>(activities)) {
            if (activity instanceof in.eltedor.ui.PayAty
                    || activity instanceof in.eltedor.ui.shop.FillOrderAty
                    || activity instanceof in.eltedor.ui.shop.StripePayAty) {
                // Every matching payment page is finished, and other activities stay open.
                activity.finish();
            }
        }
    }
}
