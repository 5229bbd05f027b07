/*
 * Builds a vertical view with a header row (a title plus arrow images on the right) above a
 * container of rows; every view is created in code and found later through fixed ids. The style
 * sets how the header behaves. TYPE_NONE hides the arrow and keeps the rows visible. TYPE_ARROW
 * makes the header a toggle that expands or collapses the rows and swaps the arrow images. Any
 * other style starts collapsed and has no toggle. The item type chooses each row's layout and
 * listener in getItem. setList stores the Listable, and notifyDataSetChanged clears and rebuilds
 * the rows through setContent, with each row's Integer tag carrying its index back to the
 * listeners.
 */
package com.privaria.smarthome.Widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaria.smarthome.R;

public class TitleListLayout extends LinearLayout{
	/**
	 * These are view ids given to setId and looked up with findViewById on this view, so they must
	 * stay distinct.
	 */
	protected static final int LAYOUT_USER = 1;
	protected static final int IMG_ARROW = 2;
	protected static final int IMG_DOWN = 3;
	protected static final int TEXT_TITLE = 4;
	protected static final int LAYOUT_DEVICES = 5;
	
	/**
	 * The same values serve as item type and as style. As an item type they pick the row layout;
	 * as a style only TYPE_NONE and TYPE_ARROW get special handling.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_SOCKET = 1;
	public static final int TYPE_HOOK = 2;
	public static final int TYPE_ARROW = 3;
	

	public interface Listable
	{
		int getCount();
		String getName(int index);
		boolean getChecked(int index);
		void setChecked(boolean checked, int index);
		void onItemClick(int index);
	}
	
	public TitleListLayout(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		constructLayout(context);
	}
	
	public TitleListLayout(Context context, int itemType, int style)
	{
		super(context);
		// The fields must be set before constructLayout, because it reads m_Style.
		m_ItemType = itemType;
		m_Style = style;
		this.setOrientation(LinearLayout.VERTICAL);	
		constructLayout(context);
	}
	
	/**
	 * singleHook makes m_HookListener keep the select mark on a single hook row.
	 */
	public TitleListLayout(Context context, int itemType, int style, boolean singleHook)
	{
		super(context);
		m_ItemType = itemType;
		m_SingleChosen = singleHook;
		m_Style = style;
		this.setOrientation(LinearLayout.VERTICAL);	
		constructLayout(context);
	}
	

