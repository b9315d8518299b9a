/*
 * Runs download speed tests in the background against the video URLs in a ServiceData JSON stored
 * under the "speed_url" preference, and reports each result as a "DailTest" analytics event. Each
 * startTest call creates and starts a new AsyncTask. Measurements run in doInBackground off the
 * main thread, then onPostExecute on the main thread makes the given ImageView clickable and sets
 * the TextView text. Every event carries the vpnOn and smartMode flags from the constructor, plus
 * the name, host and port of the selected line when one exists.
 */
package in.eltedor.common.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.test.TestSDK;
import com.net.test.entity.VideoTestResult;

import in.eltedor.entity.ServiceData;
import in.eltedor.entity.SpeedInfo;
import in.eltedor.entity.VpnLine;

import java.util.HashMap;
import java.util.Map;

/**
 * 测速任务
 */
public class SpeedTester {
    private static final String TAG = SpeedTester.class.getSimpleName();
    /**
     * Holds only the latest task. A new startTest replaces the reference without cancelling an
     * earlier task.
     */
    private SpeedTestTask task = null;
    private Context context;
    private boolean vpnOn;
    private boolean smartMode;

    public SpeedTester(Context context, boolean vpnOn, boolean smartMode) {
        this.context = context;
        this.vpnOn = vpnOn;
        this.smartMode = smartMode;
    }

    public void startTest(ImageView imageView, TextView tvTest, String speedType) {
        // AsyncTask.execute must be called on the main thread, so startTest must be too.
        task = new SpeedTestTask(imageView, tvTest, speedType);
        task.execute();
    }

    private class SpeedTestTask extends AsyncTask<String, Long, String> {
        private String speedType;
        private ImageView view;
        private TextView textView;

        public SpeedTestTask(ImageView imageView, TextView tvTest, String speedType) {
            view = imageView;
            textView = tvTest;
            this.speedType = speedType;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // A missing value, or one that does not parse into ServiceData with video entries,
            // means no test runs.
            String persisted = VpnUtils.getStringPref(context, "speed_url", "");
            if (persisted != null && persisted.length() > 0) {
                ServiceData serviceData = JsonUtils.fromJson2(persisted, ServiceData.class);
                if (serviceData != null && serviceData.getFields() != null) {
                    if (serviceData.getFields().getVideo() != null && serviceData.getFields().getVideo().size() > 0) {
                        TestSDK sdk = new TestSDK();
                        TestSDK.switchLog(false);
                        // URLs are tested one after another, and each testVedio1 call blocks this
                        // background thread. Entries with a null URL are skipped, and each entry's
                        // time and rate are passed through.
                        for (int i = 0; i < serviceData.getFields().getVideo().size(); i++) {
                            SpeedInfo speedInfo = serviceData.getFields().getVideo().get(i);
                            if (speedInfo != null && speedInfo.getUrl() != null) {
                                String speedUrl = speedInfo.getUrl();
                                LogUtil.logError(TAG, "开始测试：" + speedUrl);
                                VideoTestResult testResult = sdk.testVedio1(speedUrl, speedInfo.getTime(), speedInfo.getRate());
                                if (testResult != null) {
                                    VpnLine selectedLine = VpnUtils.getSelectedLine(context);
                                    Map<String, Object> params = new HashMap<>();
                                    // smart_mode is sent as 1 or 0, while vpn is sent as a
                                    // boolean.
                                    params.put("smart_mode", smartMode? 1:0);
                                    params.put("dns_delay", testResult.getDnsDelay());
                                    params.put("connect_delay", testResult.getConnectDelay());
                                    params.put("send_request_delay", testResult.getSendRequestDelay());
                                    params.put("receive_response_delay", testResult.getReceiveResponseDelay());
                                    params.put("first_package_delay", testResult.getFirstPackageDelay());
                                    params.put("download_speed", testResult.getSpeedMean());
                                    params.put("size", testResult.getVideoSize());
                                    params.put("download_url", speedUrl);
                                    params.put("vpn", vpnOn);
                                    if (selectedLine != null) {
                                        params.put("line_name", AnalyticsHelper.getChineseLineName(selectedLine.getLineName()));
                                        params.put("line", selectedLine.getHost());
                                        params.put("port", selectedLine.getPort());
                                    }
                                    LogUtil.logError(TAG, "测速事件：" + params);
                                    AnalyticsHelper.trackEvent(context, "DailTest", params);
                                }
                            }
                        }
                    }
                }
            }
            // Only this speed type stores a time one day ahead (now + 86,400,000 ms = 24 h) under
            // the key named by speedType. This happens even when no test ran.
            if ("speed_type_after_vpn".equalsIgnoreCase(speedType)) {
                VpnUtils.putLongPref(context, speedType, System.currentTimeMillis() + 86400000L);
            }
                // The result is always null, so onPostExecute passes null to the TextView.
                return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            if (view != null) {
                view.setClickable(true);
            }
            if (textView != null) {
                textView.setText(s);
            }
        }
    }
}
