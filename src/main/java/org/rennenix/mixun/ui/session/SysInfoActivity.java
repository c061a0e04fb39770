/*
 * Shows the system message list kept under peer id "1", the same id SessionListAdapter lists with
 * a fixed name and admin avatar. initData binds a MessageAdapter to the messages list and reads
 * the total count from the room store. It then loads history with LoadSysMessagesTask on
 * ThreadPools.fixedPool. MessageScrollListener and channel 16 bus events are built around this
 * same activity. While resumed, notifications tagged "1" are cancelled; pausing clears the
 * unread marks for "1".
 */
package org.rennenix.mixun.ui.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.util.Notifier;

public class SysInfoActivity extends BaseActivity {

    protected static final String logTag = SysInfoActivity.class
            .getSimpleName();

    boolean isPaused;
    boolean isLoaded;
    boolean loadingHistory;

    int totalCount;

    ListView listView;
    MessageAdapter adapter;

    private Context context;

    List messages = new LinkedList();

    /**
     * Started from the application context, hence NEW_TASK; a running instance is brought forward
     * and receives onNewIntent.
     */
    public static void open() {
        Context context = AppState.getInstance().getContext();
        Intent intent = new Intent();
        intent.setClass(context, SysInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        context.startActivity(intent);
    }

    public void onEventMainThread(BusMessage msg) {
        switch (msg.getChannel()) {
            case 16:
                MessageBus.dispatch(msg, new MessageEventSubscriber(
                        SysInfoActivity.this, 16));
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity before the default handling finishes this screen.
        MainActivity.start(SysInfoActivity.this);

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        AppController.addActivity(this);
        context = this;
        // Bus events reach this activity from here until unregister2 in onDestroy.
        MessageBus.register2(this);
    }

    @Override
    protected void onDestroy() {
        MessageBus.unregister2(this);
        AppController.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        DatabaseManager.getSessionStore().clearUnread("1");
    }

    @Override
    public void onResume() {
        Notifier.cancelIfTagged(context, "1");
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent is replaced; unlike the chat screen, the list is not reloaded
        // here.
        setIntent(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.sys_chat_activity;
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.lv_syschatcontent);
    }

    @Override
    public void initData() {
        adapter = new MessageAdapter(this, messages,
                R.layout.sys_chat_list_item, listView);
        listView.setAdapter(adapter);
        isLoaded = true;

        // The list the adapter shows is emptied before the count is read and history loading
        // starts.
        messages.clear();
        totalCount = DatabaseManager.getSysMessageStore().countTable();

        LoadSysMessagesTask task = new LoadSysMessagesTask(this);
        task.executeOnExecutor(ThreadPools.fixedPool);
    }

    @Override
    public void onToolbarReady() {
        setTitleRes(R.string.system_toolbar_title);
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    /**
     * Created at construction with a reference to this activity.
     */
    AbsListView.OnScrollListener scrollListener = new MessageScrollListener(this);
}
