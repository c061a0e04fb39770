package org.rennenix.mixun.ui.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.dao.HeadDao;
import org.rennenix.mixun.dao.PeerDao;
import org.rennenix.mixun.dao.RoomDao;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.TimeUtils;

public class RoomSessionAdapter extends ChatListAdapter 
{
	protected static final String TAG = RoomSessionAdapter.class.getSimpleName();
	private Map atFlags = new HashMap();
	private Set atPeerIds = new HashSet();
	private ListView listView;
	
	public RoomSessionAdapter(Context context, List data, int layoutId) 
	{
		super(context, data, layoutId);
	}
	
	public RoomSessionAdapter(Context context, List data, int layoutId, ListView listView) 
	{
		this(context, data, layoutId);
		this.listView = listView;
	}

	
	@Override
	public void bindView(ViewHolder holder, Object data) 
	{
		bindSessionItem(holder, (RoomEntity) data);
	}
	
	public void bindSessionItem(ViewHolder holder, RoomEntity bean) 
	{
		holder.setTag2(R.id.rl_parent, bean);

		bindSessionView(holder);
	}

	private void bindSessionView(ViewHolder holder) 
	{
		View layout = holder.findView(R.id.rl_parent);
		RoomEntity bean = (RoomEntity) layout.getTag();

		holder.setText2(R.id.tv_name, bean.roomName);
		holder.setVisible(R.id.tv_at, false);
		
		String textMsg = bean.recentMsg;
		
		if (TextUtils.isEmpty(textMsg))
		{
			textMsg = "";
			
			holder.setVisible(R.id.tv_at, false);
		}
		else 
		{
			switch (bean.roomType) 
			{
			case 300000:
				textMsg = replaceAtMentions(textMsg);
				
				Iterator peerIdIterator = atPeerIds.iterator();
				
				if (atFlags.keySet().contains(bean.roomId))
				{
					holder.setVisible(R.id.tv_at, true);
				}
				else
				{
					while (peerIdIterator.hasNext()) 
					{
						Object atPeerId = peerIdIterator.next();
						
						if (DatabaseManager.getUserId().equals(atPeerId))
						{
							atFlags.put(bean.roomId, true);
							
							holder.setVisible(R.id.tv_at, true);
						}
					}
				}
				
				break;
				
			case 300001:
				collectAtPeers(textMsg);
				
				Iterator peerNameIterator = atPeerIds.iterator();
				
				if (atFlags.keySet().contains(bean.roomId))
				{
					holder.setVisible(R.id.tv_at, true);
				}
				else
				{
					while (peerNameIterator.hasNext())
					{
						String maskId = RoomDao.instance.getMaskId(bean.roomId);
		
						String myMaskName = HeadDao.INSTANCE.getNameByUuid(maskId);
		
						Object atPeerName = peerNameIterator.next();
		
						if (myMaskName.equals(atPeerName))
						{
							holder.setVisible(R.id.tv_at, true);
							atFlags.put(bean.roomId, true);
						}
					}
				}
				
				break;
			
			default:
				break;
			}
		}

		holder.setText2(R.id.tv_preview, textMsg);
		
		if (bean.unreadCount <= 0) 
		{
			holder.setVisible(R.id.tv_unread_count, false);
			holder.setVisible(R.id.tv_at, false);
			
			if (!TextUtils.isEmpty(textMsg))
			{
				atFlags.remove(bean.roomId);
			}
		} 
		else if (bean.unreadCount < 100) 
		{
			holder.setVisible(R.id.tv_unread_count, true);
			holder.setText2(R.id.tv_unread_count, "" + bean.unreadCount);
		} 
		else 
		{
			holder.setVisible(R.id.tv_unread_count, true);
			holder.setText2(R.id.tv_unread_count, "99+");
		}
		
		if (bean.roomType == 300001) 
		{
			if (bean.advance) 
			{
				holder.setImageResource2(R.id.iv_icon, R.drawable.room_mask_advance);
			} 
			else 
			{
				holder.setImageResource2(R.id.iv_icon, R.drawable.room_mask);
			}
		} 
		else 
		{
			holder.setImageResource2(R.id.iv_icon, R.drawable.room_normal);
		}

		holder.setText2(R.id.tv_time, TimeUtils.formatDate(bean.updateTime));
	}

	public void collectAtPeers(String text) 
	{
		Pattern pattern = Pattern.compile("\\@[^\\@]*");
		
		Matcher matcher = pattern.matcher(text);
		
		atPeerIds = new HashSet();
		
		List atStrs = new ArrayList();
		List matches = new ArrayList();
		
		while (matcher.find()) 
		{
			String mention = matcher.group();
			
			String atStr = mention.substring(1);
			
			int num = atStr.indexOf(" ");
			
			Logger.d(TAG, "str = " + mention + ", atStr = " + atStr + ", num = " + num);
			
			if (num < 0)
			{
				Logger.warn(TAG, "error, num = " + num);
				
				continue;
			}
			
			atStrs.add(atStr);

			String peerNumsString = atStr.substring(0, num);
			
			List names = DatabaseManager.getHeadStore().findNamesByPrefix(peerNumsString);
			
			for (int i = 0; i < names.size(); i++) 
			{
				if (atStr.contains((CharSequence) names.get(i))) 
				{
					atPeerIds.add(names.get(i));
				}
			}
		}
	}

	public String replaceAtMentions(String text) 
	{
		Pattern p = Pattern.compile("\\@[\\d]{1,6}\\s");
		
		Matcher m = p.matcher(text);
		
		atPeerIds = new HashSet();
		
		while (m.find()) 
		{
			String atStr = m.group();
			
			int num = atStr.indexOf(" ");
			
			if (num < 0)
			{
				Logger.warn(TAG, "error, num = " + num);
				
				continue;
			}
			
			String peerId = atStr.substring(1, num);
			
			atPeerIds.add(peerId);
			String userName = PeerDao.INSTANCE.getPeerRemark(peerId);
			
			if (TextUtils.isEmpty(userName))
			{
				userName = PeerDao.INSTANCE.getPeerName(peerId);
			}
			
			if (TextUtils.isEmpty(userName))
			{
				userName = peerId;
			}
			
			text = text.replace(atStr, "@" + userName + " ");
		}
		
		return text;
	}
}
