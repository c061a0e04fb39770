/*
 * Shows the share targets (people and rooms) for an incoming share intent and filters them by a
 * search box. A tap on a target opens a ShareDialog whose confirm and cancel listeners carry out
 * the send or the dismissal. onCreateView must run first, because loadShareTargets uses the list
 * view and activity it sets; onActivityCreated then loads targets and binds listeners. The busy
 * flag stops a second dialog from opening while one is showing; the send and cancel listeners
 * clear it when they close the dialog.
 */
package org.rennenix.mixun.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.custom.ShareDialog;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

public class ShareFragment extends android.support.v4.app.Fragment implements
        android.view.View.OnClickListener {
    protected static final String TAG = ShareFragment.class.getSimpleName();

    private ListView listView;

    /**
     * Read by ShareItemClickListener to map a tapped row to its ShareItem; created lazily in
     * loadShareTargets.
     */
    ShareItemAdapter adapter;
    private Context context;
    private ShareActivity activity;
    private View rootView;
    private View headerView;
    private TextView newChatView;
    /**
     * action, mimeType and intent are copied from the activity's intent in loadShareTargets;
     * ShareItemClickListener uses them to pick the share method.
     */
    String action;
    String mimeType;
    Intent intent;
    private EditText searchInput;
    /**
     * Holds ShareItem objects, as the cast in filterContacts shows; the adapter shows this full
     * list when the query is empty.
     */
    List contacts = new LinkedList();
    /**
     * Rebuilt by filterContacts for each non-empty query and shown in place of contacts.
     */
    private List filtered = new LinkedList();
    ShareDialog shareDialog;
    /**
     * True while a share dialog is open; each share method returns without doing anything while it
     * is set.
     */
    boolean busy = false;

    private AdapterView.OnItemClickListener itemClickListener = new ShareItemClickListener(this);

    private TextWatcher textWatcher = new ShareSearchWatcher(this);

    /**
     * Read by refreshList, where an empty string means no filtering.
     */
    String query = "";

    public ShareFragment() {
    }

    public ShareFragment(Context context) {
        this.context = context;
    }

    private void bindListeners() {
        this.newChatView.setOnClickListener(this);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.searchInput.addTextChangedListener(this.textWatcher);
    }

    /**
     * Creates the adapter only once, bound to contacts, so repeat calls keep the same adapter. It
     * then rereads the intent's MIME type and action and starts loading targets on the fixed
     * thread pool.
     */
    public void loadShareTargets() {
        if (adapter == null) {
            adapter = new ShareItemAdapter(getActivity(), contacts,
                    R.layout.share_item, listView);
            this.listView.setAdapter(adapter);
        }
        // Relies on activity, which onCreateView assigns.
        intent = activity.getIntent();
        mimeType = intent.getType();
        action = intent.getAction();
        LoadShareItemsTask task = new LoadShareItemsTask(this);
        task.executeOnExecutor(ThreadPools.fixedPool);
    }

    /**
     * Opens the confirm dialog only when no dialog is showing and the intent carries EXTRA_TEXT. A
     * null text leaves busy false and shows nothing; the title is only logged.
     */
    public void shareText(Intent intent, ShareItem target) {
        if (!busy) {

            String sharedText = intent
                    .getStringExtra(Intent.EXTRA_TEXT);
            String shareTitle = intent
                    .getStringExtra(Intent.EXTRA_TITLE);
            Logger.info(TAG, "sharedText==" + sharedText + ",sharedTitle=="
                    + shareTitle);
            if (sharedText != null) {
                shareDialog = new ShareDialog(getActivity());
                shareDialog.show();
                // Set right after show() so that a second tap cannot open another dialog.
                this.busy = true;
                shareDialog.setShareTo(target.name);
                shareDialog.hideImage();
                shareDialog.setShareText(sharedText);
                shareDialog.setConfirmListener(new SendTextClickListener(this, target, sharedText));
                shareDialog.setCancelListener(new CancelTextShareClickListener(this));
            }
        }

    }

    /**
     * Matching uses String.contains, so it is case-sensitive: the query "an" matches the remark
     * "Dan" but not "Andy". The filtered list is cleared first, so results never pile up across
     * queries.
     */
    public void filterContacts(String query) {
        filtered.clear();
        for (int i = 0; i < contacts.size(); i++) {
            ShareItem shareItem = (ShareItem) contacts.get(i);
            switch (shareItem.type) {
                // type 1 is a single contact, anything else a room
                case 1:
                    // Person targets are checked against the stored contact's remark, user name
                    // and peer id. A target with no stored contact is left out of the results.
                    Contact contact = DatabaseManager.getContactStore().getByPeerId(shareItem.userId);
                    if (contact != null) {
                        if (contact.remark.contains(query)
                                || contact.userName.contains(query)
                                || contact.peerId.contains(query)) {
                            filtered.add(shareItem);
                        }
                    }
                    break;

                default:
                    // Other targets match on their display name only.
                    if (shareItem.name.contains(query)) {
                        filtered.add(shareItem);
                    }
                    break;
            }

        }
    }

    public void refreshList() {
        String query = this.query;
        // An empty query shows the full list; otherwise filtered is rebuilt and shown.
        if (TextUtils.isEmpty(query)) {
            adapter.setItems(contacts);
        } else {
            // 过滤信息
            filterContacts(query);
            adapter.setItems(filtered);
        }
        // Setting the adapter again makes the ListView redraw with the new items.
        listView.setAdapter(adapter);
    }

    /**
     * Decodes the preview before building the dialog. If decoding fails, no dialog opens and a
     * toast saying the image could not be read is shown. Confirm sends the file by its Uri, and
     * cancel recycles the preview bitmap.
     */
    public void shareImage(Intent intent, ShareItem target) {
        if (!busy) {
            final Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // An intent without EXTRA_STREAM shows nothing and leaves busy false.
            if (imageUri != null) {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapUtils.decodeUri(imageUri);
                    shareDialog = new ShareDialog(getActivity());
                    shareDialog.show();
                    this.busy = true;
                    shareDialog.setShareTo(target.name);
                    shareDialog.setImage(bitmap);
                    shareDialog.hideShareText();
                    shareDialog.setConfirmListener(new SendFileClickListener(this, imageUri, target));
                    shareDialog.setCancelListener(new SendImageClickListener(this, bitmap));

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "图片读取失败");
                }
            }
        }

    }

    /**
     * The dialog shows no preview, since both its image and text areas are hidden; confirm sends
     * every Uri in the list.
     */
    public void shareMultipleImages(Intent intent, ShareItem target) {
        if (!busy) {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // A missing EXTRA_STREAM list shows nothing and leaves busy false.
            if (uris != null) {
                shareDialog = new ShareDialog(getActivity());
                shareDialog.show();
                this.busy = true;

                shareDialog.setShareTo(target.name);
                shareDialog.hideImage();
                shareDialog.hideShareText();
                shareDialog.setConfirmListener(new SendImagesClickListener(this, uris, target));
                shareDialog.setCancelListener(new CancelShareClickListener(this));
            }

        }

    }

    /**
     * Used for the app's own share action: confirming hands the chosen target back to the caller
     * instead of sending. The dialog is kept in a local variable rather than in shareDialog.
     */
    public void shareCustom(Intent intent, ShareItem target) {
        if (!busy) {
            int count = intent.getIntExtra("inner_share_count", 0);

            ShareDialog dialog = new ShareDialog(getActivity());
            dialog.show();
            this.busy = true;
            dialog.setShareTo(target.name);
            dialog.hideShareText();
            // With exactly one item, the preview is the cached bitmap keyed by the file record's
            // directory path. A count of 0 (the default when the extra is absent) or of several
            // hides the image.
            if (count == 1) {
                String fileid = intent.getStringExtra("fileid");
                ExtraRecord extraRecord = DatabaseManager.getFileExtraStore().findByFileId(fileid);
                dialog.setImage((Bitmap) BitmapCache.getInstance().get(extraRecord.getFileDirPath()));
            } else {
                dialog.hideImage();
            }

            dialog.setConfirmListener(new ReturnResultClickListener(this, dialog, target));
            dialog.setCancelListener(new DismissClickListener(this, dialog));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Targets are loaded, and the adapter created, before listeners attach. Both steps need
        // the views built in onCreateView.
        this.loadShareTargets();
        this.bindListeners();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the header's new-chat view is handled; it switches the activity to its contact
        // fragment.
        switch (v.getId()) {
            case R.id.tv_new_chat:
                this.activity.showContactFragment();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated once and rootView is reused when the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.recent_chat_fragment, container, false);
            searchInput = (EditText) rootView.findViewById(R.id.et_search);
            listView = (ListView) rootView.findViewById(R.id.lv_share);
            headerView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.share_head_item, null);
            // Added here, before loadShareTargets sets the adapter. The header shifts item
            // positions in the list by one.
            this.listView.addHeaderView(headerView);
            this.newChatView = (TextView) headerView.findViewById(R.id.tv_new_chat);
        }
        // Detaching a reused rootView from its old parent avoids the error for adding a view that
        // already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        activity = (ShareActivity) getActivity();
        return rootView;
    }

}
