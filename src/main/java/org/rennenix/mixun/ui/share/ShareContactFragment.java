/*
 * Lets the user pick contacts and sends the content of the activity's share intent to them.
 * initData reads the intent's action and type, attaches a ContactAdapter, and loads contacts with
 * LoadContactsTask on a thread pool. The search box and side bar narrow the list or scroll it.
 * send dispatches on action and MIME type to one of four share methods. Each method opens a
 * ShareDialog that summarises the recipients and installs confirm and cancel listeners, which do
 * the actual sending. The sharing flag blocks a second dialog until one of those listeners clears
 * it.
 */
package org.rennenix.mixun.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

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
import org.rennenix.mixun.ui.widget.SideBar;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.StringUtils;
import org.rennenix.mixun.util.ToastUtils;

/**
 * <p>
 * 分享给联系人
 * </p>
 */
public class ShareContactFragment extends Fragment {
    /**
     * Also used as the log tag by the image confirm listeners.
     */
    protected static final String TAG = ShareContactFragment.class.getSimpleName();
    private Context context;

    /**
     * The no-argument constructor lets the framework re-create the fragment; context stays null in
     * that case.
     */
    public ShareContactFragment() {
    }

    public ShareContactFragment(Context context) {
        this.context = context;
    }

    private ShareActivity activity;
    private TextWatcher searchWatcher = new SearchTextWatcher(this);
    /**
     * Package-private so listeners in this package can reach the adapter and list directly.
     */
    ContactAdapter adapter;
    private EditText searchEdit;
    ListView listView;
    ShareDialog dialog;
    private SideBar sideBar;
    private View rootView;
	/**
	 * Holds the full contact list; applyFilter shows it whenever the keyword is empty.
	 */
	List contacts = new LinkedList<Contact>();
	/**
	 * Set when a dialog opens and cleared by the confirm and cancel listeners; while true, the
	 * share methods do nothing.
	 */
	boolean sharing = false;

    private void initData() {
        intent = activity.getIntent();
        type   = intent.getType();
        action = intent.getAction();
        // The adapter is created only once, so it and its selection survive another
        // onActivityCreated. The contacts are still reloaded each time.
        if (null == adapter) {
            adapter = new ContactAdapter(getActivity(), contacts, R.layout.peer_share_item);
            listView.setAdapter(adapter);
        }
        LoadContactsTask task = new LoadContactsTask(this);
        task.executeOnExecutor(ThreadPools.fixedPool);
    }

    private void bindListeners() {
        searchEdit.addTextChangedListener(searchWatcher);
        sideBar.setOnTouchingLetterChangedListener(new SideBarListener(this));
    }

