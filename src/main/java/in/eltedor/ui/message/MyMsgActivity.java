/*
 * Shows the user's messages as a paged list fetched from the message service. Pulling down reloads
 * page 1 and pulling up asks for the page after the last one the server reported. loadMessages
 * hands request building to AsyncExecutor, and requestMessages turns the response into a Message
 * code for the Handler, which updates the list. Read state is a list of message ids loaded from
 * preferences. It is applied to every fetched item, grows when an item is tapped, and each first
 * open lowers a stored unread count.
 */
package in.eltedor.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.entity.MessageDetail;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.swiperefresh.SwipyRefreshLayout;
import in.eltedor.view.swiperefresh.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyMsgActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Backing list shared with the adapter. The handler changes it in place and then calls
     * notifyDataSetChanged, so the adapter must keep this same instance.
     */
    private List<MessageDetail> mmessagelist;
    private MessageAdapter messageAdapter;
    /**
     * Ids of messages already opened. It is filled from preferences here, reloaded after each
     * successful fetch, and appended to in onItemClick.
     */
    private List<Integer> readMessageIds;

    /**
     * Last page number reported by the server. It stays 0 until the first successful response, so
     * an early bottom pull requests page 1.
     */
    private int currentPage;
    private final int pageSize = 50;

    private SwipyRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.mine_mymsg_str);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.messagecenter_listview);
        ListView listView = (ListView) findViewById(R.id.lv);
        mmessagelist = new ArrayList<>();
        messageAdapter = new MessageAdapter(this, mmessagelist);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(this);
        refreshLayout.setColorSchemeResources(R.color.cl1cba9b);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull reloads page 1 but does not clear the list. The handler merges the
                // new items into what is already shown.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    loadMessages(1);
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadMessages(currentPage + 1);
                }
            }
        });
        // Posted so the spinner and first load start after the view is attached. It also runs
        // after onCreate returns, so readMessageIds already exists when requestMessages reads it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadMessages(1);
            }
        });
        readMessageIds = new ArrayList<>();
        List<Integer> tempMessageIds = VpnUtils.getReadMessageIds(getApplicationContext());
        // If preferences hold no list, the read set stays empty and every message shows as unread.
        if (tempMessageIds != null) {
            readMessageIds.clear();
            readMessageIds.addAll(tempMessageIds);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the request and passes it to AsyncExecutor. A logged-in user sends token, userId and
     * type 2; anyone else sends only type 1.
     */
    private void loadMessages(final int page) {
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
                    params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                    params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                    params.put("type", 2);
                } else {
                    params.put("type", 1);
                }
                params.put("page", page);
                params.put("pageSize", pageSize);
                params.put("time", DeviceInfo.getTimestamp());
                params.put("lang", DeviceInfo.getLocale(getApplicationContext()));
                params.put("os", "ANDROID");
                requestMessages(page, params);
            }
        });
    }

    /**
     * Maps the response to a handler code. 1 carries the item list, -1 means an empty first page,
     * 0 carries toast text, and -5 means the session was rejected. For example, status 1 with an
     * empty list on page 3 yields code 0 with the no-more-messages text.
     */
    private void requestMessages(int page, Map<String, Object> params) {
        Message msg = handler.obtainMessage();
        ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.MyMessage, params);
        if (serviceData != null && serviceData.getStatus() == 1 && serviceData.getFields() != null
                && serviceData.getFields().getList() != null && serviceData.getFields().getPage() != null) {
            // Taken from the server even when the list is empty, so the next bottom pull moves
            // past this page.
            currentPage = serviceData.getFields().getPage().getCurrent();
            if (serviceData.getFields().getList().size() > 0) {
                msg.obj = serviceData.getFields().getList();
                msg.what = 1;
                //update unreadyCount
                VpnUtils.updateUnreadCount(getApplicationContext(), serviceData.getFields().getList(), this.readMessageIds);
                // Reloads the stored ids into the shared list, so the handler marks items using
                // the set as it stands after updateUnreadCount.
                List<Integer> tempMessageIds = VpnUtils.getReadMessageIds(getApplicationContext());
                if (tempMessageIds != null) {
                    this.readMessageIds.clear();
                    this.readMessageIds.addAll(tempMessageIds);
                }
            } else {
                if (page == 1) {
                    msg.what = -1;
                    msg.obj = getString(R.string.mine_message_empty);
                } else {
                    msg.what = 0;
                    msg.obj = getString(R.string.mine_message_nomsg);
                }
            }
        } else if (serviceData != null && serviceData.getStatus() == 0) {
            // Status 0 is reported to the user the same way as running out of pages.
            msg.what = 0;
            msg.obj = getString(R.string.mine_message_nomsg);
        } else if (serviceData != null && serviceData.getStatus() == -5) {
            // Code -5 carries no obj, so the handler never reads msg.obj for it.
            msg.what = -5;
        } else {
            // A null response or any other status is shown as a network error.
            msg.what = 0;
            msg.obj = getString(R.string.common_bad_net);
        }
        handler.sendMessage(msg);
    }

    /**
     * Created during construction, so it runs on that thread's looper. It stops the spinner for
     * every outcome before acting on the code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 0:
                    Toast.makeText(MyMsgActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    // An empty first page hides the list and shows the empty-state view instead.
                    findViewById(R.id.no_message).setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    if (msg.obj != null) {
                        List<MessageDetail> tempMessageDetail = (List<MessageDetail>) msg.obj;
                        mmessagelist.addAll(tempMessageDetail);
                        //remove duplicate element
                        Set<MessageDetail> set = new HashSet<>(mmessagelist);
                        mmessagelist.clear();
                        mmessagelist.addAll(set);
                        // The read flag is recomputed for every item from readMessageIds. Items
                        // that were marked read elsewhere are reset if their id is not in that
                        // list.
                        for (MessageDetail detail : mmessagelist) {
                            if (readMessageIds.size() > 0 && readMessageIds.contains(detail.getMessageId())) {
                                detail.setRead(1);
                            } else {
                                detail.setRead(0);
                            }
                        }
                        // The HashSet pass loses order, so sorting by MessageDetail's natural
                        // ordering restores a stable display order. The dedupe itself relies on
                        // MessageDetail's equals and hashCode.
                        Collections.sort(mmessagelist);
                        messageAdapter.notifyDataSetChanged();
                    }
                    break;
                case -5:
                    // the server rejected the current session
                    showTokenError();
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ignores positions past the backing list, such as header or footer rows.
        if (position < mmessagelist.size()) {
            Intent intent = new Intent(this, MessageDetailActivity.class);
            // Request code 1 and the "pos" extra let onActivityResult find this row again.
            intent.putExtra("KMessage", mmessagelist.get(position));
            intent.putExtra("pos", position);
            startActivityForResult(intent, 1);

            MessageDetail detail = mmessagelist.get(position);
            if (detail != null) {
                // Only the first open of an id is recorded. The id list is saved as JSON under
                // read_msg_list and unread_count drops by one but not below zero. For example, a
                // count of 3 becomes 2, while 0 stays 0.
                if (!readMessageIds.contains(detail.getMessageId())) {
                    readMessageIds.add(detail.getMessageId());
                    VpnUtils.putStringPref(getApplicationContext(), "read_msg_list", JsonUtils.toJson2(readMessageIds));
                    int unreadCount = VpnUtils.getIntPref(getApplicationContext(), "unread_count", 0);
                    if (unreadCount > 0) {
                        VpnUtils.putIntPref(getApplicationContext(), "unread_count", (unreadCount - 1));
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the detail screen returns with some data and a result code other than
        // RESULT_OK.
        if (1 == requestCode && RESULT_OK != resultCode && data != null) {
            try {
                // A missing "pos" extra gives -1 and is skipped. Null extras or a position past
                // the list end throw, and the catch ignores that error.
                int position = data.getExtras().getInt("pos", -1);
                if (position != -1 && position >= 0) {
                    mmessagelist.get(position).setRead(1);
                    messageAdapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
