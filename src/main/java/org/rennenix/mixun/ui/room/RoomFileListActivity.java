/*
 * Shows and manages the encrypted cloud files of one chat room: it loads them from the server and
 * local store, decrypts their metadata with the room's keys, and lists them through
 * RoomCloudFileAdapter. The cloudFiles list is shared with the adapter, and filteredFiles replaces
 * it while a search has text. The toolbar switches between a normal mode (search and menu icons)
 * and a select mode for deleting files. Picking a file in FileBrowserActivity sends it to the
 * room. Manager rights can change at runtime through bus messages, which update the adapter and
 * reload the list.
 */
package org.rennenix.mixun.ui.room;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.message.SwitchState;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.filebrowser.FileBrowserActivity;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;
import org.rennenix.mixun.util.ToastUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RoomFileListActivity extends BaseActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener,
        View.OnClickListener {
    public static final String TAG = RoomFileListActivity.class.getSimpleName();

    /**
     * Only results for request code 10008 are handled; that code is the one openFileBrowser uses.
     * A path that no longer exists is dropped silently, an empty file shows a toast and is not
     * sent, and any other file is sent to this room with the browser's "delete" flag, which
     * defaults to false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10008) {
                String selectedFileName = data.getStringExtra("filename");
                boolean withDelete = data.getBooleanExtra("delete", false);
                Logger.d(TAG, "file path = " + selectedFileName);
                File sendFile = new File(selectedFileName);
                if (sendFile.exists()) {
                    if (sendFile.length() == 0) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.cloudfile_not_support_null_file));
                        return;
                    }
                    MessageSender.sendFileMessage(sendFile, roomId, withDelete);
                }
            }
        }
    }

    private LinearLayout backButton;
    private TextView titleView;
    private TextView actionView;
    private ImageView leftButton;
    private ImageView rightButton;

    // 搜索面板
    private LinearLayout searchLayout;
    private TextView searchBack;
    private EditText searchInput;
    /**
     * Created with the activity itself, so it is ready before afterInit attaches it to
     * searchInput.
     */
    private TextWatcher searchWatcher = new SearchTextWatcher(this);
    // 弹出菜单
    private View popupView;
    private PopupWindow popupMenu;

    SwipeRefreshLayout refreshLayout;
    ListView listView;
    TextView emptyView;

    RoomCloudFileAdapter adapter;
    String roomId;
    RoomEntity room;

    private boolean manager;
    boolean loadingMore;
    int totalCount;
    /**
     * The same list object is handed to the adapter in initData, so changes to it show up after
     * notifyDataSetChanged.
     */
    List cloudFiles = new LinkedList();
    /**
     * Stays null until initData creates it; filterFiles refills it on each query.
     */
    List filteredFiles = null;
    public boolean autoLoad = true;
    public boolean autoRefresh = true;

    /**
     * The flags bring an existing instance to the front and clear the activities above it instead
     * of stacking a second copy; the room id and manager flag travel as the "roomid" and
     * "ismanager" extras that initData reads.
     */
    public static void start(Activity activity, String roomId, boolean isManager) {
        Intent intent = new Intent();
        intent.setClass(activity, RoomFileListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("roomid", roomId);
        intent.putExtra("ismanager", isManager);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.room_file_activity;
    }

    @Override
    public void onToolbarReady() {
        backButton = (LinearLayout) findViewById(R.id.ll_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        actionView = (TextView) findViewById(R.id.tv_action);

        leftButton = (ImageView) findViewById(R.id.iv_toolbar_left);
        leftButton.setVisibility(View.VISIBLE);
        rightButton = (ImageView) findViewById(R.id.iv_toolbar_right);
        rightButton.setVisibility(View.VISIBLE);

        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchBack = (TextView) findViewById(R.id.tv_search_back);
        searchInput = (EditText) findViewById(R.id.et_search_contactor);
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        listView = (ListView) findViewById(R.id.lv_cloudfile);
        emptyView = (TextView) findViewById(R.id.room_file_empty);
    }

    @Override
    public void initData() {
        // getExtras() must return a Bundle here, so the activity has to be started with at least
        // the "roomid" extra, as start() does.
        roomId = getIntent().getExtras().getString("roomid");
        manager = getIntent().getBooleanExtra("ismanager", false);
        // The room record supplies the public and private keys that decryptField uses for every
        // file entry.
        room = DatabaseManager.getRoomStore().getRoom(roomId);
        adapter = new RoomCloudFileAdapter(this, room, cloudFiles, R.layout.room_file_list_item, this.listView, manager);
        listView.setAdapter(this.adapter);
        filteredFiles = new ArrayList();
        new LoadLocalTask(this).execute(new String[0]);
    }

    @Override
    public void afterInit() {
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        actionView.setOnClickListener(this);
        // 搜索面板
        searchBack.setOnClickListener(this);
        searchInput.addTextChangedListener(searchWatcher);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        listView.setOnScrollListener(new ScrollListener(this));
    }

    /**
     * true enters select mode: the icons hide and the action text shows the select-all or count
     * label. false leaves it: the icons return, the action text hides, and the adapter drops
     * select mode and clears every selection.
     */
    void updateToolbar(boolean toggle) {
        if (toggle) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            actionView.setVisibility(View.VISIBLE);
            updateActionText();
        } else {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            actionView.setVisibility(View.GONE);
            adapter.setSelectMode(false);
            adapter.deselectAll();
        }
    }

    /**
     * With nothing selected the action reads as a select-all command, which onActionClicked
     * matches by selecting all; with a selection it shows the count, and a tap then asks to
     * delete.
     */
    public void updateActionText() {
        if (adapter.getSelectedCount() == 0) {
            actionView.setText(getString(R.string.option_menu_checkall));
        } else {
            actionView.setText(String.format(getString(R.string.room_file_choose_count, adapter.getSelectedCount())));
        }
    }

    /**
     * Rebuilds filteredFiles from cloudFiles, keeping a file if its name, its sender peer id, or
     * that contact's display name contains the text (case sensitive). The contains checks stop a
     * file from being added twice: for text "doc", a file named "mydoc.txt" is added by name and
     * its peer id and contact checks are then skipped.
     */
    private void filterFiles(String filterText) {
        filteredFiles.clear();
        for (int i = 0; i < cloudFiles.size(); i++) {
            FileEntity cloudFile = (FileEntity) cloudFiles.get(i);
            String fileName = cloudFile.fileName;
            if (((!TextUtils.isEmpty(fileName)) && (fileName.contains(filterText))))
                filteredFiles.add(cloudFile);
            String peerId = cloudFile.peerId;
            if ((!TextUtils.isEmpty(peerId)) && (!filteredFiles.contains(cloudFile))) {
                if (peerId.contains(filterText))
                    filteredFiles.add(cloudFile);

                // The contact name is looked up only for files with a peer id and only if neither
                // the name nor the peer id has matched already.
                String contactName = StringUtils.emptyToDefault(StringUtils.getDisplayName(DatabaseManager.getContactStore().getByPeerId(peerId)));
                if (!TextUtils.isEmpty(contactName) && !filteredFiles.contains(cloudFile) && contactName.contains(filterText))
                    filteredFiles.add(cloudFile);
            }
        }
    }

    /**
     * The empty text differs in select mode, so an empty list of deletable files reads differently
     * from an empty room.
     */
    void showEmptyView(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            if (adapter.isSelectMode()) {
                emptyView.setText(getString(R.string.room_file_delete_empty));
            } else {
                emptyView.setText(getString(R.string.room_file_empty));
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Debug logging only: it writes the label for each known status code, and codes not listed log
     * nothing.
     */
    public static void logFileStatus(int paramInt) {
        switch (paramInt) {
            case 300000:
                Logger.d(TAG, "FILE_STATUS");
                break;
            case 300001:
                Logger.d(TAG, "FILE_UPLOAD_ENCRYPT");
                break;
            case 300002:
                Logger.d(TAG, "FILE_UPLOAD_READY");
                break;
            case 300004:
                Logger.d(TAG, "FILE_UPLOAD_PAUSE");
                break;
            case 300005:
                Logger.d(TAG, "FILE_UPLOAD_SUCCESS");
                break;
            case 300006:
                Logger.d(TAG, "FILE_UPLOAD_FAILED");
                break;
            case 300007:
                Logger.d(TAG, "FILE_DOWNLOAD_READY");
                break;
            case 300008:
                Logger.d(TAG, "FILE_DOWNLOAD_PROCESS");
                break;
            case 300009:
                Logger.d(TAG, "FILE_DOWNLOAD_PAUSE");
                break;
            case 300010:
                Logger.d(TAG, "FILE_DOWNLOAD_DECRYPT");
                break;
            case 300011:
                Logger.d(TAG, "FILE_DOWNLOAD_SUCCESS");
                break;
            case 300012:
                Logger.d(TAG, "FILE_DOWNLOAD_FAILED");
                break;
            case 300013:
                Logger.d(TAG, "FILE_ENCRYPT_FAILED");
                break;
            case 300014:
                Logger.d(TAG, "FILE_DECRYPT_FAILED");
                break;
        }
    }

    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cloudfile_delete_dialog_title));
        builder.setMessage(getString(R.string.cloudfile_delete_dialog_message));
        builder.setPositiveButton(getString(R.string.global_action_confirm), new DeleteConfirmListener(this));
        builder.setNegativeButton(getString(R.string.global_action_cancel), new CancelClickListener(this));
        // The builder's show() builds and shows its own dialog, so the dialog returned by create()
        // is not used.
        builder.create();
        builder.show();
    }

    /**
     * Decrypts one field of a file entry with the nonce, the entry's file key and the room's
     * Base64-decoded key pair, and returns the plaintext bytes as a String in the platform
     * charset. Errors from decoding or decryption are thrown to the caller, and the loaders skip
     * that entry.
     */
    private String decryptField(String nonce, String fileKey, String encryptedText) {
        byte[] keyBytes = AppController.getServiceManager().getCrypto().decryptRoomMsg(nonce.getBytes(), Base64.decode(this.room.publicKey, Base64.DEFAULT),
                Base64.decode(this.room.privateKey, Base64.DEFAULT), fileKey, encryptedText);
        return new String(keyBytes);
    }

    /**
     * Keeps only the last path component of a decrypted name, so "a/b/report.pdf" becomes
     * "report.pdf" and "../x" becomes "x", and the result cannot point outside
     * StoragePaths.cloudFileDir. It returns null for an empty name, ".", or "..", and the loaders
     * skip such entries.
     */
    private static String localFileName(String fileName) {
        String name = new File(fileName).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    /**
     * Fetches one slice of the room's cloud list by offset and count, merges it with the local
     * store, saves every parsed entry, and then returns the store's whole list for the room rather
     * than just this slice. A missing JSON field ends the whole call through the outer catch and
     * returns null, as does a null response.
     */
    List loadRoomCloudFiles(int type, int offset, int count) {
        List cloudFiles = null;
        try {
            JSONObject response = AppController.getServiceManager().getRoomFileList(roomId, "cloud", "" + offset, "" + count, type);
            if (response != null) {
                cloudFiles = new LinkedList<>();
                FileEntity cloudBean = null;
                JSONArray list = response.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject cloudFile = list.getJSONObject(i);
                    String uuid = cloudFile.getString("uuid");
                    String fileNameStr = cloudFile.getString("filename");
                    String hashStr = cloudFile.getString("hash");
                    String keyStr = cloudFile.getString("key");
                    String lengthStr = cloudFile.getString("length");
                    String from = cloudFile.getString("from");
                    String date = cloudFile.getString("date");
                    String nonce = cloudFile.getString("nonce");
                    Logger.trace(TAG, "cloud file nonce:" + nonce);
                    // An entry already in the store keeps its stored fields; only its file name is
                    // decrypted again and copied over.
                    cloudBean = DatabaseManager.getRoomCloudFileStore().getFile(uuid);
                    if (cloudBean == null) {
                        cloudBean = new FileEntity();
                        cloudBean.fileId = uuid;
                        cloudBean.comeTime = date;
                        cloudBean.nonce = nonce;
                        try {
                            // Name and size come out of decryptField still encoded: the name is
                            // Base64 text and is decoded once more, and the length is decimal text
                            // parsed with Long.valueOf. If any of the three steps fails, the whole
                            // entry is skipped.
                            cloudBean.hash = decryptField(nonce, keyStr, hashStr);
                            cloudBean.fileName = new String(Base64.decode(decryptField(nonce, keyStr, fileNameStr), Base64.DEFAULT));
                            cloudBean.fileSize = Long.valueOf(decryptField(nonce, keyStr, lengthStr));
                            cloudBean.fileKey = keyStr;
                        } catch (Exception e) {
                            // 解密失败，跳过该文件
                            continue;
                        }

                        cloudBean.roomId = roomId;
                        cloudBean.fileType = "file";
                        String localName = localFileName(cloudBean.fileName);
                        if (localName == null) {
                            continue;
                        }
                        // The local copy goes under the cloud file directory by base name, so two
                        // entries with the same name map to the same path; the encrypted cache
                        // path is derived from that path.
                        cloudBean.filePath = StoragePaths.cloudFileDir + localName;
                        cloudBean.encryptFilePath = FileUtils.cacheFilePath(cloudBean.filePath);
                        cloudBean.peerId = from;
                        // New entries start in the status that logFileStatus logs as
                        // FILE_DOWNLOAD_READY.
                        cloudBean.status = 300007;
                    } else {
                        String fileName;
                        try {
                            fileName = new String(Base64.decode(decryptField(nonce, keyStr, fileNameStr), Base64.DEFAULT));
                        } catch (Exception e) {
                            // 解密失败，跳过该文件
                            continue;
                        }
                        if (!cloudBean.equals(fileName)) {
                            cloudBean.fileName = fileName;
                        }
                    }
                    cloudFiles.add(cloudBean);
                }
            }
            // A null response yields null, which callers can tell apart from an empty list.
            if (cloudFiles == null)
                return null;
            Iterator iterator = cloudFiles.iterator();
            while (iterator.hasNext()) {
                FileEntity cloudFile = (FileEntity) iterator.next();
                // Each parsed entity is saved before the store is queried, so the list returned
                // below already contains this page.
                cloudFile.save();
            }
            Collections.sort(cloudFiles, new FileDateDescComparator(this));
            return DatabaseManager.getRoomCloudFileStore().listRoomFiles(roomId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Page-index variant of loadRoomCloudFiles, built the same way: same decryption, same skipping
     * and same saving. It returns only the entries parsed from this page, sorted with
     * FileDateComparator, and not the full stored list.
     */
    final List fetchRoomCloudFiles(int pageIndex) {
        List cloudFiles = null;
        try {
            JSONObject response = AppController.getServiceManager().getRoomFileList(roomId, "cloud", pageIndex);
            if (response != null) {
                cloudFiles = new LinkedList();
                FileEntity cloudBean = null;
                JSONArray list = response.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject cloudFile = list.getJSONObject(i);
                    String uuid = cloudFile.getString("uuid");
                    String fileNameStr = cloudFile.getString("filename");
                    String hashStr = cloudFile.getString("hash");
                    String keyStr = cloudFile.getString("key");
                    String lengthStr = cloudFile.getString("length");
                    String from = cloudFile.getString("from");
                    String date = cloudFile.getString("date");
                    String nonce = cloudFile.getString("nonce");
                    Logger.trace(TAG, "cloud file nonce:" + nonce);
                    // Reusing the stored entity keeps its local state, such as status and paths,
                    // across reloads; only the name is refreshed.
                    cloudBean = DatabaseManager.getRoomCloudFileStore().getFile(uuid);
                    if (cloudBean == null) {
                        cloudBean = new FileEntity();
                        cloudBean.fileId = uuid;
                        cloudBean.comeTime = date;
                        cloudBean.nonce = nonce;
                        try {
                            cloudBean.hash = decryptField(nonce, keyStr, hashStr);
                            cloudBean.fileName = new String(Base64.decode(decryptField(nonce, keyStr, fileNameStr), Base64.DEFAULT));
                            cloudBean.fileSize = Long.valueOf(decryptField(nonce, keyStr, lengthStr));
                            cloudBean.fileKey = keyStr;
                        } catch (Exception e) {
                            // 解密失败，跳过该文件
                            continue;
                        }

                        cloudBean.roomId = roomId;
                        cloudBean.fileType = "file";
                        String localName = localFileName(cloudBean.fileName);
                        if (localName == null) {
                            continue;
                        }
                        cloudBean.filePath = StoragePaths.cloudFileDir + localName;
                        cloudBean.encryptFilePath = FileUtils.cacheFilePath(cloudBean.filePath);
                        cloudBean.peerId = from;
                        cloudBean.status = 300007;
                    } else {
                        String fileName;
                        try {
                            fileName = new String(Base64.decode(decryptField(nonce, keyStr, fileNameStr), Base64.DEFAULT));
                        } catch (Exception e) {
                            // 解密失败，跳过该文件
                            continue;
                        }
                        if (!cloudBean.equals(fileName)) {
                            cloudBean.fileName = fileName;
                        }
                    }
                    Logger.d(TAG, "room cloudBean  " + i + cloudBean.toString());
                    cloudFiles.add(cloudBean);
                }
            }
            // Null here means the server gave no response; a page with an empty "list" still
            // returns an empty list.
            if (cloudFiles == null)
                return null;
            Iterator iterator = cloudFiles.iterator();
            while (iterator.hasNext()) {
                FileEntity cloudFile = (FileEntity) iterator.next();
                cloudFile.save();
            }
            // Sorting happens after saving, so it changes only the order of the returned page, not
            // what is stored.
            Collections.sort(cloudFiles, new FileDateComparator(this));
            return cloudFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Swaps the toolbar for the search panel and forces focus onto the input so the soft keyboard
     * can attach to it.
     */
    private void showSearch() {
        this.getToolbar().setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, 0);
    }

    private void openFileBrowser() {
        Intent intent = new Intent();
        intent.setClass(RoomFileListActivity.this, FileBrowserActivity.class);
        // 10008 is the request code onActivityResult checks before sending the chosen file.
        RoomFileListActivity.this.startActivityForResult(intent, 10008);
    }

    /**
     * The popup and its view are inflated once and reused; click listeners are set again on each
     * show, which is harmless because the same listener replaces the old one.
     */
    private void showPopupMenu() {
        if (popupMenu == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.menu_pop, null);
            popupMenu = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        TextView addFiles = (TextView) popupView.findViewById(R.id.tv_add_file);
        TextView deleteFiles = (TextView) popupView.findViewById(R.id.tv_delete_file);

        addFiles.setOnClickListener(RoomFileListActivity.this);
        deleteFiles.setOnClickListener(RoomFileListActivity.this);

        popupMenu.update();
        popupMenu.setFocusable(true);
        popupMenu.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupMenu.setBackgroundDrawable(new BitmapDrawable());
        popupMenu.showAsDropDown(rightButton, 0, 0);
    }

    @Override
    public boolean onQueryTextChange(String filterText) {
        if (TextUtils.isEmpty(filterText)) {
            refreshLayout.setEnabled(true);
            adapter.setItems(this.cloudFiles);
        } else {
            refreshLayout.setEnabled(false);
            filterFiles(filterText);
            adapter.setItems(this.filteredFiles);
        }
        adapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onClose() {
        adapter.setItems(this.cloudFiles);
        adapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In select mode the back button only leaves select mode; it finishes the activity
            // only from the normal view.
            case R.id.ll_back:
                if (adapter.isSelectMode()) {
                    updateToolbar(false);
                } else {
                    finish();
                }
                break;
            case R.id.iv_toolbar_left:
                showSearch();
                break;
            case R.id.iv_toolbar_right:
                showPopupMenu();
                break;
            case R.id.tv_action:
                onActionClicked();
                break;
            case R.id.tv_add_file:
                // popupMenu is not null here: tv_add_file and tv_delete_file exist only in the
                // popup view that showPopupMenu creates.
                openFileBrowser();
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }
                break;
            case R.id.tv_delete_file:
                enterSelectMode();
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }
                break;
            case R.id.tv_search_back:
                // Undoes showSearch: the toolbar comes back, the text is cleared, the full list is
                // restored, and the keyboard is hidden if it is active.
                getToolbar().setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                searchInput.setText("");
                searchInput.setFocusable(false);
                adapter.setItems(RoomFileListActivity.this.cloudFiles);
                adapter.notifyDataSetChanged();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
    }

    /**
     * The adapter enters select mode before updateToolbar, so the action label is computed against
     * select mode. A member who is not a manager also starts LoadRoomFilesTask, the same task a
     * lost manager role starts below.
     */
    private void enterSelectMode() {
        adapter.setSelectMode(true);
        updateToolbar(true);
        adapter.notifyDataSetChanged();
        if (!isManager()) {
            new LoadRoomFilesTask(this).execute(new Void[]{});
        }
    }

    /**
     * One button does two jobs: with a selection it asks to confirm deletion, and with none it
     * selects every item and updates the label to the new count.
     */
    private void onActionClicked() {
        if (adapter.getSelectedCount() > 0) {
            showDeleteConfirm();
        } else {
            adapter.selectAll();
            updateActionText();
        }
    }

    /**
     * Search state is read straight from the panel's visibility; there is no separate flag.
     */
    boolean isSearching() {
        return searchLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isManager() {
        return this.manager;
    }

    // 有文件等待上传时禁用下拉刷新
    public void updateRefreshEnabled() {
        for (FileEntity fileEntity : (List<FileEntity>) adapter.getItems()) {
            logFileStatus(fileEntity.status);
            if (fileEntity.status == 300002) {
                refreshLayout.setEnabled(false);
                break;
            }
            if (!refreshLayout.isEnabled()) {
                refreshLayout.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so bus events stop before
        // the activity is torn down.
        AppController.addActivity(this);
        MessageBus.register2(this);
    }

    @Override
    protected void onDestroy() {
        MessageBus.unregister2(this);
        super.onDestroy();
    }

    /**
     * Channel 27 grants the manager role and 28 removes it. In both cases the adapter is told, and
     * an open select mode reloads the list with the task that fits the new role. Channel 34 is
     * passed to RoomFileCallback. The adapter null checks cover events that arrive before initData
     * has built it.
     */
    public void onEventMainThread(BusMessage msg) {
        switch (msg.getChannel()) {
            case 27:
                Logger.d(TAG, "you are manager now...");
                this.manager = true;
                // invalidateOptionsMenu makes the options menu be rebuilt, so menu items that
                // depend on the new role can update.
                invalidateOptionsMenu();

                if (adapter != null) {
                    adapter.setCanManage(this.manager);
                    adapter.notifyDataSetChanged();
                    if (adapter.isSelectMode()) {
                        new LoadLocalTask(this).execute(new String[0]);
                    }
                }
                break;
            case 28:
                Logger.d(TAG, "you are not manager now...");
                this.manager = false;
                invalidateOptionsMenu();
                if (adapter != null) {
                    adapter.setCanManage(this.manager);
                    adapter.notifyDataSetChanged();
                    if (adapter.isSelectMode()) {
                        new LoadRoomFilesTask(this).execute(new Void[]{});
                    }
                }
                break;
            case 34: {
                MessageBus.dispatch(msg, new RoomFileCallback(this, 34));
                break;
            }
        }
    }

    /**
     * Reports the result of a delete request: enabled means it succeeded, anything else shows the
     * failure toast.
     */
    public void onEventMainThread(SwitchState msg) {
        if (msg.getEnabled()) {
            ToastUtils.showToast(this, R.string.cloudfile_delete_success);
        } else {
            ToastUtils.showToast(this, R.string.cloudfile_delete_failed);
        }
    }

}