    /**
     * Joins up to three names with ", ", falling back to the peerId for an empty name. With more
     * than three it adds " 等N人" after the third name. For example, A, B gives "A, B", and five
     * contacts give "A, B, C 等5人". An empty list gives "".
     */
    public String buildSummary(List items) {
        StringBuilder sb = new StringBuilder("");
        int count = items.size();
        int maxCount = 3;
        if (count <= maxCount) {
            for (int i = 0; i < items.size(); i++) {
                String name = StringUtils.getDisplayName((Contact)items.get(i));
                name = TextUtils.isEmpty(name) ? ((Contact)items.get(i)).peerId : name;
                if (i < items.size() - 1) {
                    sb.append(name).append(", ");
                } else {
                    sb.append(name);
                }
            }
        } else {
            for (int i = 0; i < maxCount; i++) {
                String name = StringUtils.getDisplayName((Contact)items.get(i));
                name = TextUtils.isEmpty(name) ? ((Contact)items.get(i)).peerId : name;
                if (i < maxCount - 1) {
                    sb.append(name).append(", ");
                } else {
                    sb.append(name).append(" " + "等" + items.size() + "人");
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Set in initData from the activity's intent; send and the share methods depend on them.
     */
    private Intent intent;
    private String action;
    private String type;

    
    /**
     * An empty selection only shows a toast. An action and type that match no branch, such as
     * ACTION_SEND with "video/mp4", do nothing.
     */
    public void send() {
        List items = adapter.getSelectedList();
        if (items != null) {
            if(items.size() == 0){
            	ToastUtils.showToast(getActivity(), "请至少选择一个联系人");
            }else{
                if(Intent.ACTION_SEND.equals(action) && type != null){
                	if("text/plain".equals(type)) {
                		shareText(intent, items);
                	} else if(type.startsWith("image/")) {
                		shareImage(intent, items);
                	}
                }else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                	if(type.startsWith("image/")) {
                		shareMultipleImages(intent, items);
                	}
                }else if ("org.rennenix.mixun.share".equals(action)) {
                	shareCustom(intent, items);
                }
            }
        }
    }

    public void shareText(Intent intent, List items) {
    	if (!sharing) {
				String url = intent.getStringExtra(Intent.EXTRA_TEXT);
				intent.getStringExtra(Intent.EXTRA_TITLE);
				// A dialog opens only when EXTRA_TEXT is present; without it, sharing stays false.
				if (url != null) {
						dialog = new ShareDialog(getActivity());
				        dialog.show();
				        sharing = true;
				        dialog.setShareTo(buildSummary(items));
				        dialog.hideImage();
				        dialog.setShareText(url);
						dialog.setConfirmListener(new ShareTextConfirmListener(this, items, url));
				        dialog.setCancelListener(new ShareCancelListener(this));
				}
		}
	}
 
    String keyword = "";
    /**
     * A single list is reused and cleared by each filterContacts call.
     */
    private List filtered = new LinkedList<Contact>();
	/**
	 * Case-sensitive substring match on remark, userName or peerId, with null entries skipped. For
	 * example, keyword "12" keeps a contact whose peerId is "1234".
	 */
	public void filterContacts(String keyword){
		filtered.clear();
		for(int i = 0; i < contacts.size(); i++){
			Contact contact = (Contact) contacts.get(i);
			if(contact == null){
				continue;
			}
			if(contact.remark.contains(keyword) || contact.userName.contains(keyword) || contact.peerId.contains(keyword)){
				filtered.add(contact);
			}
		}
	}
	
	/**
	 * Re-setting the adapter on the list after changing items makes the list rebuild from the new
	 * items.
	 */
	public void applyFilter(){
		String keyword = this.keyword;
		if(TextUtils.isEmpty(keyword)){
			adapter.setItems(contacts);
		}else{
			filterContacts(keyword);
			adapter.setItems(filtered);
		}
		listView.setAdapter(adapter);
	}
	
	public void shareImage(Intent intent, List items) {
		if (!sharing) {
				Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (imageUri != null) {
						try {
								// If decoding or building the dialog throws, a toast is shown and
								// sharing stays false, so the user can try again.
								Bitmap decodeImage = BitmapUtils.decodeUri(imageUri);
								dialog = new ShareDialog(getActivity());
						        dialog.show();
						        sharing = true;
						        dialog.setShareTo(buildSummary(items));
						        dialog.setImage(decodeImage);
						        dialog.hideShareText();
								dialog.setConfirmListener(new ShareImageConfirmListener(this, imageUri, items));
						        // The decoded preview is handed to the cancel listener so it can
						        // be recycled when the dialog is dismissed.
						        dialog.setCancelListener(new ShareImageCancelListener(this,decodeImage));
						} catch (Exception ex) {
								ex.printStackTrace();
								ToastUtils.showToast(getActivity(), "图片读取失败");
						}
				}
		}
	}
	
	public void shareMultipleImages(Intent intent, List items) {
		if (!sharing) {
				// Every Uri here is later sent to every selected contact by
				// ShareMultipleConfirmListener.
				ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (imageUris != null) {
						dialog = new ShareDialog(getActivity());
				        dialog.show();
				        sharing = true;
				        dialog.setShareTo(buildSummary(items));
				        dialog.hideImage();
				        dialog.hideShareText();
						dialog.setConfirmListener(new ShareMultipleConfirmListener(this, items, imageUris));
				        dialog.setCancelListener(new ShareMultipleCancelListener(this));
				}
		}
	}
	
	public void shareCustom(Intent intent, List items) {
		if (!sharing) {
				// The count defaults to 0 when the extra is absent. Exactly one item shows the
				// cached bitmap for that file's directory path; any other count hides the image.
				int shareCount = intent.getIntExtra("inner_share_count", 0);
				// This dialog is held in a local and handed directly to its listeners, instead of
				// going through the dialog field.
				ShareDialog shareDialog = new ShareDialog(getActivity());
		        shareDialog.show();
		        sharing = true;
		        shareDialog.setShareTo(buildSummary(items));
		        shareDialog.hideShareText();
		        if (shareCount == 1) {
		        	String fileid = intent.getStringExtra("fileid");
					ExtraRecord record = DatabaseManager.getFileExtraStore().findByFileId(fileid);
					Bitmap bitmap = (Bitmap) BitmapCache.getInstance().get(record.getFileDirPath());
					shareDialog.setImage(bitmap);
		        }else{
		        	shareDialog.hideImage();
		        }
		        shareDialog.setConfirmListener(new PeerSelectClickListener(this, shareDialog, items));
		        shareDialog.setCancelListener(new HideDialogClickListener(this, shareDialog));
		}
		
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView and activity are already set when initData uses
        // them.
        initData();
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused across onCreateView calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.create_new_chat_fragment, container, false);
            searchEdit = (EditText) rootView.findViewById(R.id.et_search);
            listView = (ListView) rootView.findViewById(R.id.lv_share);
            sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned.
        if (parent != null) {
            parent.removeView(rootView);
        }
        activity = (ShareActivity) getActivity();
        return rootView;
    }
}
