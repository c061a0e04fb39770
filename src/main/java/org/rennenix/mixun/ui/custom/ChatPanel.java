/*
 * Builds a chat screen's input area as a RelativeLayout: it inflates a fixed layout, looks up its
 * child views, then attaches small listener objects that each hold this panel and call back into
 * its package-visible methods. The user switches between voice entry (record button) and keyboard
 * entry (edit box). Below the input row, a bottom panel sized to the stored keyboard height shows
 * either an emoji pager or a plugin-type pager, and at most one is visible at a time. The fields
 * softKeyboardShown and initTypePager are shared with those listeners and steer what the face and
 * type buttons do. A send callback set from outside receives the edit box text.
 */
package org.rennenix.mixun.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.audio.ChatShockWaveView;
import org.rennenix.mixun.plugin2.PluginManager;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.EmojiParser;
import org.rennenix.mixun.util.Logger;

public class ChatPanel extends RelativeLayout {

	public static final String TAG = ChatPanel.class.getSimpleName();

	/**
	 * Set by casting the constructor's context, so building this view from a non-Activity context
	 * throws ClassCastException.
	 */
	Activity activity;

	MessageSendCallback onSendMessageListener;

	boolean transparent;

	boolean fullScreen;

	// 线性布局变化监听
	private SizeChangeListener resizeListener = new ChatPanelSizeListener(this);
	// 软键盘变化监听
	private KeyboardListener keyboardStateListener = new ChatKeyboardListener(
			this);

	// 输入框回车动作监听
	private TextView.OnEditorActionListener enterSendListener = new EditorActionListener(
			this);

	// 触摸事件处理
	private OnTouchListener touchListener = new ChatContentTouchListener(this);

	/** 键盘观察者 */
	private KeyboardDetector keyboardObserver;

	/**
	 * Number of plugins; six fill one pager page.
	 */
	int pluginCount;

	int typePageCount;

	/** 键盘高度 */
	int keyboardHeight;

	VoiceRecordHandler panelListener;

	/** 聊天内容外层布局 */
	private CustomLinearLayout contentWrapper;

	// 聊天列表
	ListView chatList;
	/** 语音录制弹出视图 */
	LinearLayout voicePopupView;
	/** 声波图 */
	ChatShockWaveView waveView;
	/** 说明 */
	TextView infoText;
	/** 未读消息布局 */
	private LinearLayout unreadLayout;

	/** 未读消息数 */
	private TextView unreadCountText;

	/** 底部板 */
	private LinearLayout panelLayout;

	private FrameLayout faceLayout, typeLayout;

	private ViewPager facePager, typePager;

	private CirclePageIndicator faceIndicator, typeIndicator;

	private Button voiceModeButton, keyboardModeButton;
	/** 表情按钮 */
	private Button faceButton;

	/** 类型面板控制按钮 */
	private Button typeButton;

	private Button sendButton, voiceRecordButton;

	EditText contentEdit;

	private List faceViews;

	private List typeViews;

	private ViewPagerAdapter faceAdapter, typeAdapter;

	/**
	 * Read by the face and type buttons: while true, a click only hides the keyboard instead of
	 * switching panels.
	 */
	boolean softKeyboardShown;

	/**
	 * Starts at -1; set to 0 by a face click and 2 by a type click made while the keyboard is
	 * shown.
	 */
	int initTypePager = -1;

	boolean disposed;

	/**
	 * Defaults to false, so bindListeners during construction never installs the enter-to-send
	 * listener; setEnterSend must be called later for that.
	 */
	private boolean enterSend;

	// 语音触摸监听
	private VoiceRecordTouchListener voiceTouchListener = new VoiceRecordTouchListener(
			this);
	
	// 内容监听
	TextWatcher contentWatcher = new EmojiTextWatcher(this);

	// 模式点击监听
	private OnClickListener clickListener = new ChatModeClickListener(this);

	/**
	 * Order matters: the layout must be inflated before bindViews can find children, and bindViews
	 * must fill the fields before bindListeners attaches to them.
	 */
	public ChatPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		Logger.info(TAG, "context = " + context.getClass().getName());
		activity = (Activity) context;
		LayoutInflater.from(context).inflate(R.layout.public_widget_chat_layout,
				this);

		bindViews();

