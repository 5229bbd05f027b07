/*
 * Backs a list of received messages, one row per MessageContent, with an optional delete mode in
 * which each row shows a checkbox. A boolean array parallel to the list holds the check state by
 * position. It is rebuilt whenever a non-null list is supplied. setShowDelete, selectAll and the
 * checkbox callbacks all write into it, and getDeleteContents reads it back to collect the checked
 * messages. Outside delete mode a row tap passes the row's message to the listener; in delete mode
 * the tap toggles the checkbox instead.
 */
package com.privaria.smarthome.Adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.privaria.smarthome.R;
import com.privaria.smarthome.Structs.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	protected List<MessageContent> m_News = null;
	/**
	 * Check state by position, the same length as the list it was built for, and all false when
	 * created.
	 */
	protected boolean[] m_Checked = null;
	
	protected OnItemClickListener m_Listener = null;
	
	protected boolean m_ShowDelete = false;
	
	public MessageAdapter(List<MessageContent> news, OnItemClickListener listener)
	{
		m_News = news;
		if (news != null)
		{
			m_Checked = new boolean[news.size()];
		}		
		m_Listener = listener;
	}
	
	/**
	 * True only when every entry is checked. An empty array also gives true; a missing array gives
	 * false.
	 */
	protected boolean allChecked()
	{
		if (m_Checked != null)
		{
			for (int i=0; i<m_Checked.length; i++)
			{
				if (!m_Checked[i])
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Works as a group toggle: if everything is already checked, all entries are cleared,
	 * otherwise all are set, so a second call undoes the first. Example: {true,false} becomes
	 * {true,true}, and calling again gives {false,false}.
	 */
	public void selectAll()
	{
		if (m_Checked != null)
		{
			boolean check = allChecked();
			for (int i=0; i<m_Checked.length; i++)
			{
				m_Checked[i] = !check;
			}			
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * A fresh all-false array is built for a non-null list so that check positions line up with
	 * the new items.
	 */
	public void setList(List<MessageContent> news)
	{
		m_News = news;
		if (news != null)
		{
			m_Checked = new boolean[news.size()];
		}
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		return (m_News == null) ? 0 : m_News.size();
	}
	
	/**
	 * Walks the check array and takes the message at each checked index, in list order. The result
	 * is empty when nothing is checked.
	 */
	public List<MessageContent> getDeleteContents()
	{
		List<MessageContent> lst = new ArrayList<MessageContent>();
		for (int i=0; m_Checked != null && i<m_Checked.length; i++)
		{
			if (m_Checked[i])
			{
				lst.add(m_News.get(i));
			}
		}
		return lst;
	}
	
	/**
	 * Entering delete mode clears every check so that selection starts empty; leaving it keeps the
	 * states.
	 */
	public void setShowDelete(boolean show)
	{
		m_ShowDelete = show;
		
		if (m_ShowDelete && m_Checked != null)
		{
			for (int i=0; i<m_Checked.length; i++)
			{
				m_Checked[i] = false;
			}
		}
		
		this.notifyDataSetChanged();
	}

	/**
	 * Returns null; getView reads each row's message from m_News directly.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
			// Recycled rows are reused as they are, so every visible property below is set on each
			// call, not only on inflation.
			convertView = View.inflate(parent.getContext(), R.layout.item_message, null);
		}
		
		if (m_ShowDelete)
		{
			convertView.findViewById(R.id.cb_Delete).setVisibility(View.VISIBLE);
			// The position is stored on the checkbox because a recycled row can be rebound to
			// another position. The callback reads this tag rather than the captured parameter.
			convertView.findViewById(R.id.cb_Delete).setTag(position);
			((CheckBox)convertView.findViewById(R.id.cb_Delete)).setChecked(m_Checked[position]);
			
			((CheckBox)convertView.findViewById(R.id.cb_Delete)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int position = (Integer)buttonView.getTag();
					m_Checked[position] = isChecked;
				}
			});
			
			// Delete mode tints the row with a translucent black; the else branch removes it again
			// for recycled rows.
			convertView.setBackgroundColor(Color.argb(40, 0, 0, 0));
		}
		else
		{
			convertView.findViewById(R.id.cb_Delete).setVisibility(View.GONE);
			convertView.setBackgroundDrawable(null);
		}
		
		MessageContent content = m_News.get(position);
		((TextView)convertView.findViewById(R.id.tv_RecvTime))
			.setText(content.getRecvTime());
		((TextView)convertView.findViewById(R.id.tv_Title))
			.setText(content.getTitle(parent.getContext()));
		((TextView)convertView.findViewById(R.id.tv_Content))
			.setText(content.getContent(parent.getContext()));
		
		// 已读消息以灰色显示，未读消息以蓝色突出显示
		if (content.isRead())
		{
			((TextView)convertView.findViewById(R.id.tv_Title))
				.setTextColor(Color.rgb(128, 128, 128));
			((TextView)convertView.findViewById(R.id.tv_Content))
				.setTextColor(Color.argb(102, 0, 0, 0));
			((TextView)convertView.findViewById(R.id.tv_Details))
				.setTextColor(Color.argb(102, 0, 0, 0));
		}
		else
		{
			((TextView)convertView.findViewById(R.id.tv_Title))
				.setTextColor(Color.rgb(0, 0xa7, 0xff));
			((TextView)convertView.findViewById(R.id.tv_Content))
				.setTextColor(Color.rgb(128, 128, 128));
			((TextView)convertView.findViewById(R.id.tv_Details))
				.setTextColor(Color.rgb(0, 0xa7, 0xff));
		}
		
		// The row's tag carries its message so the click handler can pass it to the listener.
		convertView.setTag(content);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// In delete mode the tap is forwarded to the row's checkbox, whose change listener
				// updates the check array, and the item listener is not called.
				if (m_ShowDelete)
				{
					((CheckBox)v.findViewById(R.id.cb_Delete)).performClick();
					return;
				}
				m_Listener.onItemClick((MessageContent)v.getTag());
			}
		});
		return convertView;
	}
	
	public interface OnItemClickListener
	{
		void onItemClick(MessageContent content);
	}
}
