/*
 * Shows one question with its asker and its answer list, and decides which question actions the
 * option menu offers. The arguments give a room id and a question uuid; onActivityCreated checks
 * them, fills the header from the local stores, creates the answer adapter once, starts
 * LoadAnswersTask and attaches the refresh and scroll listeners. fetchAnswers fetches a page of
 * answers, decrypts each entry with the room keys, saves it and reconciles the best-answer flag.
 * The loading flag and totalCount are shared with AnswerScrollListener, and bus messages update
 * the view while it exists.
 */
package org.rennenix.mixun.ui.room.question;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.ui.widget.CircleImageView;
import org.rennenix.mixun.util.DialogUtil;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionDetailFragment extends Fragment {

	protected static final String TAG = QuestionDetailFragment.class.getSimpleName();
	private ListView listView;
	private CircleImageView avatarView;
	private TextView nameView;
	TextView questionView;
	TextView answersCountView;
	TextView tagView;
	TextView tipView;
	AnswerListAdapter adapter;
	private QuestionListActivity activity;
	/**
	 * Held here because setArguments below stores the bundle in this field; loadArguments reads
	 * only this field.
	 */
	private Bundle arguments;
	/**
	 * Backing list handed to the adapter; bindQuestion clears it before each reload, so the
	 * adapter and this fragment always share the same list.
	 */
	List answers = new LinkedList();
	SwipeRefreshLayout refreshLayout;
	private View rootView;
	String roomId;
	String questionUuid;
    /**
     * Set by AnswerScrollListener when it starts a load-more task and checked there and on scroll
     * idle so loads do not overlap.
     */
    boolean loading;
    /**
     * Compared by AnswerScrollListener with the list's item count; 0 means no total is known yet,
     * so loading more stays allowed.
     */
    int totalCount;

	public static QuestionDetailFragment newInstance() {
		QuestionDetailFragment fragment = new QuestionDetailFragment();
		return fragment;
	}

	void setLoading(boolean value) {
		// Does nothing until onCreate has stored the activity.
		if (activity != null) {
			activity.setProgressBarIndeterminateVisibility(value);
		}
	}

	private void loadArguments() {
		if (arguments != null) {
			roomId = arguments.getString("roomid");
            questionUuid = arguments.getString("question_uuid");
		}

		// Both ids are required: a missing bundle or an empty value throws, both at startup and in
		// onPrepareOptionsMenu, which calls this again.
		if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(questionUuid)) {
			throw new RuntimeException("Parameter error.");
		}
		Logger.d(TAG, "mRoomId = " + roomId);
		Logger.d(TAG, "mQid = " + questionUuid);
	}

	private void bindQuestion() {

        RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
        // The room must be in the local notice store; the question is then expected in the media
        // store.
        if (room == null) {
            throw new RuntimeException("Parameter error.");
        }
        PollEntity question = DatabaseManager.getQuestionStore().getByUuid(questionUuid);

		questionView.setText(question.content);
		String answerCountStr = String.format("已有%s个回答", question.count);
        answersCountView.setText(answerCountStr);
		tagView.setText(question.tag);

		// A finished question shows the tip view with fixed text and skips UpdateViewCountTask; an
		// open one hides the tip and runs that task.
		if (question.finish) {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("已关闭");
		} else {
			tipView.setVisibility(View.GONE);
			new UpdateViewCountTask(this).execute();
		}

		// In room type 300001 the name comes from the question's mask, except in a non-advance
		// room viewed by a manager, where the asker's profile or contact name is shown; the avatar
		// always comes from the mask head.
		if (300001 == room.roomType) {
			if (room.advance) {
				String roleIdStr = String.valueOf(question.maskId);
				String maskName = DatabaseManager.getHeadStore()
						.getNameByUuid(roleIdStr);
				nameView.setText(maskName);
			} else {
				QuestionListActivity act = (QuestionListActivity) getActivity();
				if (act.isManager()) {
					String managerName = null;
					if (question.peerId.equals(DatabaseManager.getUserId())) {
						managerName = DatabaseManager.getProfile().getUsername();
					} else {
						Contact manager = DatabaseManager
								.getContactStore().getByPeerId(question.peerId);
						managerName = StringUtils.getDisplayName(manager);
					}
					nameView.setText(managerName);
				} else {
					String roleIdStr = String.valueOf(question.maskId);
					String maskName = DatabaseManager.getHeadStore()
							.getNameByUuid(roleIdStr);
					nameView.setText(maskName);
				}
			}
			String headHash = null;
			MaskInfo maskInfo = DatabaseManager.getHeadStore()
					.findByUuid(String.valueOf(question.maskId));
			// The mask head hash is the bitmap cache key; a cache miss falls back to the default
			// avatar.
			headHash = maskInfo.maskHead;
			Bitmap bitmap = BitmapFileCache.getInstance()
					.loadBitmap(headHash);
			if (bitmap != null) {
				avatarView.setImageBitmap(bitmap);
			} else {
				avatarView.setImageResource(R.drawable.default_avatar);
			}
		} else {
			String displayName = null;
			Bitmap bitmap = null;

			// In other room types the current user's profile supplies name and avatar; an unknown
			// contact shows the raw peer id with the default avatar.
			if (question.peerId.equals(DatabaseManager.getUserId())) {
				displayName = DatabaseManager.getProfile().getUsername();
				bitmap = DatabaseManager.getProfile().getHeadBitmap();
			} else {
				Contact queryer = DatabaseManager.getContactStore()
						.getByPeerId(question.peerId);
				if (queryer == null) {
                    displayName = question.peerId;
				} else {
					displayName = StringUtils.getDisplayName(queryer);
					String headHash = queryer.headHash;
					bitmap = BitmapFileCache.getInstance().loadBitmap(headHash);
				}
			}
			nameView.setText(displayName);

			if (bitmap != null) {
				avatarView.setImageBitmap(bitmap);
			} else {
				avatarView.setImageResource(R.drawable.default_avatar);
			}
		}

        // The adapter is created only on the first bind, so later binds reuse it with the same
        // answers list.
        if (adapter == null) {
            adapter = new AnswerListAdapter(activity, answers,
                      R.layout.room_answer_list_item, listView, questionUuid, room);
            listView.setAdapter(adapter);
		}

        // Clearing before LoadAnswersTask keeps reloaded answers from stacking on old rows.
        answers.clear();
        new LoadAnswersTask(this).execute();
	}

	private void bindListeners() {
		// Pull-to-refresh runs RefreshAnswersTask, and scrolling near the end runs
		// LoadMoreAnswersTask through the scroll listener.
		refreshLayout.setOnRefreshListener(new AnswerRefreshListener(this));
        listView.setOnScrollListener(new AnswerScrollListener(this));
	}
		
	/**
	 * Requests one page, sending start offset and limit as strings, and returns its answers sorted
	 * by AnswerTimeComparator; a null response or any exception yields null instead of an
	 * exception. Each answer and the best flag are also written to the local store.
	 */
	public List fetchAnswers(String roomId, int roomType, String qid, int start, int limit) {

		try {
			JSONObject response = AppController.getServiceManager()
					.getQuestionAnswers(roomId, qid, start + "", limit + "", roomType);

			if (response != null) {

				List answers = new LinkedList();

				// 取是否有最佳答案
				String best = response.getString("best");

				//  开始解析列表
                RoomEntity room =
						DatabaseManager.getRoomStore()
								.getRoom(roomId);
                // Each entry is decrypted with its own nonce and key plus the room's Base64 public
                // and private keys, so the room must be stored locally with both keys.
                JSONArray jsonArray = response.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					String answerTxt = json.getString("answer");
					String answerId = json.getString("uuid");
					String count = json.getString("total");
					String praise = json.getString("praise");
					String time = json.getString("time");
					String nonce = json.getString("nonce");
					String secSeed = json.getString("key");
					byte[] answerBytes = AppController
							.getServiceManager()
							.getCrypto()
							.decryptRoomMsg(nonce.getBytes(),
									Base64.decode(room.publicKey, Base64.DEFAULT),
									Base64.decode(room.privateKey, Base64.DEFAULT), secSeed,
									answerTxt);
					String answer = new String(answerBytes);
					// An answer already stored keeps its other fields, such as the best flag, and
					// only the fields below are overwritten; a new one gets its uuid and room id
					// here.
					Comment a = DatabaseManager.getAnswerStore()
							.getByUuid(answerId);
					if (null == a) {
						a = new Comment();
						a.uuid = answerId;
						a.extraId = roomId;
					}
					a.qid = qid;
					a.content = answer;
					a.maskId = StringUtils.parseIntSafe(json.getString("maskid"));

                    // Room type 300000 reports the author under "peer", every other type under
                    // "peerid".
                    if (300000 == roomType) {
						a.peerId = StringUtils.emptyToDefault(json
								.getString("peer"));
					} else {
						a.peerId = StringUtils.emptyToDefault(json
								.getString("peerid"));
					}

					a.time = time;
					try {
						a.count = Integer.parseInt(count);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						continue;
					}
					// Only the exact string "1" counts as praised.
					a.praise = "1".equals(praise) ? true : false;
					a.save();
					answers.add(a);
                }

                Collections.sort(answers, new AnswerTimeComparator(this));

				// When the server names a best answer, a different locally stored best loses its
				// flag and the named one gains it if stored; running after the saves lets an
				// answer from this page be found. An empty value leaves local flags as they are.
				if (!TextUtils.isEmpty(best)) {
					Comment localBestAnswer = DatabaseManager
							.getAnswerStore().getBestAnswer(qid);
					if (localBestAnswer != null) {
						if (!best.equals(localBestAnswer.uuid)) {
							localBestAnswer.best = false;
							DatabaseManager.getAnswerStore().saveAndNotify(
									localBestAnswer);
						}
					}

					Comment currentBestAnswer = DatabaseManager
							.getAnswerStore().getByUuid(best);
					if (currentBestAnswer != null) {
						currentBestAnswer.best = true;
						DatabaseManager.getAnswerStore().saveAndNotify(
								currentBestAnswer);
					}
				}

				return answers;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void setArguments(Bundle args) {
		// Keeps the bundle for loadArguments and does not call the base implementation.
		arguments = args;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("arguments", arguments);
	}

	/*******************************************************************************
	 * Lifecycle
	 *******************************************************************************/
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Order matters: the ids must be loaded before bindQuestion reads them, and the views from
		// onCreateView exist by now.
		loadArguments();
		bindQuestion();
		bindListeners();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (arguments == null && savedInstanceState != null) {
			arguments = savedInstanceState.getBundle("arguments");
		}
		setHasOptionsMenu(true);
		// Cached for setLoading, the adapter and the toolbar title.
		activity = (QuestionListActivity) getActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.room_answer_option_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is inflated once and reused when the view is recreated; detaching it from
		// any old parent lets it be returned again without the already-has-a-parent error.
		if (rootView == null) {

			Logger.d(TAG, "inflate answer list fragment layout...");

			rootView = inflater.inflate(R.layout.room_answer_list_fragment,
					container, false);
			refreshLayout = (SwipeRefreshLayout) rootView
					.findViewById(R.id.srl_refresh);
			listView = (ListView) rootView.findViewById(R.id.lv_answer);
			avatarView = (CircleImageView) rootView.findViewById(R.id.iv_icon);
			nameView = (TextView) rootView.findViewById(R.id.tv_name);
			questionView = (TextView) rootView.findViewById(R.id.tv_question);
			answersCountView = (TextView) rootView
					.findViewById(R.id.tv_answers);
			tagView = (TextView) rootView.findViewById(R.id.tv_tag);
			tipView = (TextView) rootView.findViewById(R.id.tv_tip);

			questionView.setMovementMethod(ScrollingMovementMethod.getInstance());
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		activity.setTitleRes(R.string.room_answer_list_toolbar_title);
		// Paired with the unregister in onDestroyView, so bus events arrive only while the view
		// exists; onDetach unregisters again.
		MessageBus.register2(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		MessageBus.unregister2(this);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.e(TAG, "unregister eventbus");
		MessageBus.unregister2(this);
	}

	/**
	 * Messages are ignored until the adapter exists. Channel 12 refreshes answers by a contact's
	 * peer id, 26 shows a tip when a new answer belongs to this question, and 23 and 25 are passed
	 * to callbacks.
	 */
	public void onEventMainThread(BusMessage message) {
		if (adapter != null) {
			switch (message.getChannel()) {
			case 12:
				Contact contact = (Contact) message.getPayload();
				if (contact != null) {
					adapter.refreshAnswersByUser(contact.peerId);
				}
				break;
			case 26:
				Comment answer = (Comment) message.getPayload();
				if (answer != null) {
					if (questionUuid.equals(answer.qid)) {
						tipView.setVisibility(View.VISIBLE);
						tipView.setText("有新回复,下拉刷新后查看");
					}
				}
				break;
			case 23:
				MessageBus.dispatch(message, new QuestionDetailCallback(this, 23));
                // updating the question can change the option menu
				getActivity().invalidateOptionsMenu();
				break;
			case 25:
				MessageBus.dispatch(message, new AnswerListCallback(this, 25));
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.option_menu_question_restart:
			Logger.d(TAG, "quesiont_restart");
			new RepostQuestionTask(this).execute();
			break;
		case R.id.option_menu_question_edit:
			Logger.d(TAG, "quesiont_edit");
            if (!TextUtils.isEmpty(questionUuid)) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), QuestionAddActivity.class);
                intent.putExtra("roomid", roomId);
                intent.putExtra("question_uuid", questionUuid);
                getActivity().startActivity(intent);
            }
			break;
		case R.id.option_menu_question_close:
			Logger.d(TAG, "quesiont_close");
			// Close goes through a message dialog with CloseQuestionCallback and is not performed
			// at once.
			DialogUtil
					.showConfirmDialog(
							getActivity(),
							"问题关闭后将不能重新提问, 只能导出问题, 确定关闭本问题吗?",
							new CloseQuestionCallback(this));
			break;
		case R.id.option_menu_question_answer:
			Logger.d(TAG, "answer question...");
            if (!TextUtils.isEmpty(questionUuid)) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AnswerAddActivity.class);
                intent.putExtra("roomid", roomId);
                intent.putExtra("question_uuid", questionUuid);
                getActivity().startActivity(intent);
            }
            break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// Reloads the ids so the question can be looked up; missing ids or a missing question
		// throw, as at startup.
		loadArguments();

        PollEntity question = DatabaseManager.getQuestionStore().getByUuid(questionUuid);
		if (question == null) {
			throw new RuntimeException("Parameter error.");
		}
		// A finished question hides the answer item for everyone; managers see overflow and answer
		// only while it is open; other users never see restart or close, see edit only on their
		// own open question, and lose the overflow on others' questions.
		if (question.finish) {
			menu.findItem(R.id.option_menu_question_answer).setVisible(false);
		} 
		QuestionListActivity act = (QuestionListActivity) getActivity();		
		if (act.isManager()) {
			MenuItem overflowItem = menu.findItem(R.id.option_menu_overflow);			
			MenuItem answerItem = menu.findItem(R.id.option_menu_question_answer);
			if (question.finish) {
				overflowItem.setVisible(false);
				answerItem.setVisible(false);
			} else {
				overflowItem.setVisible(true);
				answerItem.setVisible(true);
			}
		} else {
			if (question.peerId.equals(DatabaseManager
					.getUserId())) {
				if (!question.finish) {
					menu.findItem(
							R.id.option_menu_question_edit).setVisible(
							true);
				}
			} else {
				menu.findItem(R.id.option_menu_overflow)
						.setVisible(false);
			}
			
			menu.findItem(R.id.option_menu_question_restart).setVisible(
							false);
			menu.findItem(R.id.option_menu_question_close).setVisible(false);
			
		}
		super.onPrepareOptionsMenu(menu);
	}
}
