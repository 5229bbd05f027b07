/*
 * Lists user grants by alias and number and reads touch gestures on each row itself rather than
 * relying on click handling. One touch listener, shared by all rows, records where the press
 * started and classifies each move as a click, a left swipe or a right swipe. On release it acts:
 * a click reports the row's UserGrants, a left swipe reveals that row's delete button, and a right
 * swipe hides it again. Gesture state lives in adapter fields and is cleared after every release.
 * The delete button reports its own UserGrants through onItemDelete.
 */
package com.privaria.smarthome.Adapters;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privaria.smarthome.R;
import com.privaria.smarthome.Structs.UserGrants;
import com.privaria.smarthome.Tools.LogUtil;

import java.util.List;

/*  功能：用户授权适配器
 */
public class UserGrantsAdapter extends BaseAdapter {
	protected List<UserGrants> m_Users = null;
	protected OnItemClickListener m_Listener = null;
	
	/**
	 * Start coordinates of the current press, -1 when no press is in progress.
	 */
	protected float m_LastX = -1;
	protected float m_LastY = -1;
	
	/**
	 * Outcome of the current gesture. It is decided anew on each move and acted on at release.
	 */
	protected int m_Event = EVENT_CLICK;
	
	private static final int EVENT_CLICK = 1;
	private static final int EVENT_RESET = 2;
	private static final int EVENT_DELETE = 3;
	
	public UserGrantsAdapter(List<UserGrants> user, OnItemClickListener listener)
	{
		m_Users = user;		
		m_Listener = listener;
	}
	
	/**
	 * Returns to a plain click with no start point; called after each release.
	 */
	protected void reset()
	{
		m_Event = EVENT_CLICK;
		m_LastX = -1;
		m_LastY = -1;
	}

	public void setList(List<UserGrants> user)
	{
		m_Users = user;
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		return (m_Users == null) ? 0 : m_Users.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	protected View.OnTouchListener m_TouchListener = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			LogUtil.d("-------action:-------" + event.getAction());
			// Only the plain DOWN, MOVE and UP action values are handled. Any other value is
			// ignored but still consumed.
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				LogUtil.d("-------down-------");
				m_LastX = event.getX(0);
				m_LastY = event.getY(0);
				break;
			case MotionEvent.ACTION_MOVE:
				LogUtil.d("-------move-------");
				// Each distance is measured per axis, from the event's last pointer to the press
				// start.
				float difX = Math.abs(event.getX(event.getPointerCount() - 1) - m_LastX);
				float difY = Math.abs(event.getY(event.getPointerCount() - 1) - m_LastY);
				// A swipe needs more than 100 px horizontally and less than 50 px vertically;
				// anything else counts as a click. Example: a press at x=300 that moves to x=150
				// with 20 px of vertical drift gives difX 150, so it is a left swipe and becomes
				// EVENT_DELETE.
				if (difX > 100 && difY < 50)
				{
					if (event.getX(event.getPointerCount() - 1) < m_LastX)
					{
						m_Event = EVENT_DELETE;
					}
					else
					{
						m_Event = EVENT_RESET;
					}
				}
				else
				{
					// Only the most recent move decides, so a later small move turns a swipe back
					// into a click.
					m_Event = EVENT_CLICK;
				}
				break;
			case MotionEvent.ACTION_UP:
				LogUtil.d("-------up-------" + m_Event);
				switch (m_Event)
				{
				case EVENT_CLICK:
					// The row's tag holds its UserGrants, set in getView.
					m_Listener.onItemClick((UserGrants)v.getTag());
					break;
				case EVENT_RESET:
					v.findViewById(R.id.tv_Delete).setVisibility(View.GONE);
					v.findViewById(R.id.img_Desc).setVisibility(View.VISIBLE);
					break;
				case EVENT_DELETE:
					v.findViewById(R.id.tv_Delete).setVisibility(View.VISIBLE);
					v.findViewById(R.id.img_Desc).setVisibility(View.GONE);
					break;
				}
				reset();
				break;
			default:
				break;
			}
			
			// Consuming every event, DOWN included, is what keeps MOVE and UP arriving at this
			// listener.
			return true;
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
			convertView = View.inflate(parent.getContext(), R.layout.item_user_grants, null);
		}
		
		// The final row uses the bottom background and hides the separator, while other rows use
		// the middle background. Both are set on every call because rows are recycled.
		if (position == m_Users.size() - 1)
		{
			convertView.findViewById(R.id.img_Line).setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(R.drawable.user_info_bottom_button);
		}
		else
		{
			convertView.findViewById(R.id.img_Line).setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.user_info_middle_button);
		}
		
		UserGrants content = m_Users.get(position);
		((TextView)convertView.findViewById(R.id.tv_Title))
			.setText(content.getAlias());
		((TextView)convertView.findViewById(R.id.tv_Number))
			.setText(content.getNumber());
		
		convertView.setTag(content);
		convertView.setOnTouchListener(m_TouchListener);
		// The delete button carries its own UserGrants tag, so its click reports the right row
		// even after recycling.
		convertView.findViewById(R.id.tv_Delete).setTag(content);
		convertView.findViewById(R.id.tv_Delete).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				m_Listener.onItemDelete((UserGrants)v.getTag());				
			}
		});
		return convertView;
	}
	
	public interface OnItemClickListener
	{
		void onItemClick(UserGrants user);
		void onItemDelete(UserGrants user);
	}
}
