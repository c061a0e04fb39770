/*
 * Shows the conversation list. It builds the adapter once, fills it with LoadSessionsTask, and
 * routes taps, long presses and menu choices through listener classes back to openSession,
 * showSessionMenu and deleteSession. It registers with MessageBus in onCreate and unregisters in
 * onDetach. Bus events on channels 12 and 13 go to PeerUpdateSubscriber and SessionBeanSubscriber,
 * which edit the shared sessions list. onCreateView must set listView before onActivityCreated
 * creates the adapter.
 */
package org.rennenix.mixun.ui.session;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cocosw.bottomsheet.BottomSheet;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.Logger;

/**
 * fragment of session page<br/><br/>
 *
 */
public class SessionFragment extends Fragment
{
	protected static final String	TAG			= SessionFragment.class.getSimpleName();
	private View					rootView;

	/**
	 * One shared list used by the adapter, the load task and both subscribers;
	 * SessionBeanSubscriber also locks on it.
	 */
	List	sessions	= new LinkedList();
	SessionListAdapter				adapter;

	private AdapterView.OnItemClickListener	itemClickListener		= new SessionItemClickListener(this);
	private AdapterView.OnItemLongClickListener	itemLongClickListener	= new SessionItemLongClickListener(this);

	ListView					listView;

	/**
	 * The null check makes creation happen once, so a recreated view reuses the adapter and does
	 * not load again.
	 */
	private void initAdapter()
	{
		if (adapter == null)
		{
			adapter = new SessionListAdapter(getActivity(), sessions, R.layout.session_list_item, listView);
			listView.setAdapter(adapter);
			new LoadSessionsTask(this).executeOnExecutor(ThreadPools.fixedPool, new Void[0]);
		}
	}

	private void bindListeners()
	{
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnScrollListener(new SessionScrollListener(this));
	}

	/**
	 * Peer id "1" opens SysInfoActivity; any other id opens a chat with that peer.
	 */
	final void openSession(Conversation bean)
	{
		if ("1".equals(bean.peerId))
		{
			SysInfoActivity.open();
		}
		else
			SessionChatActivity.openChat(bean.peerId, null);
	}

	/**
	 * For "1", every system message is deleted; for other peers, only that peer's messages and
	 * file-extra rows are deleted. The session record is removed in both cases.
	 */
	final void deleteSession(Conversation bean)
	{
		if ("1".equals(bean.peerId))
			DatabaseManager.getSysMessageStore().deleteAll();
		else
		{
			DatabaseManager.getMessageStore().deleteByPeer(bean.peerId);
			DatabaseManager.getFileExtraStore().delete("peerid = ?", new String[] { bean.peerId });
		}
		DatabaseManager.getSessionStore().removeAndNotify(bean);
	}

	/**
	 * The start entry is left out for "1", so that conversation offers only delete.
	 */
	public void showSessionMenu(Conversation bean)
	{
		final BottomSheet.Builder builder = new BottomSheet.Builder(getActivity());
		if (!"1".equals(bean.peerId))
		{
			builder.sheet(R.id.action_menu_session_start, R.string.session_begin);
		}
		builder.sheet(R.id.action_menu_session_delete, R.string.session_delete);
		builder.listener(new SessionMenuListener(this, bean));
		builder.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initAdapter();
		bindListeners();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MessageBus.register2(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept across view recreations. It is detached from any old parent
		// before being returned, because a view that still has a parent cannot be added to a new
		// container.
		if (rootView == null)
		{
			Logger.debug(TAG, "inflate session fragment layout...");
			rootView = inflater.inflate(R.layout.session_fragment, container, false);
			listView = (ListView) rootView.findViewById(R.id.lv_session);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);
		return rootView;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		try
		{
			// Clears the support Fragment's private child fragment manager field by reflection.
			// Any failure is only logged, and unregistering from the bus still runs.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		}
		catch (Exception e)
		{
			Logger.error(TAG, "onDetach error...");
		}
		MessageBus.unregister2(this);
	}

	/**
	 * dispatches bus events for channels 12 and 13 on the main thread
	 *
	 * @param event
	 */
	public void onEventMainThread(BusMessage event)
	{
		// Events that arrive before the adapter exists are dropped, because both subscribers use
		// it.
		if (adapter == null)
			return;

		switch (event.getChannel())
		{
			case 12:
				MessageBus.dispatch(event, new PeerUpdateSubscriber(this, 12));
				break;

			case 13:
				MessageBus.dispatch(event, new SessionBeanSubscriber(this, 13));
				break;

			default:
				break;
		}
	}

	@Override
	public void onResume()
	{
		// Rebinds all rows, then refreshes the visible ones each time the fragment resumes. The
		// adapter must already exist, which onActivityCreated ensures.
		adapter.notifyDataSetChanged();
		adapter.refreshVisibleItems();
		super.onResume();
	}
}
