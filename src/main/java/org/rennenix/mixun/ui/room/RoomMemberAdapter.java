package org.rennenix.mixun.ui.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.PendingHeads;
import org.rennenix.mixun.util.StringUtils;

public class RoomMemberAdapter extends ChatListAdapter implements AbsListView.OnScrollListener
{
	protected static final String TAG = RoomMemberAdapter.class.getSimpleName();
	private ListView listView;
	private int firstVisiblePosition;
	private int visibleCount;
	private List members;
	private List managerIds = new ArrayList();
	private String ownerPeerId;
	
	public RoomMemberAdapter(Context context, List data, int layoutId) 
	{
		super(context, data, layoutId);
	}
	
	public RoomMemberAdapter(Context context, List data, int layoutId, ListView listView, String ownerPeerId) 
	{
		this(context, data, layoutId);
		
		this.listView = listView;
		this.ownerPeerId = ownerPeerId;
		this.members = data;
	}
	
	public void loadVisibleAvatars() 
	{
		firstVisiblePosition = listView.getFirstVisiblePosition();
		visibleCount = listView.getChildCount();
		
		try 
		{
			Contact bean;

			for (int i = 0; i < visibleCount; i++) 
			{
				bean = (Contact) getItem(firstVisiblePosition + i);

				if (bean != null) 
				{
					if (BitmapFileCache.getInstance().loadBitmap(bean.headHash) == null)
					{
						PendingHeads.addPendingHead(bean.peerId);
					}
				}
			}
			
			PendingHeads.flushPendingHeads();

		} 
		catch (IndexOutOfBoundsException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		switch (scrollState) 
		{
		case SCROLL_STATE_IDLE:
			loadVisibleAvatars();
			break;
		default:
			break;
		}
	}

	@Override
	public void bindView(ViewHolder holder, Object data) 
	{
		bindMemberItem(holder, (Contact) data);
	}

	public void setOwnerPeerId(String peerId)
	{
		this.ownerPeerId = peerId;
	}
	
	public void updateMembers(List data, List admins)
	{
		this.members = data;
		super.setItems(members);

		managerIds.clear();
		managerIds.addAll(admins);
	}
	
	public void bindMemberItem(ViewHolder holder, Contact bean) 
	{
		holder.setTag2(R.id.rl_parent, bean);

		bindMemberView(holder);
	}
	
	private void bindMemberView(ViewHolder holder) 
	{
		View layout = holder.findView(R.id.rl_parent);
		Contact bean =  (Contact) layout.getTag();
		
		if (bean.online)
		{
			holder.setText2(R.id.tv_status, getString(R.string.contact_online));
			holder.setTextColor2(R.id.tv_status, Color.parseColor("#71C671"));
		}
		else
		{
			holder.setText2(R.id.tv_status, getString(R.string.contact_offline));
			holder.setTextColor2(R.id.tv_status, Color.parseColor("#CCCCCC"));
		}
		
		holder.setText2(R.id.tv_name, StringUtils.getDisplayName(bean));
		holder.setText2(R.id.tv_peerid, bean.peerId);
		
		if (bean.peerId.equals(ownerPeerId))
		{
			holder.setText2(R.id.tv_role, getString(R.string.room_check_member_owner));
		}
		else if (managerIds.contains(bean.peerId))
		{
			holder.setText2(R.id.tv_role, getString(R.string.room_check_member_manager));
		}
		else
		{
			holder.setText2(R.id.tv_role, null);
		}

		Bitmap b;
		
		if (DatabaseManager.getUserId().equals(bean.peerId))
		{
			b = DatabaseManager.getProfile().getHeadBitmap();
		}
		else
		{
			b = BitmapFileCache.getInstance().loadBitmap(bean.headHash);
		}
		
		if (b != null)
		{
			holder.setImageBitmap2(R.id.iv_icon, b);
		}
		else
		{
			holder.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
		}
	}
	
	public void rebindPeer(String peerId)
	{
		ViewHolder holder = null;
		
		int currentFirstPosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition(); 
		int childCount = listView.getChildCount();
        
        // only rebind when the current visible range overlaps the last loaded range
        if(currentFirstPosition > firstVisiblePosition + visibleCount || lastVisiblePosition < firstVisiblePosition)
        {  
    		Logger.d(TAG, "not include this peer, peerId = " + peerId);
    		
            return;  
        }
        
        for(int i = 0; i < childCount; i++)
        {  
        	
            View view = listView.getChildAt(i);
            
            if (view == null)
            {
            	continue;
            }
            
            Object object = view.getTag();
            
            if (object == null || !(object instanceof ViewHolder))
            {
            	continue;
            }
            
            holder = (ViewHolder) view.getTag();

            View rlParent = holder.findView(R.id.rl_parent);
            Contact user = (Contact)rlParent.getTag();
            
            if(user == null)
            {
            	continue;
            }

            if (peerId.equals(user.peerId))
            {
        		Logger.d(TAG, "rebind the data peerId = " + peerId);

        		bindMemberView(holder);
        		
        		return;
            }
        }
	}
}
