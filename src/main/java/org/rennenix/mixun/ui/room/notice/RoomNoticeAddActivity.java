/*
 * Lets a user write a room notice as a title plus a body, then publish it or, when opened with
 * update_notice, edit an existing notice. handleIntent picks the mode and initData fills the
 * fields in edit mode. A tap on the publish view goes through NoticeAddClickListener to
 * publishNotice or updateNotice, which start AddNoticeTask or EditNoticeTask. Title and body
 * travel as one string, "[title]body". The body text is passed to getProfile().setNoticeDraft on pause and put
 * back from getProfile().getNoticeDraft on resume.
 */
package org.rennenix.mixun.ui.room.notice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.util.ToastUtils;

public class RoomNoticeAddActivity extends BaseActivity{

    /**
     * The tasks set this listener to null while a request runs and set it back afterwards, so a
     * second tap cannot start a second request.
     */
    View.OnClickListener clickListener = new NoticeAddClickListener(this);

	
	String roomId;
	String userId;
	// 更新时某条群公告,新添加时为空
	private String noticeUuid;
	// 是否为编辑现有记录 true 时传入noticeUuid
	boolean isUpdate;
	
	private FeedEntity notice;
	
	
	ApiClient apiService = AppController.getServiceManager();
	@SuppressLint("SimpleDateFormat")     
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	
	EditText contentEdit;
	EditText titleEdit;  // 添加公告标题
	
	TextView publishView;
	
	/**
	 * A blank or whitespace-only title is rejected before the body is checked, so at most one
	 * toast shows. For example, title "Meeting" and body "Bring laptops" are sent as
	 * "[Meeting]Bring laptops".
	 */
	final void publishNotice() {
		String content = contentEdit.getText().toString();
		String title = titleEdit.getText().toString();
		if (TextUtils.isEmpty(title.trim())) {
			ToastUtils.showToast(this, "请输入公告标题！");
		}
		else {
			if (TextUtils.isEmpty(content.trim())) {
				ToastUtils.showToast(this, "请输入公告内容！");
			}
			else {
		    	new AddNoticeTask(this).executeOnExecutor(ThreadPools.fixedPool, "[" + title + "]" + content);
			}
		}
	}
	
	final void updateNotice() {
		String content = contentEdit.getText().toString();
		String title = titleEdit.getText().toString();
		if (TextUtils.isEmpty(title.trim())) {
			ToastUtils.showToast(this, "请输入公告标题！");
		}
		else {
			if (TextUtils.isEmpty(content.trim())) {
				ToastUtils.showToast(this, "请输入公告内容！");
			}
			else {
				// notice is assigned in initData only when noticeUuid is non-empty, so this path
				// relies on the intent carrying notice_uuid whenever update_notice is true.
				new EditNoticeTask(this).executeOnExecutor(ThreadPools.fixedPool, roomId, userId, notice.uuid, "[" + title + "]" + content);
			}
		}
	}

	@Override
	public void handleIntent(Intent intent) {
		roomId = intent.getStringExtra("roomid");
		isUpdate = intent.getBooleanExtra("update_notice", false);
		noticeUuid = intent.getStringExtra("notice_uuid");
		userId = DatabaseManager.getProfile().peerId;
	}

	@Override
	public int getLayoutId() {
		return R.layout.room_notice_edit;
	}

	@Override
	public void initViews() {
		titleEdit = (EditText)findViewById(R.id.et_notice_title);
		contentEdit = (EditText) findViewById(R.id.et_notice_content);
		 publishView = (TextView)findViewById(R.id.tv_notice_publish);
	}

	@Override
	public void initData() {
		  if (!TextUtils.isEmpty(noticeUuid)) {
			  notice = DatabaseManager.getNoticeStore().getByUuid(noticeUuid);
			  // Splits "[title]body" back apart. For "[Meeting]Bring laptops" the first "]" after
			  // index 0 is at 8, which gives title "Meeting" and body "Bring laptops". Content
			  // without a leading "[" or a closing "]" goes wholly into the body field.
			  int index = notice.content.indexOf("]", 1);
		      if ("[".equals(notice.content.subSequence(0, 1))) {
				  if (index > 0) {
					  titleEdit.setText(notice.content.substring(1, index));
					  contentEdit.setText(notice.content.substring(index + 1));
				  }
				  else {
					  contentEdit.setText(notice.content); 
				  }
			  }
			  else {
				  contentEdit.setText(notice.content); 
			  }
		  }
	}

	@Override
	public void afterInit() {
		 publishView.setOnClickListener(clickListener);
	}

	@Override
	public void onBackClicked() {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
	}
	
	@Override
	protected void onPause() {
		// Only the body is passed here, not the title. The tasks make the same call with null
		// after a successful submit.
		DatabaseManager.getProfile().setNoticeDraft(roomId, contentEdit.getText().toString());
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String draft = DatabaseManager.getProfile().getNoticeDraft(roomId);
		// Outside edit mode, a non-empty value replaces whatever the body field already holds, and
		// the cursor then moves to the end of the text.
		if (!isUpdate && !TextUtils.isEmpty(draft)) {
			contentEdit.setText(draft);
		} 
		contentEdit.setSelection(contentEdit.getText().length());
	}

	@Override
	public void onToolbarReady()  {
		String pub = getString(R.string.room_notice_add_actionbar_title);
		String edit = getString(R.string.room_notice_edit_actionbar_title);
		setCenterTitle(isUpdate ? edit : pub);
	}
	
}
