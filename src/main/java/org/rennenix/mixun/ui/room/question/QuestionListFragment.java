/*
 * Shows a room's question list with live search, pull-to-refresh and paging on scroll. The host
 * first supplies a bundle through setParams; onActivityCreated then reads the room id, builds the
 * adapter and starts LoadLocalQuestionsTask, which shows cached questions and then runs
 * SyncQuestionsTask against the server. Near the bottom of the list, QuestionScrollListener
 * triggers LoadMoreQuestionsTask. The questions list is shared state that these tasks,
 * QuestionEventSubscriber and the search filter all read or change in place, while searchKeyword,
 * searchExpanded, loadingMore and serverCount coordinate them. Bus events about questions reach
 * the list only once the adapter exists.
 */
package org.rennenix.mixun.ui.room.question;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 房间问卷列表
 */
public class QuestionListFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	protected static final String TAG = QuestionListFragment.class.getSimpleName();

    QuestionListAdapter adapter;
    /**
     * Full, unfiltered list. The adapter is bound either to this instance or to filteredQuestions,
     * and the tasks mutate it in place rather than replacing the reference.
     */
    List<PollEntity> questions = new LinkedList<PollEntity>();
    /** 首次加载*/
    public boolean firstLoad = true; 
    String roomId;

    /** Server question count.*/
    int serverCount;

    /**
     * Set by QuestionScrollListener before it starts a load and cleared in
     * LoadMoreQuestionsTask.onPostExecute, so only one page load runs at a time.
     */
    boolean loadingMore;
    String searchKeyword;
    private SearchView searchView;
    /**
     * Tracks whether the search action view is open; LoadMoreQuestionsTask uses it to decide
     * whether to reapply the keyword filter after appending.
     */
    boolean searchExpanded;
    /**
     * Created in setupAdapter; filterQuestions needs it to be non-null.
     */
    private List<PollEntity> filteredQuestions;

    SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private QuestionListActivity activity;
    private Bundle arguments;
    private View rootView;

    public static QuestionListFragment newInstance() {
        return new QuestionListFragment();
    }

    /**
     * Rebuilds filteredQuestions from the polls whose content contains the keyword as a
     * case-sensitive substring, keeping list order and skipping polls with null or empty content.
     * For example, keyword "ab" keeps "cab" but not "AB".
     */
    private void filterQuestions(String keyword) {
        filteredQuestions.clear();
        for (int i = 0; i < questions.size(); i++) {
            PollEntity poll = questions.get(i);
            if (!TextUtils.isEmpty(poll.content) && poll.content.contains(keyword)) {
                filteredQuestions.add(poll);
            }
        }
    }
    
    /*
     * 显示和隐藏进度条
     */
    void setProgressVisible(boolean visible) {
        // getActivity returns null once the fragment is detached, so the progress indicator is
        // touched only while attached.
        QuestionListActivity activity = (QuestionListActivity)getActivity();
        if (activity != null) {
        	activity.setProgressBarIndeterminateVisibility(visible);
        }
    }

    /**
     * Requires setParams to have supplied a bundle holding a non-empty "roomid"; otherwise it
     * throws a RuntimeException at once, because every task keys its queries on roomId.
     */
    private void readRoomIdArgument() {
        if (this.arguments != null) {
            this.roomId = arguments.getString("roomid");
        }

        if (TextUtils.isEmpty(roomId)) {
            throw new RuntimeException("Parameter error.");
        }
    }

    /**
     * A null or empty keyword rebinds the full list; otherwise the adapter gets a freshly filtered
     * list. Either way the keyword is passed on before the view refreshes.
     */
    final void applySearchFilter(String searchKeyword) {
        final QuestionListAdapter adapter = this.adapter;
        if (TextUtils.isEmpty(searchKeyword)) {
            adapter.setItems(this.questions);
        } else {
            filterQuestions(searchKeyword);
            adapter.setItems(this.filteredQuestions);
        }

        adapter.setKeyword(searchKeyword);
        adapter.notifyDataSetChanged();
    }

    private void setupAdapter() {
        // The adapter is created only once; later calls keep it and only reset the lists and
        // reload from the local store.
        if (this.adapter == null) {
            final Context context = getActivity();
            this.adapter = new QuestionListAdapter(context, this.questions, R.layout.room_question_list_item, this.listView, this.roomId);
            this.listView.setAdapter(this.adapter);
        }

        this.filteredQuestions = new ArrayList<PollEntity>();
        // Clearing before the local load means the list shows nothing until LoadLocalQuestionsTask
        // delivers its page.
        this.questions.clear();
        LoadLocalQuestionsTask task = new LoadLocalQuestionsTask(this);
        task.execute();
    }

    private void setupListeners() {
        this.refreshLayout.setOnRefreshListener(new QuestionRefreshListener(this));
        this.listView.setOnScrollListener(new QuestionScrollListener(this));
    }

    /*
     * 远程获取问卷列表
     */
    public List<PollEntity> fetchQuestions(String roomId, int sendRole, int start, int end) {
        // Called on background threads by SyncQuestionsTask and LoadMoreQuestionsTask with an
        // index window that is sent as strings. Returns the decrypted polls newest first, or null
        // when the response is null or an exception escapes the loop.
        Logger.d(TAG, "start = " + start + ", end = " + end);
        // The room's stored key pair is needed to decrypt every item; if roomKey is null, the
        // first dereference throws NullPointerException, which is caught below and yields null.
        RoomEntity roomKey = DatabaseManager.getRoomStore().getRoom(roomId);
        try {
            JSONObject response = AppController.getServiceManager().getQuestionList(roomId, start + "", end + "", sendRole);
            if (response != null) {
                List<PollEntity> newItems = new LinkedList<PollEntity>();
                JSONArray list = response.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    // 1. 问卷内容
                    JSONObject poll = list.getJSONObject(i);
                    String contentStr = poll.getString("question");
                    String uuid = poll.getString("uuid");
                    String tagStr = poll.getString("tag");
                    String viewCountStr = poll.getString("view");
                    String countStr = poll.getString("answer");
                    String finishStr = poll.getString("finish");
                    String time = poll.getString("time");
                    // 2. 解密
                    String nonce = poll.getString("nonce");
                    String key = poll.getString("key");
                    String content = new String(AppController.getServiceManager().getCrypto().decryptRoomMsg(nonce.getBytes(), Base64.decode(roomKey.publicKey, Base64.DEFAULT), Base64.decode(roomKey.privateKey, Base64.DEFAULT), key, contentStr));
                    String tag = new String(AppController.getServiceManager().getCrypto().decryptRoomMsg(nonce.getBytes(), Base64.decode(roomKey.publicKey, Base64.DEFAULT), Base64.decode(roomKey.privateKey, Base64.DEFAULT), key, tagStr));
                    Logger.d(TAG, "question content and tag: " + content + " " + tag);
                    // 3. 入库
                    PollEntity it = DatabaseManager.getQuestionStore().getByUuid(uuid);
                    if (it == null) {
                        it = new PollEntity();
                    }
                    it.uuid = uuid;
                    it.roomId = roomId;
                    it.content = content;
                    it.tag = tag;
                    it.time = time;
                    it.maskId = StringUtils.parseIntSafe(poll.getString("maskid"));
                    // The peer is read only when sendRole equals 300000; otherwise peerId keeps
                    // whatever the reused entity held.
                    if (sendRole == 300000) { 
						it.peerId = StringUtils.emptyToDefault(poll.getString("peer"));
					}
                    try {
                        it.views = Integer.parseInt(viewCountStr);
                        it.count = Integer.parseInt(countStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // A non-numeric view or answer count stops the loop. That item and all
                        // later ones are dropped, but the items collected so far are still sorted
                        // and returned.
                        break;
                    }

                    // Only the exact string "close" marks a poll as finished.
                    it.finish = "close".equals(finishStr);
                    it.save();
                    newItems.add(it);
                }

                Collections.sort(newItems, new DescendingTimeComparator(this));
                return newItems;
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

    /**
     * Must be called before the fragment reaches onActivityCreated, which reads the room id from
     * this bundle.
     */
    public void setParams(Bundle bundle) {
        this.arguments = bundle;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("arguments", arguments);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: roomId must be set before the adapter and the local load use it, and
		// the adapter must exist before the listeners can start tasks that touch it.
		readRoomIdArgument();
		setupAdapter();
		setupListeners();
	}
	
	@Override
    public boolean onClose() {
        this.adapter.setItems(this.questions);
        return false;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (arguments == null && savedInstanceState != null) {
			arguments = savedInstanceState.getBundle("arguments");
		}
		// Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called. The host must be a
		// QuestionListActivity, or the cast below throws.
		setHasOptionsMenu(true);
		
		activity = (QuestionListActivity)getActivity();
		activity.setTitleRes(R.string.room_question_list_toolbar_title);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.room_question_option_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so inflating and view lookup happen
		// only the first time; bus registration pairs with the unregister in onDestroyView.
		if (rootView == null) {
			Logger.d(TAG, "inflate question list fragment layout...");
			rootView = inflater.inflate(R.layout.room_question_list_fragment, container, false);
			refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_refresh);
			listView = (ListView) rootView.findViewById(R.id.lv_question);
		}
		MessageBus.register2(this);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// Unregisters from the bus both here and in onDetach.
		MessageBus.unregister2(this);
		super.onDestroyView();
		// The cached rootView is removed from its old parent so that the next onCreateView can
		// return it into a new container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	@Override
    public void onDetach() {
        super.onDetach();
        MessageBus.unregister2(this);
    }

	/** 
	 * 接收的消息，问卷推送/更新/删除
	 */
	public void onEventMainThread(BusMessage event) {
		// Events that arrive before setupAdapter has run are dropped; after that, a
		// QuestionEventSubscriber with priority 23 applies them.
		if (this.adapter != null) {
			MessageBus.dispatch(event, new QuestionEventSubscriber(this, 23));
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.option_menu_question_export:
                // Export only switches the adapter into export mode and redraws it.
                this.adapter.setSelectMode(true);
                this.adapter.notifyDataSetChanged();
                break;
            case R.id.option_menu_question_add:
                QuestionAddActivity.start(getActivity(), this.roomId);
                break;
            case R.id.option_menu_question_tag: {
                QuestionTagActivity.start(getActivity(), this.roomId);
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the search view listeners are reattached and the
        // manager-only items are re-evaluated on every invalidation.
        final MenuItem add = menu.findItem(R.id.option_menu_question_add);
        add.setVisible(true);
        final MenuItem tag = menu.findItem(R.id.option_menu_question_tag);
        final MenuItem export = menu.findItem(R.id.option_menu_question_export);
        final MenuItem search = menu.findItem(R.id.option_menu_question_search);

        this.searchView = (SearchView) search.getActionView();        
        this.searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        this.searchView.setQueryHint(this.getString(R.string.search_input_keyword));
        this.searchView.setSubmitButtonEnabled(true);
        this.searchView.setOnQueryTextListener(this);
        this.searchView.setOnCloseListener(this);        
        MenuItemCompat.setOnActionExpandListener(search, new SearchExpandListener(this));

        final QuestionListActivity activity = (QuestionListActivity)getActivity();
        // The tag and export items are shown only when the host activity reports a manager; add is
        // always visible.
        final boolean isManager = activity.isManager();

        if (isManager) {
            tag.  setVisible(true);
            export.setVisible(true);
        } else {
            tag.  setVisible(false);
            export.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

	@Override
    public boolean onQueryTextChange(final String searchKeyword) {
        // Filtering runs on every keystroke, so submitting adds nothing.
        this.searchKeyword = searchKeyword;
        applySearchFilter(this.searchKeyword);
        return false;
    }

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to SearchView's default.
		return false;
	}
}
