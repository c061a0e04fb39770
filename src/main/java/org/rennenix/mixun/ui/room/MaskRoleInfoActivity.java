/*
 * Shows the name and avatar of one mask role, read from the local head store by the id passed in
 * the intent. When the avatar bitmap is not cached, a placeholder is shown and a download is
 * queued. The activity listens on the message bus, and a channel-29 message with a mask payload
 * re-runs initData so that the loaded avatar appears. The change-role button shows only when
 * changes are allowed and the avatar bitmap is present.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.widget.CircleImageView;
import org.rennenix.mixun.util.AvatarImageHelper;
import org.rennenix.mixun.util.Logger;

public class MaskRoleInfoActivity extends BaseActivity {

	static final String TAG = MaskRoleInfoActivity.class.getSimpleName();

	private CircleImageView avatarView;
	private TextView nameView;
	private Button changeRoleButton;

	String maskId;
	String roomId;
	String peerId;
	boolean isOwner = false;
	boolean isMyself = false;
	private boolean allowChange = false;

	@Override
	public void handleIntent(Intent intent) {
		// The mask id comes in as an int extra and is kept as a string, so a missing extra becomes
		// "-1".
		maskId = String.valueOf(intent.getIntExtra("roommaskid", -1));
		roomId = intent.getStringExtra("roomid");
		peerId = intent.getStringExtra("peerid");
		allowChange = intent.getBooleanExtra("allowchange", false);
		isMyself = intent.getBooleanExtra("ismyself", false);
		isOwner = intent.getBooleanExtra("isowner", false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.room_mask_role_info_activity;
	}

	@Override
	public void initViews() {
		avatarView = (CircleImageView) findViewById(R.id.iv_icon);
		nameView = (TextView) findViewById(R.id.tv_role_name);
		changeRoleButton = (Button) findViewById(R.id.btn_change_role);
	}

	@Override
	public void initData() {

		MaskInfo mask = DatabaseManager.getHeadStore().findByUuid(maskId);
		nameView.setText(mask.maskName);

		// The mask's head reference is looked up in the bitmap file cache. A miss sets the default
		// avatar, queues the mask id and starts processing the queue. That is why maskId must
		// parse as an int.
		Bitmap bm = BitmapFileCache.getInstance().loadBitmap(mask.maskHead);
		if (null != bm) {
			avatarView.setImageBitmap(bm);
		} else {
			avatarView.setImageResource(R.drawable.default_avatar);
			// 下载
			AvatarImageHelper.queueMask(Integer.parseInt(maskId));
			AvatarImageHelper.processQueue();
		}

		// The button depends on the cached bitmap, so it stays hidden until a later channel-29
		// refresh finds the avatar.
		if (allowChange && bm != null) {
			changeRoleButton.setVisibility(View.VISIBLE);
		} else {
			changeRoleButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterInit() {
		changeRoleButton.setOnClickListener(new MaskRoleClickListener(this));
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
		MessageBus.register2(this);
	}

	@Override
	protected void onDestroy() {
		MessageBus.unregister2(this);
		super.onDestroy();
	}

	public void onEventMainThread(final BusMessage msg) {
		switch (msg.getChannel()) {
		// Any non-null mask payload reloads the whole screen, not only the matching mask.
		case 29:
			MaskInfo mask = (MaskInfo) msg.getPayload();
			if (mask != null) {
				Logger.d(TAG, "update mask room user head...");
				initData();
			}
			break;
		}
	}

	@Override
	public void onToolbarReady() {
		setTitleRes(R.string.room_role_info_toolbar_title);
	}

}