		bindListeners();
	}

	// 绑定视图
	private void bindViews() {
		// content wrapper
		contentWrapper = (CustomLinearLayout) findViewById(R.id.ll_chat_content_wrapper);
		// list content
		chatList = (ListView) findViewById(R.id.lv_chat_content);

		// 语音视图
		voicePopupView = (LinearLayout) findViewById(R.id.ll_chat_voice_popup_view);
		// 声波图
		waveView = (ChatShockWaveView) findViewById(R.id.cv_chat_wave);
		// 提示信息
		infoText = (TextView) findViewById(R.id.tv_chat_info);

		// 未读消息布局
		unreadLayout = (LinearLayout) findViewById(R.id.ll_chat_unread_message);
		// 未读消息数
		unreadCountText = (TextView) findViewById(R.id.tv_chat_unread_count);

		// 底部面板
		panelLayout = (LinearLayout) findViewById(R.id.ll_chat_panel);

		// face
		faceLayout = (FrameLayout) findViewById(R.id.fl_chat_face);

		typeLayout = (FrameLayout) findViewById(R.id.fl_chat_type);

		facePager = (ViewPager) findViewById(R.id.vp_chat_face);
		faceIndicator = (CirclePageIndicator) findViewById(R.id.ic_chat_face);

		typePager = (ViewPager) findViewById(R.id.vp_chat_type);
		typeIndicator = (CirclePageIndicator) findViewById(R.id.ic_chat_type);

		// 语音按钮
		voiceModeButton = (Button) findViewById(R.id.btn_chat_mode_voice);
		// 键盘按钮
		keyboardModeButton = (Button) findViewById(R.id.btn_chat_mode_keyboard);

		// 表情按钮
		faceButton = (Button) findViewById(R.id.btn_chat_face);
		// 类型按钮
		typeButton = (Button) findViewById(R.id.btn_chat_type_selection);

		// 发送按钮
		sendButton = (Button) findViewById(R.id.btn_chat_send);
		// 语音录制按钮
		voiceRecordButton = (Button) findViewById(R.id.btn_chat_voice_record);

		// 编辑框
		contentEdit = (EditText) findViewById(R.id.et_chat_content);

		// 清除焦点
		clearInputFocus();

		// 视图
		initFaceViews();
		initTypeViews();

		// Watches the window's decor view; its listener is added later in bindListeners.
		keyboardObserver = new KeyboardDetector(
				activity.getWindow().getDecorView());

		applyKeyboardHeight();

	}

	// 绑定监听器
	private void bindListeners() {
		voiceModeButton.setOnClickListener(clickListener);
		keyboardModeButton.setOnClickListener(clickListener);
		faceButton.setOnClickListener(clickListener);
		typeButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);

		voiceRecordButton.setLongClickable(true);
		voiceRecordButton.setOnTouchListener(voiceTouchListener);
		contentEdit.addTextChangedListener(contentWatcher);
		contentEdit.setOnTouchListener(touchListener);
		chatList.setOnTouchListener(touchListener);

		contentWrapper.setOnResizeListener(resizeListener);

		if (enterSend) {
			Logger.debug(TAG, "is enter send...");
			contentEdit.setOnEditorActionListener(enterSendListener);
		}
		keyboardObserver.addListener(keyboardStateListener);
	}

	/**
	 * Reads the height again on each call, so calling this after the stored value changes resizes
	 * the panel.
	 */
	final void applyKeyboardHeight() {
		keyboardHeight = Preferences.getInstance().getKeyboardHeight();
		Logger.info(TAG, "mCurrentKeyboardHeight = " + keyboardHeight);
		// 设置高度
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, keyboardHeight);
		panelLayout.setLayoutParams(layoutParams);
	}

	// 显示语音模式
	final void showVoiceMode() {
		// Panels are hidden first so no emoji or type grid stays open under the record button;
		// focus is cleared after the keyboard is hidden.
		hidePanels();
		// 隐藏语音按钮
		voiceModeButton.setVisibility(View.GONE);
		// 显示键盘按钮
		keyboardModeButton.setVisibility(View.VISIBLE);
		// 隐藏编辑框
		contentEdit.setVisibility(View.GONE);
		// 显示语音输入
		voiceRecordButton.setVisibility(View.VISIBLE);
		// 表情按钮
		faceButton.setVisibility(View.GONE);
		typeButton.setVisibility(View.VISIBLE);

		DeviceUtils.hideSoftInput(contentEdit);
		
		clearInputFocus();
	}

	// 显示文字模式
	final void showKeyboardMode() {
		hidePanels();
		// 显示语音按钮
		voiceModeButton.setVisibility(View.VISIBLE);
		keyboardModeButton.setVisibility(View.GONE);
		contentEdit.setVisibility(View.VISIBLE);
		voiceRecordButton.setVisibility(View.GONE);
		// 表情按钮
		faceButton.setVisibility(View.VISIBLE);
		// 切换到更多按钮
		if (TextUtils.isEmpty(contentEdit.getText().toString())) {
			displayTypeButton();
		} else {
			displaySendButton();
		}
		getFocus();
		DeviceUtils.showSoftInput2(contentEdit);
	}

	/**
	 * With the keyboard up, this click only hides it; the panel opens only on a click made after
	 * it is gone. Focus stays on the edit box either way.
	 */
	final void onFaceButtonClicked() {
		Logger.info(TAG, "isSoftKeyboardShown: " + softKeyboardShown);
		if (softKeyboardShown) {
			DeviceUtils.hideSoftInput(contentEdit);
			initTypePager = 0;
		} else {
			switchToFacePanel();
		}
		getFocus();
	}

	// 切换消息类型面板
	final void toggleTypePanel() {
		if (softKeyboardShown) {
			DeviceUtils.hideSoftInput(contentEdit);
			initTypePager = 2;
		} else {
			switchToTypePanel();
		}
		clearInputFocus();
	}

	final void onSendClicked() {
		// When the offline hint is shown, sending stops here and the typed text is kept.
		if (AppState.showOfflineHintIfNeeded()) {
			return;
		}
		Editable editableText = contentEdit.getEditableText();
		if (onSendMessageListener != null) {
			onSendMessageListener.onSend(0, editableText.toString());
		}
		// The box is cleared even when no send listener is set, so the text is lost in that case.
		contentEdit.setText(null);
	}

	final void scrollToBottom() {
		// Does nothing until the list has an adapter.
		Adapter adapter = chatList.getAdapter();
		if (adapter != null) {
			int count = adapter.getCount();
			chatList.setSelection(count);
		}
	}

	// 显示发送按钮
	final void displaySendButton() {
		sendButton.setVisibility(View.VISIBLE);
		typeButton.setVisibility(View.GONE);
	}

	final void displayTypeButton() {
		sendButton.setVisibility(View.GONE);
		typeButton.setVisibility(View.VISIBLE);
	}

	// 切换到表情
	final void switchToFacePanel() {
		// Three cases: type grid open switches to emoji; emoji open closes the panel; nothing open
		// opens emoji. Clicking twice from closed therefore opens, then closes.
		if (isTypeLayoutVisible()) {
			showFaceLayout();
		} else if (isFacePanelVisible())
			hidePanels();
		else
			showFaceLayout();
	}

	public String getString(int resId){
		return activity == null ? null : activity.getString(resId);
	}

	/**
	 * Forces keyboard-entry controls visible first, because this can be reached from voice mode
	 * where the edit box and face button are hidden.
	 */
	final void switchToTypePanel() {
		voiceRecordButton.setVisibility(View.GONE);
		contentEdit.setVisibility(View.VISIBLE);
		faceButton.setVisibility(View.VISIBLE);
		keyboardModeButton.setVisibility(View.GONE);
		voiceModeButton.setVisibility(View.VISIBLE);
		if (isFacePanelVisible()) {
			showTypeLayout();
		} else if (isTypeLayoutVisible()) {
			hidePanels();
		} else {
			showTypeLayout();
		}
	}

	public void clearInputFocus() {
		contentEdit.clearFocus();
	}

	// 设置显示相关标志
	public void setDisplayFlags(boolean fullScreen, boolean transparent) {
		this.fullScreen = fullScreen;
		this.transparent = transparent;
	}

	// 显示未读消息
	public void showUnreadMessages(int unreadCount) {
		unreadLayout.setVisibility(View.VISIBLE);
		unreadCountText.setText(unreadCount + "条新消息");

		// A new listener replaces the old one on each call; hideUnreadMessages removes it.
		unreadLayout.setOnClickListener(new ScrollToPositionListener(this,
				unreadCount));

		Animation anim = AnimationUtils.loadAnimation(activity,
				R.anim.push_left_in);
		// Overrides the animation resource's duration with one second.
		anim.setDuration(1000);
		unreadLayout.setAnimation(anim);
		anim.startNow();
	}

	// 键盘面板是否已经显示
	public boolean isPanelVisible() {
		// True whenever the outer panel is visible, whichever grid it holds.
		return panelLayout.getVisibility() == VISIBLE;
	}

	public void hideKeyboard() {
		DeviceUtils.hideSoftInput(contentEdit);
	}

	// 隐藏面板
	public void hidePanels() {
		// Hiding all three leaves both visibility checks below false, so the next face or type
		// click opens its grid.
		panelLayout.setVisibility(View.GONE);
		typeLayout.setVisibility(View.GONE);
		faceLayout.setVisibility(View.GONE);
	}

	private boolean isFacePanelVisible() {
		// Requires the outer panel to be visible as well, since a child can be marked visible
		// while its parent is gone.
		return panelLayout.getVisibility() == View.VISIBLE
				&& faceLayout.getVisibility() == View.VISIBLE;
	}

	private boolean isTypeLayoutVisible() {
		return panelLayout.getVisibility() == View.VISIBLE
				&& typeLayout.getVisibility() == View.VISIBLE;
	}

	private void showFaceLayout() {
		panelLayout.setVisibility(View.VISIBLE);
		typeLayout.setVisibility(View.GONE);
		faceLayout.setVisibility(View.VISIBLE);
	}

	private void showTypeLayout() {
		panelLayout.setVisibility(View.VISIBLE);
		faceLayout.setVisibility(View.GONE);
		typeLayout.setVisibility(View.VISIBLE);
	}

	public void hideUnreadMessages() {
		// Guarded so repeated calls don't replay the exit animation or touch the listener.
		if (unreadLayout.getVisibility() == View.VISIBLE) {
			unreadLayout.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(activity,
					R.anim.push_right_out);
			anim.setDuration(1000);
			unreadLayout.setAnimation(anim);
			anim.startNow();
			unreadLayout.setOnClickListener(null);
		}
	}

	// 初始化表情视图
	private void initFaceViews() {
		faceViews = new ArrayList();

		// Five fixed emoji pages, seven columns each; the page index tells each adapter which
		// slice to show.
		for (int i = 0; i < 5; i++) {
			GridView view = new GridView(activity);
			view.setAdapter(new FaceGridAdapter(this, activity, i));
			view.setGravity(Gravity.CENTER);
			view.setClickable(true);
			view.setFocusable(true);
			view.setNumColumns(7);
			view.setOnItemClickListener(new FaceItemClickListener(this));
			faceViews.add(view);
		}
		faceAdapter = new ViewPagerAdapter(this, activity, faceViews);
		facePager.setAdapter(faceAdapter);
		faceIndicator.setViewPager(facePager);
		faceIndicator.setSnap(true);
	}

	private void initTypeViews() {
		pluginCount = PluginManager.getInstance().getCount();

		// Ceiling division: 14 plugins gives 14/6 = 2 with remainder 2, so 3 pages; 12 gives
		// exactly 2; 0 gives no pages.
		typePageCount = pluginCount / 6;
		if (pluginCount % 6 != 0) {
			typePageCount += 1;
		}

		// The dot indicator is shown only when there is more than one page to swipe between.
		if (typePageCount > 1) {
			typeIndicator.setVisibility(View.VISIBLE);
		} else {
			typeIndicator.setVisibility(View.GONE);
		}

		Logger.info(TAG, "plugin count: " + pluginCount);
		Logger.info(TAG, "type page count: " + typePageCount);

		typeViews = new ArrayList();
		for (int i = 0; i < typePageCount; i++) {
			GridView view = new GridView(activity);
			view.setAdapter(new PluginGridAdapter(this, activity, i));
			view.setGravity(Gravity.CENTER);
			view.setClickable(true);
			view.setFocusable(true);
			// Three columns with six plugins per page gives two rows per page.
			view.setNumColumns(3);
			typeViews.add(view);
		}

		typeAdapter = new ViewPagerAdapter(this, activity, typeViews);
		typePager.setAdapter(typeAdapter);
		typeIndicator.setViewPager(typePager);
		typeIndicator.setSnap(true);
	}

	public Activity getActivity() {
		return activity;
	}

	public EditText getContent() {
		return contentEdit;
	}

	// 获取编辑框文本
	public String getContentText() {
		return contentEdit.getText().toString();
	}

	// 获取焦点
	public void getFocus() {
		// Focusable-in-touch-mode is set first so requestFocus can succeed while the device is in
		// touch mode.
		contentEdit.setFocusableInTouchMode(true);
		contentEdit.requestFocus();
	}

	public ListView getListView() {
		return chatList;
	}

	// 设置编辑框内容
	public void setContentText(CharSequence input) {
		// Text goes through EmojiParser before display, so emoji codes show as images rather than
		// raw text.
		contentEdit.setText(EmojiParser.parse(input));
	}

	/**
	 * Only stores the flag; nothing in this class reads it.
	 */
	public void setDispose(boolean disposed) {
		this.disposed = disposed;
	}

	/**
	 * Passing false removes the listener by setting it to null, so the enter key no longer sends.
	 */
	public void setEnterSend(boolean enterSend) {
		this.enterSend = enterSend;
		Logger.debug(TAG, "enter send ? " + this.enterSend);
		if (this.enterSend) {
			contentEdit.setOnEditorActionListener(enterSendListener);
		} else {
			contentEdit.setOnEditorActionListener(null);
		}
	}

	public void setOnSendMessageListener(MessageSendCallback sendMessageListener) {
		onSendMessageListener = sendMessageListener;
	}
}
