/*
 * Runs the search screen's combined search over contacts, rooms and chat history and lists the
 * results grouped under section headers. Edits go through SearchTextWatcher, which starts
 * RecordCacheTask when the first character changes and a SearchTask for the whole text; that task
 * calls searchAll off the UI thread and writes the list back into results and the adapter. keyword
 * and recordsStale are the state shared with those helpers, and bus events on channels 17 and 18
 * remove entries from the cache and rerun the search.
 */
package org.rennenix.mixun.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.NoticeInfo;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;

public class SearchFragment extends Fragment implements View.OnClickListener {

    protected static final String logTag = SearchFragment.class.getSimpleName();

    /**
     * Replaced by an ArrayList in initList before the adapter is built; the tasks clear and refill
     * that same list.
     */
    List results = new LinkedList();
    private SearchBaseActivity activity;
    CategoryResultAdapter adapter;
    String appliedQuery = "";
    private Context context;
    TextView emptyView;
    /**
     * The first character the SearchCache was last built for, except after onResume, which sets it
     * to the whole trimmed input.
     */
    String keyword = "";
    EditText searchInput;

    int previousLength = 0;
    int currentLength = 0;

    private ListView resultList;
    /**
     * Set by SearchTextWatcher when the first character changes and cleared by RecordCacheTask
     * once the cache is rebuilt.
     */
    boolean recordsStale; // 是否有变化

    private TextWatcher textWatcher = new SearchTextWatcher(this);

    private View rootView;

    public SearchFragment() {
    }

    public SearchFragment(Context activity) {
        this.context = activity;
    }

    // 搜索聊天记录
    private ArrayList searchHistory(String search) {
        ArrayList arrayList = new ArrayList();
        // The cache only holds messages containing keyword, so it can answer a query only when the
        // query contains keyword; with keyword "h", "he" is served from the cache, while a query
        // without "h" gets no record results.
        if (search.contains(keyword)) {// 搜索内容包含已缓存的关键字时才从缓存中搜出
            arrayList.addAll(SearchHelper.searchRecords(this.getActivity(), search));
        }
        return arrayList;
    }

    // 初始化
    private void initList() {
        searchInput = activity.getSearchInput();
        results = new ArrayList<Object>();
        adapter = new CategoryResultAdapter(this.getActivity(), results,
                R.layout.search_list_item);
        resultList.setAdapter(adapter);
    }

    // 搜索任务
    final ArrayList searchAll(String search) {
        // Each non-empty group is preceded by a category 1 header item holding its title, in the
        // fixed order contacts, rooms, records; an empty group gets no header.
        ArrayList matches = new ArrayList();

        //1、搜索通讯录
        ArrayList contacts = SearchHelper.searchContacts(this.getActivity(), search);
        if (contacts != null && contacts.size() > 0) {
        	//头item--文本对象显示
            NoticeInfo noticeInfo = new NoticeInfo();
            noticeInfo.name = getString(R.string.search_tag_contacts);
            noticeInfo.category = 1;
            matches.add(noticeInfo);
            matches.addAll(contacts);
        }
        //2、搜索群
        ArrayList rooms = SearchHelper.searchRooms(search);
        if (rooms != null && rooms.size() > 0) {
        	//头item--文本对象显示
            NoticeInfo noticeInfo = new NoticeInfo();
            noticeInfo.name = getString(R.string.search_tag_room);
            noticeInfo.category = 1;
            matches.add(noticeInfo);
            matches.addAll(rooms);
        }
        //3、搜索聊天记录
        ArrayList records = searchHistory(search);
        if (records != null && records.size() > 0) {
            NoticeInfo noticeInfo = new NoticeInfo();
            noticeInfo.name = getString(R.string.search_tag_record);
            noticeInfo.category = 1;
            matches.add(noticeInfo);
            matches.addAll(records);
        }
        return matches;
    }

    /*
     * 绑定搜索框监听
     */
    private void bindTextWatcher() {
        searchInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
        bindTextWatcher();
    }

    @Override
    public void onClick(View v) { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister2 in onDestroy, so bus events reach onEventMainThread for the
        // fragment's whole life.
        MessageBus.register2(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.search_all_fragment, container, false);
            resultList = (ListView) rootView.findViewById(R.id.lv_search_result);
            emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
            resultList.setEmptyView(emptyView);
        }
        // A reused rootView may still be attached to the container from an earlier view creation,
        // and a view can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        activity = (SearchBaseActivity) getActivity();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageBus.unregister2(this);
    }

    public void onEventMainThread(BusMessage message) {
        // Channel 18 is handled as a room deletion and 17 as a session deletion; every other
        // channel is ignored.
        switch (message.getChannel()) {
            case 18:
                MessageBus.dispatch(message, new RoomDeleteHandler(this, 18));
                break;
            case 17:
                MessageBus.dispatch(message, new SessionDeleteHandler(this, 17));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores earlier results when the screen returns; because keyword becomes the whole
        // text, the next edit of any text longer than one character differs from it and triggers a
        // cache rebuild.
        keyword = searchInput.getText().toString().trim();
        // 如果之前有搜索过的内容则延续
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        new SearchTask(SearchFragment.this).execute(new String[] { SearchFragment.this.keyword });
    }

}
