/*
 * Shows a list backed by RoomTipAdapter and offers a select-all entry in the options menu.
 * initData binds the adapter and starts RoomTipLoadTask on ThreadPools.fixedPool. Each select-all
 * tap starts a RoomTipUpdateTask on the same pool with an argument that alternates between 0 and
 * 1.
 */
package org.rennenix.mixun.ui.setting;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;

public class RoomTipActivity extends BaseActivity {
    protected static String TAG = RoomTipActivity.class.getSimpleName();

    private ListView tipListView;
    RoomTipAdapter adapter;
    List rooms = null;

    @Override
    public int getLayoutId() {
        return R.layout.setting_room_tip_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
    }

    @Override
    public void onToolbarReady() {
        setTitleRes(R.string.setting_room_tip_toolbar_title);
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    public void initViews() {
        tipListView = (ListView) findViewById(R.id.lv_group_tip);
    }

    @Override
    public void initData() {
        adapter = new RoomTipAdapter(this,this);
        tipListView.setAdapter(adapter);

        new RoomTipLoadTask(this).executeOnExecutor(ThreadPools.fixedPool);

    }

    /**
     * Held in memory only: it starts false on each new instance whatever was done before, so the
     * first select-all passes 0.
     */
    private boolean allSelected = false;

    private void toggleSelectAll() {
        // The flag flips right after the task is handed to the pool, before that task has
        // finished.
        if (allSelected) {
            new RoomTipUpdateTask(this).executeOnExecutor(ThreadPools.fixedPool, 1);
            allSelected = false;
        } else {
            new RoomTipUpdateTask(this).executeOnExecutor(ThreadPools.fixedPool, 0);
            allSelected = true;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.getMenuInflater().inflate(R.menu.room_tip_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.option_menu_selectall:
                toggleSelectAll();
                break;
        }
        // The return value always comes from the base class, including after select-all was
        // handled.
        return super.onOptionsItemSelected(item);
    }

}
