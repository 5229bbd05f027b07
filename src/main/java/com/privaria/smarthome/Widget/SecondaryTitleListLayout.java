/*
 * Adds a second line of text to hook rows. setList accepts a SecondaryListable. For TYPE_HOOK,
 * getItem inflates item_hook_secondary and fills tv_Content. Every other item type falls back to
 * the parent's getItem, and rebuilding still goes through the parent's notifyDataSetChanged and
 * setContent.
 */
package com.privaria.smarthome.Widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.privaria.smarthome.R;

public class SecondaryTitleListLayout extends TitleListLayout{

	public interface SecondaryListable extends TitleListLayout.Listable
	{
		String getContent(int index);
	}

	public SecondaryTitleListLayout(Context context, int itemType, int style,
			boolean singleHook) {
		super(context, itemType, style, singleHook);
	}

	public void setList(SecondaryListable list)
	{
		m_List = list;
		notifyDataSetChanged();
	}
	
	
	protected View getItem(boolean showLine, boolean isEnd, String title, int index)
	{
		View v = null;
		if (m_ItemType == TYPE_SOCKET)
		{
			v = super.getItem(showLine, isEnd, title, index);
		}
		else if (m_ItemType == TYPE_HOOK)
		{
			v = View.inflate(getContext(), R.layout.item_hook_secondary, null);
			setItemAppearance(v, showLine, isEnd, index, title, m_HookListener);
			
			if (m_List.getChecked(index))
			{
				v.findViewById(R.id.img_Select).setVisibility(View.VISIBLE);
			}
			else
			{
				v.findViewById(R.id.img_Select).setVisibility(View.INVISIBLE);
			}
			// The parent's setList also accepts a plain Listable, so tv_Content is filled only
			// when the stored list has this type.
			if (m_List instanceof SecondaryListable)
			{
				String content = ((SecondaryListable) m_List).getContent(index);
				TextView tx = (TextView)v.findViewById(R.id.tv_Content);					
				tx.setText(content);
			}
		}
		else
		{
			v = super.getItem(showLine, isEnd, title, index);
		}
		
		
		return v;
	}
	
	
}
