/*
 * Screen that tests the network over a set of VPN lines and shows its progress. Pressing start
 * disables the button and runs a NetTester on a background task through AsyncExecutor. Each tester
 * callback wraps its argument in a Message coded 1 to 4 and posts it to the handler, which updates
 * the views. Code 2 refreshes the per-line result list, code 3 shows up to three recommended
 * lines, and code 4 shows a toast. Stop and back both end a running test through NetTester.stop,
 * and back first asks for confirmation.
 */
package in.eltedor.netTest;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import in.eltedor.ElteDorApplication;
import in.eltedor.R;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.ui.vpnline.VpnLineManager;
import in.eltedor.view.AppMessage;

import java.util.List;

public class AutoNetTestActivity extends AppCompatActivity implements View.OnClickListener {

    private String logTag = "AutoNetTestActivity";

    /**
     * Created anew on each run inside startTest's background task, and read by the stop and back
     * handlers to check isTesting.
     */
    private NetTester netTester;

    private TextView progressMessage;

    private ProgressBar progressBar;

    private ListView resultList;

    private Button startButton;

    private TextView recommendTitle;

    private TextView recommendLines;

    private ResultAdapter resultAdapter;

    private AppMessage appMessage;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * activity, the main thread, which is how background callbacks reach the views safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Progress note: shows the spinner along with the latest notice text.
                case 1:
                    progressBar.setVisibility(View.VISIBLE);
                    progressMessage.setText((String)message.obj);
                    break;
                // Per-line update: the list sent by the tester becomes the adapter's data as is.
                case 2:
                    progressBar.setVisibility(View.GONE);
                    List<TestLine> list = (List<TestLine>) message.obj;
                    resultAdapter.setResults(list);
                    resultAdapter.notifyDataSetChanged();
                    break;
                // Final result: closes the stopping dialog if one was shown, then lists the first
                // lines of the result.
                case 3:
                    appMessage.cancelProgress();
                    progressMessage.setText("");
                    List<TestLine> suitableLines = (List<TestLine>) message.obj;
                    // Caps the count at three; e.g. 5 suitable lines show 3, 2 show 2, and an
                    // empty list leaves the text empty.
                    int showNum = suitableLines.size() >= 3 ? 3 : suitableLines.size();
                    String recommendLinesName = "";
                    for (int i = 0; i < showNum; i++){
                        recommendLinesName = recommendLinesName + suitableLines.get(i).getName() + "\r\n";
                    }

                    // The title carries the device IMEI read through DeviceInfo.
                    recommendTitle.setText("推荐线路 (ID:" + DeviceInfo.getImei(getApplicationContext()) + ")");
                    recommendLines.setText(recommendLinesName);
                    break;
                // Failure: clears the progress text and shows the message in a long toast.
                case 4:
                    progressMessage.setText("");
                    String noticeString = (String) message.obj;
                    Toast.makeText(getApplicationContext(), noticeString, Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_net_test);

        // Shows the stopping progress dialog for stop and back, which the code-3 message later
        // closes.
        appMessage = new AppMessage();

        startButton = findViewById(R.id.bt_start);
        startButton.setOnClickListener(this);
        // The stop button needs no field, because onClick tells the buttons apart by view id.
        findViewById(R.id.bt_stop).setOnClickListener(this);

        progressBar = findViewById(R.id.test_progress_animal);
        progressMessage = findViewById(R.id.progress_message);
        recommendTitle = findViewById(R.id.recommend_lines_tile);
        recommendLines = findViewById(R.id.recommend_lines);

        resultList = findViewById(R.id.result_message_list);
        resultAdapter = new ResultAdapter();
        resultList.setAdapter(resultAdapter);
    }

    /**
     * start test
     */
    private void startTest(){
        // Runs off the main thread so the test does not block the UI, and every view update goes
        // back through the handler.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {

                LogUtil.e(logTag, "探测线程开始执行");
                VpnLineManager vpnLineManager = VpnLineManager.getInstance();

                // Only the lines of group FRAGMENT_A are tested. netTester is assigned on the
                // background thread, so a stop press just after start may still find it null.
                netTester = new NetTester(getApplicationContext(), vpnLineManager.getLines(VpnLineManager.FRAGMENT_A), ((ElteDorApplication)getApplication()).getConfig());
                // Each callback below only wraps its argument in a handler Message with its code;
                // obtainMessage takes a pooled message.
                netTester.start(new NetTester.TestCallback() {
                    // 更新通知
                    @Override
                    public void onNotice(String notice) {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = notice;
                        handler.sendMessage(message);
                    }

                    // 更新单个线路的测试结果
                    @Override
                    public void onSingleResult(List<TestLine> result) {
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        message.obj = result;
                        handler.sendMessage(message);
                    }

                    // 显示全部测试的结果
                    @Override
                    public void onTotalResult(List<TestLine> result) {

                        // Turns start back on so another run can begin; onFailure does the same.
                        startButton.setClickable(true);
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = result;
                        handler.sendMessage(message);
                    }

                    // 显示提示信息
                    @Override
                    public void onFailure(String llocationMessage) {
                        startButton.setClickable(true);
                        Message message = handler.obtainMessage();
                        message.what = 4;
                        message.obj = llocationMessage;
                        handler.sendMessage(message);
                    }
                });

            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_start:
                LogUtil.e(logTag, "开始按钮被点击");
                // Disabled to stop a second run from starting while this one is going on.
                startButton.setClickable(false);
                // Clears the last recommendation before the new run begins.
                recommendLines.setText("");
                startTest();
                break;
            case R.id.bt_stop:
                // Stop does nothing while no run is going on.
                if (netTester != null && netTester.isTesting()){
                    appMessage.showProgress(AutoNetTestActivity.this,"正在停止，请稍后...");
                    netTester.stop();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no test running, back simply closes the screen.
        if (netTester != null && netTester.isTesting()){
            appMessage.createDialog(this, "", "您确定要放弃测试吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Checked again because the dialog is answered some time after the check
                    // above.
                    if (netTester != null){
                        appMessage.showProgress(AutoNetTestActivity.this,"正在停止，请稍后...");
                        netTester.stop();
                    }
                    dialogInterface.dismiss();
                }
            }).show();
        }else {
            finish();
        }
    }

    // 遍历结果数据
    class ResultAdapter extends BaseAdapter{

        /**
         * Null until the first code-2 message, and getCount treats null as an empty list.
         */
        private List<TestLine> results;

        @Override
        public Object getItem(int i) {
            return getResult(i);
        }

        public void setResults(List<TestLine> results) {
            this.results = results;
        }

        @Override
        public int getCount() {
            int result = 0;
            if (results != null){
                result = results.size();
            }
            return result;
        }

        public TestLine getResult(int i) {
            return results.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Inflates a new row on every call and does not reuse the recycled convertView.
            convertView = View.inflate(getApplicationContext(), R.layout.activity_auto_net_test_item, null);
            TextView textMessage =  convertView.findViewById(R.id.auto_net_test_item);
            // Each row only states, by display name, that its line has finished testing.
            textMessage.setText(getResult(i).getDisplayName() + " 测试完成");
            return convertView;
        }
    }

}
