/*
 * Lists rooms whose key pairs could not be decrypted with the stored password, so the user can
 * request recovery or leave each room. initViews adds a list header with a confirm button,
 * initData creates the adapter and starts LoadRoomsTask, and afterInit installs the long-press
 * menu. Each room is a Pair of room id and type, shared by failedRooms, the adapter and the tasks.
 * The activity is registered on the message bus between onCreate and onDestroy and routes each
 * main-thread message to a RoomDismissObserver.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.ui.BaseActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomRecoveryActivity extends BaseActivity {

    protected static String TAG = RoomRecoveryActivity.class.getSimpleName();

    /**
     * Pairs of (id, type) for failed rooms. The list is null until LoadRoomsTask stores a result,
     * and RoomDismissObserver and RoomDismissTask change it in place under its own lock.
     */
    @SuppressWarnings("rawtypes")
    List failedRooms = null;
    RoomRecoveryAdapter adapter;

    private ListView roomList;

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List parseRooms(JSONObject jsonObject) {
        List rooms = new ArrayList();
        ApiClient client = AppController.getServiceManager();
        String password = Preferences.getInstance().getDecryptedPassword();
        if (jsonObject != null) {
            try {
                String type = jsonObject.getString("type");
                // 300000: normal room, 300001: mask room
                int roomType = 300000;
                if (type.equals("MyRoomList")) {
                    roomType = 300000;
                } else if (type.equals("MaskroomList")) {
                    roomType = 300001;
                }

                JSONArray dataArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject roomObject = dataArray.getJSONObject(i);
                    if (roomObject != null) {
                        String id = roomObject.getString("roomid");
                        String nonce = roomObject.getString("nonce");
                        String prikey = roomObject.getString("private");
                        String pubkey = roomObject.getString("public");

                        try {
                        	// Only whether this call throws matters here. A failure for one room
                        	// is caught per entry, so the loop moves on to the next.
                        	client.decryptKeyPair(nonce, password, pubkey, prikey);
                        } catch (RuntimeException ex) {
                            // decrypt failed, add such room to failedRooms
                            rooms.add(new Pair(id, roomType));
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return rooms;
    }

    /**
     * Shows a bottom sheet with one exit item; RoomExitDialogListener receives that item's id
     * together with the given room.
     */
    void showRoomMenu(Pair room) {
        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.sheet(R.id.action_menu_room_exit, R.string.room_exit);
        builder.listener(new RoomExitDialogListener(this, room));
        builder.show();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
	final List loadRecoveryRooms() throws ReportException {
        List result = new ArrayList();
        JSONObject jsonObject = AppController.getServiceManager().getMyRooms();
        if (jsonObject != null) {
            result.addAll(parseRooms(jsonObject));
        }
        jsonObject = AppController.getServiceManager().getMyMaskrooms();
        if (jsonObject != null) {
            result.addAll(parseRooms(jsonObject));
        }
        return result;
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_room_recovery_activity;
    }

    @Override
    public void initViews() {
        roomList = (ListView) findViewById(R.id.lv_room);
        // The header takes list position 0, which RoomLongClickListener allows for.
        View headerView = LayoutInflater.from(this).inflate(R.layout.setting_room_recovery_list_header, null);
        roomList.addHeaderView(headerView);
        headerView.findViewById(R.id.tv_confirm).setOnClickListener(new ConfirmRecoveryClickListener(this));
    }

    @SuppressWarnings("unchecked")
	@Override
    public void initData() {
        adapter = new RoomRecoveryAdapter(this);
        roomList.setAdapter(adapter);

        // The load starts after the adapter is set, so showRooms can bind its result to the
        // adapter.
        new LoadRoomsTask(this).execute();
    }

    @Override
    public void afterInit() {
        roomList.setOnItemLongClickListener(new RoomLongClickListener(this));
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
        // Paired with unregister2 in onDestroy; messages arrive through onEventMainThread.
        MessageBus.register2(this);
    }

    @Override
    protected void onDestroy() {
        MessageBus.unregister2(this);
        super.onDestroy();
        AppController.removeActivity(this);
    }

    public void onEventMainThread(BusMessage msg) {
        // Each message is dispatched with a fresh observer built with key 14.
        MessageBus.dispatch(msg, new RoomDismissObserver(this, 14));
    }

    @Override
    public void onToolbarReady() {
        setTitleRes(R.string.setting_room_recovery_toolbar_title);
    }
}
