/*
 * Shows a list of modes in which a row with id Mode.ID_MODE_ADD is an add entry and the other rows
 * are regular modes that can expand to reveal extra controls. A boolean array parallel to the list
 * records which rows are expanded; tapping a mode header flips that flag and redraws. A selected
 * mode id, set from outside, shows img_Select on the matching row. Select, edit and add actions go
 * to ModeItemListener, with the row index read back from view tags at tap time.
 */
package com.privaria.smarthome.Adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privaria.smarthome.R;
import com.privaria.smarthome.Structs.Mode;

import java.util.List;

/*  功能：模式选择适配器
 */
public class ModeSelectAdapter extends BaseAdapter {
	/**
	 * Id of the mode to mark, compared with Mode.getId rather than with positions; -1 until set.
	 * setSelectMode does not redraw, so the change appears on the next refresh.
	 */
	protected int m_SelectMode = -1;
	public void setSelectMode(int mode)
	{
		m_SelectMode = mode;
	}
	
	public interface ModeItemListener
	{
		void onSelect(Mode mode);
		void onEdit(Mode mode);
		void onAdd();
	}
	protected ModeItemListener m_Listener = null;
	protected List<Mode> m_Modes = null;
	/**
	 * Expanded flag per position, all false when created. It is built only for a non-empty list.
	 */
	protected boolean[] m_Expanded = null;
	
	public ModeSelectAdapter(List<Mode> modes, ModeItemListener listener)
	{
		m_Modes = modes;
		if (m_Modes != null && m_Modes.size() > 0)
		{
			m_Expanded = new boolean[m_Modes.size()];
		}
		m_Listener = listener;
	}
	
	public void setList(List<Mode> modes)
	{
		m_Modes = modes;
		// Rebuilding the flags collapses every row when the list is replaced.
		if (m_Modes != null && m_Modes.size() > 0)
		{
			m_Expanded = new boolean[m_Modes.size()];
		}
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		return (m_Modes == null) ? 0 : m_Modes.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Shared by all mode headers. The header's tag holds its position; the flag at that position
	 * is toggled and the list redrawn. The range check ignores tags outside the current list.
	 */
	protected View.OnClickListener m_ClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			if (index >= 0 && index < m_Modes.size())
			{
				m_Expanded[index] = !m_Expanded[index];
				notifyDataSetChanged();
			}
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
			convertView = View.inflate(parent.getContext(), R.layout.item_select_modes, null);
		}
		
		Mode mode = m_Modes.get(position);
		// The add row hides the mode and extra layouts and only reports onAdd; its label comes
		// from the Mode entry's name.
		if (mode.getId() == Mode.ID_MODE_ADD)
		{			
			convertView.findViewById(R.id.layout_Add).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.layout_Mode).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_Extra).setVisibility(View.GONE);
			
			convertView.findViewById(R.id.layout_Add).setTag(position);
			convertView.findViewById(R.id.layout_Add).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					m_Listener.onAdd();					
				}
			});
			((TextView)convertView.findViewById(R.id.tv_Add)).setText(mode.getName());
		}
		else
		{
			// INVISIBLE keeps the image's space, so the row layout does not shift between selected
			// and unselected modes.
			if (mode.getId() == m_SelectMode)
			{
				convertView.findViewById(R.id.img_Select).setVisibility(View.VISIBLE);
			}
			else
			{
				convertView.findViewById(R.id.img_Select).setVisibility(View.INVISIBLE);
			}
			convertView.findViewById(R.id.layout_Add).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_Mode).setVisibility(View.VISIBLE);
			// Expanded rows show layout_Extra, the item background, the down arrow and green title
			// text. Collapsed rows reverse each of these, which is needed because a recycled view
			// keeps the previous row's state.
			if (m_Expanded[position])
			{
				convertView.findViewById(R.id.layout_Extra).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.layout_Mode).setBackgroundResource(R.drawable.bg_mode_item);
				convertView.findViewById(R.id.img_Desc).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.img_DescDown).setVisibility(View.VISIBLE);
				
				((TextView)convertView.findViewById(R.id.tv_Mode)).setTextColor(Color.rgb(0x46, 0xca, 0x64));
			}
			else
			{
				convertView.findViewById(R.id.layout_Extra).setVisibility(View.GONE);
				convertView.findViewById(R.id.layout_Mode).setBackgroundDrawable(null);
				convertView.findViewById(R.id.img_Desc).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.img_DescDown).setVisibility(View.INVISIBLE);
				
				((TextView)convertView.findViewById(R.id.tv_Mode)).setTextColor(Color.rgb(255, 255, 255));
			}
			// Each clickable area is tagged with the current position, so its listener resolves
			// the mode from m_Modes when tapped.
			convertView.findViewById(R.id.layout_Select).setTag(position);
			convertView.findViewById(R.id.layout_Select).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					if (index >= 0 && index < m_Modes.size())
					{
						m_Listener.onSelect(m_Modes.get(index));
					}
				}
			});
			convertView.findViewById(R.id.layout_Edit).setTag(position);
			convertView.findViewById(R.id.layout_Edit).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					if (index >= 0 && index < m_Modes.size())
					{
						m_Listener.onEdit(m_Modes.get(index));
					}
				}
			});
			convertView.findViewById(R.id.layout_Mode).setTag(position);
			// Tapping the header toggles expansion through the shared listener instead of
			// selecting the mode.
			convertView.findViewById(R.id.layout_Mode).setOnClickListener(m_ClickListener);
			((TextView)convertView.findViewById(R.id.tv_Mode)).setText(mode.getName());
		}
		
		return convertView;
	}
}
