/*
 * Builds a vertical view with a tappable header row above a container of item rows; every view is
 * created in code and found later through the fixed ids 1 to 6. Rows come from a Listable: setList
 * stores it, and notifyDataSetChanged clears the container and rebuilds it through setContent and
 * getItem, one inflated hook row per index. Each row carries its index as its tag, and the click
 * listeners read that tag to report taps back to the Listable. A tap on the header calls
 * onSearchClick. setTitle only stores the text, so the title shows after the next rebuild.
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
import com.privaria.smarthome.Tools.ViewTools;

public class SearchLayout extends LinearLayout{
	/**
	 * These values are passed to setId and later to findViewById on this view, so each must stay
	 * distinct among the views built here.
	 */
	public static final int LAYOUT_USER = 1;
	public static final int TEXT_LABEL = 2;
	public static final int IMG_ANIMATION = 3;
	public static final int TEXT_TITLE = 4;
	public static final int LAYOUT_DEVICES = 5;
	public static final int IMG_ICON = 6;

	/**
	 * The rows are built from this interface and report back to it. getCount, getName and
	 * getChecked are read on each rebuild with index from 0 to getCount()-1, and the callbacks
	 * receive the index read back from the row's tag.
	 */
	public interface Listable
	{
		int getCount();
		String getName(int index);
		boolean getChecked(int index);
		void setChecked(boolean checked, int index);
		void onItemClick(int index);
		void onSearchClick();
	}
	
	public SearchLayout(Context context) {
		super(context);	
		this.setOrientation(LinearLayout.VERTICAL);	
		constructLayout(context);
	}
	
	public SearchLayout(Context context, int itemType, int style, boolean singleHook)
	{
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);	
		constructLayout(context);
	}
	

	/**
	 * Orientation is not set here, so it comes from the XML attributes or from LinearLayout's
	 * horizontal default.
	 */
	public SearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructLayout(context);
	}

	public SearchLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		constructLayout(context);
	}
	
	/**
	 * Only stores the text. The header is updated when setContent runs through setList or
	 * notifyDataSetChanged, and a null or empty title leaves the current text in place.
	 */
	public void setTitle(String title) {
		m_Title = title;
	}

	public void setTitleColor(int color) {
		TextView tx = (TextView)(findViewById(TEXT_TITLE));
		tx.setTextColor(color);
	}
	
	/**
	 * Every row is removed before setContent adds them again, so repeated calls do not duplicate
	 * rows.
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
	 * 构造标题栏与列表容器
	 * @param ctx
	 */
	protected void constructLayout(Context ctx)
	{
		RelativeLayout layout = new RelativeLayout(ctx);
		layout.setBackgroundResource(R.drawable.bg_white_button_normal);
		layout.setId(LAYOUT_USER);
		
		// The header height is converted from 45 dp to pixels, while the margins set below are raw
		// pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewTools.dip2px(ctx, 45));
		this.addView(layout, lp);
		
		TextView userName = new TextView(ctx);
		userName.setTextColor(Color.argb(168, 0, 0, 0));
		userName.setTextSize(17.0f);
		userName.setId(TEXT_TITLE);
		RelativeLayout.LayoutParams lpUser = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpUser.leftMargin = 54;
		lpUser.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpUser.addRule(RelativeLayout.CENTER_VERTICAL);
		// Keeps the title from running under the search icon. The icon is added later with
		// IMG_ICON, and RelativeLayout resolves sibling ids when it lays out, so the order of
		// addView does not matter.
		lpUser.addRule(RelativeLayout.LEFT_OF,IMG_ICON);
		lpUser.rightMargin = 54;
		layout.addView(userName, lpUser);
		
		ImageView ani = new ImageView(ctx);
		ani.setId(IMG_ANIMATION);
		ani.setBackgroundResource(R.drawable.ic_loading);		
		// The loading image and the label start invisible and sit on the left of the header, with
		// the label placed right of the image.
		ani.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLoading.leftMargin = 54;
		lpLoading.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpLoading.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(ani, lpLoading);
		
		TextView label = new TextView(ctx);
		label.setTextColor(Color.argb(168, 0, 0, 0));
		label.setTextSize(17.0f);
		label.setId(TEXT_LABEL);	
		label.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams lpLabel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLabel.leftMargin = 54;
		lpLabel.addRule(RelativeLayout.RIGHT_OF,IMG_ANIMATION);
		lpLabel.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(label, lpLabel);
		
		ImageView imgArrow = new ImageView(ctx);
		imgArrow.setId(IMG_ICON);
		imgArrow.setBackgroundResource(R.drawable.ic_search_device);
		RelativeLayout.LayoutParams lpArrow = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpArrow.addRule(RelativeLayout.CENTER_VERTICAL);
		lpArrow.rightMargin = 24;		
	
		layout.addView(imgArrow, lpArrow);
		
		LinearLayout devices = new LinearLayout(ctx);
		devices.setOrientation(LinearLayout.VERTICAL);
		devices.setId(LAYOUT_DEVICES);
		devices.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lpDevice = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(devices, lpDevice);			
		
		// Header taps are ignored until setList has stored a list.
		findViewById(LAYOUT_USER).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				if (m_List != null)
				{
					m_List.onSearchClick();
				}
			}
		});
	}
	
	/**
	 * Sets the title, then the background, then appends the rows. With no list or zero items the
	 * background is cleared and no rows are added. The gray background is used only while the row
	 * container is visible, as constructLayout leaves it.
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
	 * Shows the select mark only on the row whose tag equals index and hides it on the others.
	 * Children without an img_Select view are skipped, and each checked row must carry the Integer
	 * tag set by setItemAppearance, because the tag is unboxed.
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
	 * the index stored as the tag that every listener reads back.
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
	
	/**
	 * Needs a cb_Socket CheckBox inside the row and an Integer tag on it.
	 */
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

	/**
	 * Only reports the index. The select mark is left as it is until the next rebuild reads
	 * getChecked.
	 */
	protected OnClickListener m_HookListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if (m_List != null)
			{		
				m_List.onItemClick((Integer)v.getTag());
			}
		}		
	};
	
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
	 * Every row uses the item_hook layout and m_HookListener, and its select mark follows
	 * getChecked(index) at build time. m_List must be non-null; setContent checks this before
	 * calling.
	 */
	protected View getItem(boolean showLine, boolean isEnd, String title, int index)
	{
		View v = null;
		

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
		
		return v;
	}

	/**
	 * Set by setList. While it is null, no rows are built and taps are not reported.
	 */
	protected Listable m_List = null;
	protected String m_Title = null;	
}
