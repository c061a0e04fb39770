/*
 * Shows one room notice, splitting its "[title]body" content into a title and a body, and lets the
 * user toggle a vote on it. initData marks the notice read, seeds the vote fields from praise and
 * praiseCount, starts VoteTask and binds the text. Tapping the vote layout starts VoteStatusTask
 * instead. Both tasks end in updateVoteView, which falls back to the notice fetched again when the
 * server returns nothing. Channel-14 bus messages go to NoticeEventSubscriber, which closes the
 * screen when its room matches.
 */
package org.rennenix.mixun.ui.room.notice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.util.Logger;

public class RoomNoticeDetailActivity extends BaseActivity
 implements View.OnClickListener {
	protected final static String TAG = RoomNoticeDetailActivity.class.getSimpleName();
	private String noticeUuid; 
	String roomId; 
	
	private TextView titleView;
	private TextView contentView;
	private TextView timeView;
	private TextView voteCountView;
	private TextView voteTextView; // 投票文本
	private ImageView voteIcon;
	private LinearLayout voteLayout;
	
	private FeedEntity notice;
	private int voteCount;
	private int voteState; // 每次进入详细页面时刷新本次服务器和本地最新的点赞状态
	private int roomType;
	
	
	/**
	 * The seeded values are only interim, because VoteTask's result passes through updateVoteView,
	 * which overwrites both fields.
	 */
	private void refreshVotes(FeedEntity notice) {
		voteState = notice.praise;
		voteCount = notice.praiseCount;
		// 再刷新vote count
		new VoteTask(this).executeOnExecutor(ThreadPools.fixedPool, roomId, noticeUuid, String.valueOf(roomType));
		
	}
	
	/**
	 * vote holds the state at index 0 and the count at index 1, and state 1 shows the cancel-vote
	 * text. A null vote means the request gave nothing, so the notice is fetched again with
	 * getNoticeStore().getByUuid(noticeUuid) and its praise fields are used.
	 */
	void updateVoteView(int[] vote) {
		if (vote == null) {
			notice = DatabaseManager.getNoticeStore().getByUuid(noticeUuid);
			voteState = notice.praise;
			voteCount = notice.praiseCount;
		} else {
			voteState = vote[0];
			voteCount = vote[1];
		}
		// With state 0, a count of 0 shows no number and any positive count shows as "(n)".
		if (voteState == 0) {
			if (voteCount == 0) {
				voteCountView.setText("");
				voteTextView.setText(R.string.room_notice_vote); 
			}
			if (voteCount > 0) {
				voteCountView.setText("(" + voteCount + ")");
				voteTextView.setText(R.string.room_notice_vote); 
			}
		}
		if (voteState == 1) {
			voteTextView.setText(R.string.room_notice_cancel_vote);
			voteCountView.setText("(" + voteCount + ")");
		}
		// The icon and text colour rise in three tiers by count: 0–5, 6–10 and above 10. For
		// example, 7 votes give vote1 and #4C67D9.
		if (voteCount >= 0 && voteCount <= 5) {
			voteIcon.setImageResource(R.drawable.vote0); 
			voteTextView.setTextColor(Color.parseColor("#009ACD"));
			voteCountView.setTextColor(Color.parseColor("#009ACD"));
		} else if (voteCount > 5 && voteCount <= 10) {
			voteIcon.setImageResource(R.drawable.vote1); 
			voteTextView.setTextColor(Color.parseColor("#4C67D9"));
			voteCountView.setTextColor(Color.parseColor("#4C67D9"));
		} else if (voteCount > 10) {
			voteIcon.setImageResource(R.drawable.vote2);   //   #3310CD
			voteTextView.setTextColor(Color.parseColor("#3310CD"));
			voteCountView.setTextColor(Color.parseColor("#3310CD"));
		}
		
		// Runs after every vote refresh with the final state and count as strings, whether they
		// came from the server or from the refetched notice.
		new NoticeCountTask(this).executeOnExecutor(ThreadPools.fixedPool, noticeUuid, String.valueOf(voteState), String.valueOf(voteCount));
		
	}
	
	
	private void bindNotice() {
		if (notice != null) {
			// Uses the same "[title]body" split as the add screen. When no title can be found, the
			// title view is hidden instead of being left empty.
			int index = notice.content.indexOf("]", 1);
			Logger.a(TAG, "index===" + index);

			if ("[".equals(notice.content.subSequence(0, 1))) {
				if (index > 0) {
					titleView.setText(notice.content.substring(1, index));
					contentView.setText(notice.content.substring(index + 1));
				}
				else {
					titleView.setVisibility(View.GONE);
					contentView.setText(notice.content); 
				}
			}
			else {
				titleView.setVisibility(View.GONE);
				contentView.setText(notice.content); 
			}
			timeView.setText(notice.time);
		} else {
			contentView.setText("");
			timeView.setText("");
		}
	}
	
	private void submitVote() {
		new VoteStatusTask(this).executeOnExecutor(ThreadPools.fixedPool, roomId, noticeUuid, String.valueOf(roomType));
		
	}

	@Override
	public void handleIntent(Intent intent) {
		noticeUuid = intent.getStringExtra("notice_uuid");
		roomId = intent.getStringExtra("roomid");
		// roomType is captured here because both vote tasks send it along with roomId and
		// noticeUuid.
		RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
		roomType = room.roomType;
		
		        
	}

	@Override
	public int getLayoutId() {
		return R.layout.room_notice_detail_activity;
	}

	@Override
	public void initViews() {
		titleView = (TextView)findViewById(R.id.tv_notice_title);
		contentView = (TextView)findViewById(R.id.tv_notice_content);
		timeView = (TextView)findViewById(R.id.tv_notice_time);
		
		voteCountView = (TextView)findViewById(R.id.tv_vote_num);
		voteTextView = (TextView)findViewById(R.id.tv_vote_text);
		voteIcon = (ImageView)findViewById(R.id.iv_vote_icon);
		
		voteLayout = (LinearLayout)findViewById(R.id.rl_vote);
		voteLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		notice = DatabaseManager.getNoticeStore().getByUuid(noticeUuid);
		if (notice != null) {
			notice.unread = false;
			// Reached only when the notice exists. unread is cleared and the notice is passed back
			// to the group store before the votes and text are shown.
			DatabaseManager.getNoticeStore().saveAndNotify(notice);
			DatabaseManager.getProfile().setUnreadNotice(roomId,false);
			
			refreshVotes(notice);
			bindNotice(); 
		}
	}

	@Override
	public void onBackClicked() {
		finish();
	}
	
	@Override
	public void onToolbarReady()  {
		 setTitleRes(R.string.room_notice_detail_actionbar_title);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_vote:
				submitVote();
				break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
		// Registered for the activity's lifetime and unregistered in onDestroy, so bus events stop
		// reaching a finished screen.
		MessageBus.register2(this);
	}
	
	@Override
	protected void onDestroy() {
		MessageBus.unregister2(this);
		super.onDestroy();
	}
	
	public void onEventMainThread(BusMessage msg) {
		
		switch (msg.getChannel()) {
		case 14:
			MessageBus.dispatch(msg, new NoticeEventSubscriber(this, msg.getChannel()));
			break;
		}
	}
	

	
	
}