	/**
	 * Item type and style stay TYPE_NONE, and orientation comes from the XML attributes or from
	 * LinearLayout's default.
	 */
	public TitleListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructLayout(context);
	}

	public TitleListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		constructLayout(context);
	}
	
	/**
	 * Only stores the text. It appears on the next setContent, and a null or empty value keeps the
	 * old text.
	 */
	public void setTitle(String title) {
		m_Title = title;
	}

	public void setTitleColor(int color) {
		TextView tx = (TextView)(findViewById(TEXT_TITLE));
		tx.setTextColor(color);
	}
	
	/**
	 * Removes all rows first, so a rebuild never duplicates them.
	 */
	public void notifyDataSetChanged()
	{
		((LinearLayout)(findViewById(LAYOUT_DEVICES))).removeAllViews();
		setContent();
	}
	
	public void setList(Listable list)
	{
		m_List = list;
		notifyDataSetChanged();
	}
	
	
	/**
	 * For the arrow style this simulates a header tap, which toggles the rows, so calling it while
	 * the rows are shown collapses them. For any other style it does nothing.
	 */
	public void showContent()
	{
		if (m_Style == TYPE_ARROW)
		findViewById(LAYOUT_USER).performClick();
	}
	
	/**
	 * 构造标题栏与列表容器
	 * @param ctx
	 */
	protected void constructLayout(Context ctx)
	{
		RelativeLayout layout = new RelativeLayout(ctx);
		layout.setBackgroundResource(R.drawable.bg_white_button_normal);
		layout.setId(LAYOUT_USER);
		
		// The toggle exists only when m_Style is already TYPE_ARROW at this point, which is why
		// the constructors set it first.
		if (m_Style == TYPE_ARROW)
		{
			layout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {				
					int visible = findViewById(LAYOUT_DEVICES).getVisibility();	
					if (visible ==  View.VISIBLE)
					{
						findViewById(LAYOUT_DEVICES).setVisibility(View.GONE);
						v.findViewById(IMG_DOWN).setVisibility(View.INVISIBLE);
						v.findViewById(IMG_ARROW).setVisibility(View.VISIBLE);
						TitleListLayout.this.setBackgroundDrawable(null);
					}
					else 
					{
						findViewById(LAYOUT_DEVICES).setVisibility(View.VISIBLE);
						// As in setContent, the gray background is used only when the rows are
						// expanded and at least one item exists.
						if (m_List != null && m_List.getCount() > 0)
						{
							TitleListLayout.this.setBackgroundResource(R.drawable.bg_gray_button_normal);
						}
						else 
						{
							TitleListLayout.this.setBackgroundDrawable(null);
						}
						v.findViewById(IMG_DOWN).setVisibility(View.VISIBLE);
						v.findViewById(IMG_ARROW).setVisibility(View.INVISIBLE);
					}
				}
			});
		}
		
		// The header height is 90 raw pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 90);
		this.addView(layout, lp);
		
		TextView userName = new TextView(ctx);
		userName.setTextColor(Color.argb(168, 0, 0, 0));
		userName.setTextSize(17.0f);
		userName.setId(TEXT_TITLE);
		RelativeLayout.LayoutParams lpUser = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpUser.leftMargin = 54;
		lpUser.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpUser.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(userName, lpUser);
		
		ImageView imgArrow = new ImageView(ctx);
		imgArrow.setBackgroundResource(R.drawable.ic_arrow);
		imgArrow.setId(IMG_ARROW);
		RelativeLayout.LayoutParams lpArrow = new RelativeLayout.LayoutParams(24, 43);
		lpArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpArrow.addRule(RelativeLayout.CENTER_VERTICAL);
		lpArrow.rightMargin = 24;		
		// With TYPE_NONE both arrows stay hidden, because the down arrow below also starts
		// invisible.
		if (m_Style == TYPE_NONE)
		{
			imgArrow.setVisibility(View.INVISIBLE);
		}
		layout.addView(imgArrow, lpArrow);
		
		// This image occupies the same right-hand spot as the right arrow; the toggle keeps one of
		// the two visible.
		ImageView imgArrowDown = new ImageView(ctx);
		imgArrowDown.setBackgroundResource(R.drawable.ic_arrow_bottom);
		imgArrowDown.setVisibility(View.INVISIBLE);
		imgArrowDown.setId(IMG_DOWN);
		RelativeLayout.LayoutParams lpArrowDown = new RelativeLayout.LayoutParams(43, 24);
		lpArrowDown.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpArrowDown.addRule(RelativeLayout.CENTER_VERTICAL);
		lpArrowDown.rightMargin = 24;		
		layout.addView(imgArrowDown, lpArrowDown);
		
		LinearLayout devices = new LinearLayout(ctx);
		devices.setOrientation(LinearLayout.VERTICAL);
		devices.setId(LAYOUT_DEVICES);
		// Only TYPE_NONE starts expanded. Every other style starts with the rows GONE.
		if (m_Style == TYPE_NONE)
		{
			devices.setVisibility(View.VISIBLE);
		}
		else
		{
			devices.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams lpDevice = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(devices, lpDevice);			
	}
	
	/**
	 * Sets the title, then the background, then the rows. With no list or zero items the
	 * background is cleared and nothing is added. When TYPE_ARROW is collapsed the background
	 * stays cleared until the header toggle expands the rows.
	 */
	protected void setContent()
	{
		if (!TextUtils.isEmpty(m_Title))
		{
			TextView tx = (TextView)(findViewById(TEXT_TITLE));
			tx.setText(m_Title);
		}
		if (m_List == null || m_List.getCount() <= 0 )
		{
			this.setBackgroundDrawable(null);
			return;
		}
	
		int visible = findViewById(LAYOUT_DEVICES).getVisibility();	
		if (visible ==  View.VISIBLE)
		{
			setBackgroundResource(R.drawable.bg_gray_button_normal);
		}
		else 
		{
			this.setBackgroundDrawable(null);
		}
		
		for (int i = 0; i < m_List.getCount(); ++i)
		{			
			// Example with 3 items: indexes 0 and 1 get the middle background with the divider
			// shown, and index 2 gets the bottom background with the divider hidden.
			boolean isEnd = (i == m_List.getCount()-1);			
			View v = getItem(!isEnd, isEnd, m_List.getName(i), i);
			((LinearLayout)findViewById(LAYOUT_DEVICES)).addView(v, v.getLayoutParams());
		}
	}
	
	/**
	 * Marks the row whose tag equals index and unmarks the others, skipping children without an
	 * img_Select view. It relies on the Integer tags set by setItemAppearance.
	 */
	protected void setSingleHook(int index)
	{
		ViewGroup device = (ViewGroup)findViewById(LAYOUT_DEVICES);	
		for (int i = 0; i < device.getChildCount(); ++i)
		{
			View v = device.getChildAt(i);
			if (!(v instanceof ViewGroup) || v.findViewById(R.id.img_Select) == null)
			{
				continue;
			}
			if ((Integer)v.getTag() == index)
			{
				v.findViewById(R.id.img_Select).setVisibility(View.VISIBLE);
			}
			else
			{
				v.findViewById(R.id.img_Select).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Shared row setup: a fixed height of 93 px, a divider shown only when showLine is true, and
	 * the index stored as the tag that the listeners unbox.
	 */
	protected void setItemAppearance(View v, boolean showLine, boolean isEnd, int index, String title, OnClickListener listener)
	{
		v.setClickable(true);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 93);
		v.setLayoutParams(lp);
		
		if (!showLine)
		{
			v.findViewById(R.id.img_Line).setVisibility(View.INVISIBLE);
		}
		if (isEnd)
		{
			v.setBackgroundResource(R.drawable.user_info_bottom_button);
		}
		else
		{
			v.setBackgroundResource(R.drawable.user_info_middle_button);
		}		
		((TextView)v.findViewById(R.id.tv_Name)).setText(title);
		((TextView)v.findViewById(R.id.tv_Name)).setTextColor(Color.argb(168, 0, 0, 0));
		v.setTag(index);
		v.setOnClickListener(listener);		
	}
	
	protected OnClickListener m_SocketListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox)v.findViewById(R.id.cb_Socket);
			// The box is toggled before reporting, so setChecked receives the new state.
			// onItemClick runs first.
			cb.setChecked(!cb.isChecked());
			if (m_List != null)
			{		
				m_List.onItemClick((Integer)v.getTag());
				m_List.setChecked(cb.isChecked(), (Integer)v.getTag());
			}
		}		
	};

	protected OnClickListener m_HookListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// For single choice, the on-screen marks move first. Only the tapped index is reported
			// as checked; clearing the other items in the data is left to the Listable. setChecked
			// runs before onItemClick so the handler sees the new state.
			if (m_SingleChosen)
			{
				setSingleHook((Integer)v.getTag());
				if (m_List != null)
				{
					m_List.setChecked(true, (Integer)v.getTag());
					m_List.onItemClick((Integer)v.getTag());
				}
			} else if (m_List != null)
			{		
				m_List.onItemClick((Integer)v.getTag());
			}
		}		
	};
	
	/**
	 * Used for rows of any item type other than socket or hook; it only reports the index.
	 */
	protected OnClickListener m_NoneListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if (m_List != null)
			{		
				m_List.onItemClick((Integer)v.getTag());
			}
		}		
	};
	
	/**
	 * TYPE_SOCKET rows get a CheckBox set from getChecked and the socket listener. TYPE_HOOK rows
	 * show the select mark when getChecked is true. Any other value, including TYPE_ARROW, gets
	 * item_none. m_List must be non-null; setContent ensures this.
	 */
	protected View getItem(boolean showLine, boolean isEnd, String title, int index)
	{
		View v = null;
		if (m_ItemType == TYPE_SOCKET)
		{
			v = View.inflate(getContext(), R.layout.item_socket, null);
			setItemAppearance(v, showLine, isEnd, index, title, m_SocketListener);
			((CheckBox)v.findViewById(R.id.cb_Socket)).setChecked(m_List.getChecked(index));
		}
		else if (m_ItemType == TYPE_HOOK)
		{
			v = View.inflate(getContext(), R.layout.item_hook, null);
			setItemAppearance(v, showLine, isEnd, index, title, m_HookListener);
			
			if (m_List.getChecked(index))
			{
				v.findViewById(R.id.img_Select).setVisibility(View.VISIBLE);
			}
			else
			{
				v.findViewById(R.id.img_Select).setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			v = View.inflate(getContext(), R.layout.item_none, null);
			setItemAppearance(v, showLine, isEnd, index, title, m_NoneListener);
		}
		
		
		return v;
	}

	/**
	 * Set through setList. While it is null, no rows are built and taps are not reported.
	 */
	protected Listable m_List = null;
	protected String m_Title = null;
	/**
	 * The item type and style are fixed by the constructors; constructLayout reads only m_Style,
	 * and getItem reads only m_ItemType.
	 */
	protected int m_ItemType = TYPE_NONE;
	protected int m_Style = TYPE_NONE;
	protected boolean m_SingleChosen = false;
}
