/*
 * Builds a vertical block with a header row and a list of rows below it, filled from a Listable.
 * constructLayout runs once from every constructor and creates the header and the rows container
 * from m_Style. setList and notifyDataSetChanged rebuild the rows through setContent and getItem.
 * getItem picks a row layout and click listener from m_ItemType. Each row keeps its position as an
 * Integer tag, which every listener reads back to call the Listable.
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

public class BrandTitleListLayout extends LinearLayout{

	
	/**
	 * Supplies the rows and receives their clicks; positions run from 0 to getCount()-1, matching
	 * the tag set on each row.
	 */
	public static interface Listable{
		public int getCount();
		public String getName(int position);
		public String getEName(int position);
		public boolean getChecked(int position);
		public void setChecked(boolean isChecked, int position);
		public void onItemClick(int position);
	}
	
	/**
	 * These values serve two fields: m_ItemType, which picks the row layout and listener in
	 * getItem, and m_Style, which picks the header behaviour in constructLayout.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_SOCKET = 1;
	public static final int TYPE_HOOK = 2;
	public static final int TYPE_ARROW = 3;
	
	protected Listable m_List = null;
	protected String m_Title = null;
	protected int m_ItemType = TYPE_NONE;
	protected int m_Style = TYPE_NONE;
	/**
	 * Read only by the hook listener; socket and brand rows ignore it.
	 */
	protected boolean m_SingleChosen = false;

	/**
	 * View ids given to the views built in code in constructLayout, so later calls can look them
	 * up with findViewById.
	 */
	protected static final int LAYOUT_USER = 1;
	protected static final int IMG_ARROW = 2;
	protected static final int IMG_DOWN = 3;
	protected static final int TEXT_TITLE = 4;
	protected static final int LAYOUT_DEVICES = 5;
	
	/**
	 * The listener flips the row's checkbox itself, then reports the click before the new state,
	 * so onItemClick runs while the Listable still holds the old value for that position.
	 */
	protected OnClickListener m_SocketListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox)v.findViewById(R.id.cb_Socket);
			cb.setChecked(!cb.isChecked());
			if(m_List != null){
				m_List.onItemClick((Integer)(v.getTag()));
				m_List.setChecked(cb.isChecked(), (Integer)v.getTag());
			}
		}
	};
	
	/**
	 * In single-choice mode the tapped row's mark is shown and all others hidden. The Listable is
	 * told setChecked(true) only for the tapped index, so it must clear the other items itself. In
	 * multi mode no mark changes here.
	 */
	protected OnClickListener m_HookListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(m_SingleChosen){
				setSingleHook((Integer)v.getTag());
				if(m_List != null){
					m_List.setChecked(true,(Integer)v.getTag());
					m_List.onItemClick((Integer)v.getTag());
				}
			} else {
				if(m_List != null){
					m_List.onItemClick((Integer)v.getTag());
				}
			}
		}
	};
	
	/**
	 * Used for every item type other than socket and hook; it only forwards the click.
	 */
	protected OnClickListener m_NoneListener = new OnClickListener () {

		@Override
		public void onClick(View v) {
			if(m_List != null){
				m_List.onItemClick((Integer)v.getTag());
			}
		}
			
	};
	
	public BrandTitleListLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		constructLayout(context);
	}
	
	/**
	 * Fields are set before constructLayout because it reads m_Style once while building the views.
	 * The constructors without a style keep TYPE_NONE.
	 */
	public BrandTitleListLayout(Context context, int itemType, int style){
		super(context);
		m_ItemType = itemType;
		m_Style = style;
		setOrientation(LinearLayout.VERTICAL);
		constructLayout(context);
	}
	
	public BrandTitleListLayout(Context context, int itemType, int style, boolean singleHook){
		super(context);
		m_ItemType = itemType;
		m_SingleChosen = singleHook;
		m_Style = style;
		setOrientation(LinearLayout.VERTICAL);
		constructLayout(context);
	}

	public BrandTitleListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructLayout(context);
	}
	
    public BrandTitleListLayout(Context context, AttributeSet attrs, int defStyle){
    	super(context, attrs, defStyle);
    	constructLayout(context);
    }

    /**
     * This only stores the text; the header shows it on the next setContent, through setList or
     * notifyDataSetChanged.
     */
    public void setTitle(String title){
    	m_Title = title;
    }
    
    /**
     * Unlike setTitle, this changes the header view at once.
     */
    public void setTitleColor(int color){
    	((TextView)findViewById(TEXT_TITLE)).setTextColor(color);
    }
    
    /**
     * The rows must be removed first because setContent only appends; otherwise each refresh would
     * add a second copy of the list.
     */
    public void notifyDataSetChanged(){
    	((LinearLayout)findViewById(LAYOUT_DEVICES)).removeAllViews();
    	setContent();
    }
    
    public void setList(Listable list){
    	m_List = list;
    	notifyDataSetChanged();
    }
    
    /**
     * This performs the header click, so in TYPE_ARROW style it toggles: a second call collapses
     * the list again. Other styles do nothing.
     */
    public void showContent(){
    	if(m_Style == TYPE_ARROW){
    		findViewById(LAYOUT_USER).performClick();
    	}
    }
    
    /**
     * The header is added before the rows container, so the container always sits below it.
     * TYPE_NONE hides the arrow, shows the rows and adds no toggle. TYPE_ARROW starts collapsed
     * with a clickable header. Any other style shows the arrow and starts collapsed, but has no
     * click handler.
     */
    protected void constructLayout(Context ctx){
		RelativeLayout layout = new RelativeLayout(ctx);
		layout.setBackgroundResource(R.drawable.bg_white_button_normal);
		layout.setId(LAYOUT_USER);
		if(m_Style == TYPE_ARROW){
			// Title click toggles the item list open and closed
			layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int visible = findViewById(LAYOUT_DEVICES).getVisibility();
					if(visible == View.VISIBLE){
						findViewById(LAYOUT_DEVICES).setVisibility(View.GONE);
						v.findViewById(IMG_DOWN).setVisibility(View.INVISIBLE);
						v.findViewById(IMG_ARROW).setVisibility(View.VISIBLE);
						// Closing always clears the outer background. Opening uses the gray one
						// only when at least one item exists, the same rule setContent uses.
						BrandTitleListLayout.this.setBackgroundDrawable(null);
					} else {
						findViewById(LAYOUT_DEVICES).setVisibility(View.VISIBLE);
						if(m_List != null && m_List.getCount() > 0){
							BrandTitleListLayout.this.setBackgroundResource(R.drawable.bg_gray_button_normal);
						} else {
							BrandTitleListLayout.this.setBackgroundDrawable(null);
						}
						v.findViewById(IMG_DOWN).setVisibility(View.VISIBLE);
						v.findViewById(IMG_ARROW).setVisibility(View.INVISIBLE);
					}
				}
				
			});
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 90);
		this.addView(layout, lp);
		
		TextView userName = new TextView(ctx);
		// An alpha of 168 out of 255 gives a translucent black, the same color setItemAppearance
		// gives to row names.
		userName.setTextColor(Color.argb(168, 0, 0, 0));
		userName.setTextSize(17);
		userName.setId(TEXT_TITLE);
		RelativeLayout.LayoutParams lpUser = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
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
		if(m_Style == TYPE_NONE){
			imgArrow.setVisibility(View.INVISIBLE);
		}
		layout.addView(imgArrow, lpArrow);
		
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
		if(m_Style == TYPE_NONE){
			devices.setVisibility(View.VISIBLE);
		}
		else{
			devices.setVisibility(View.GONE);
		}
		LayoutParams lpDevice = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(devices,lpDevice);
    }
    
    protected void setContent(){
		// A null or empty title is skipped, so the header keeps whatever text it already had.
		if(!TextUtils.isEmpty(m_Title)){
			((TextView)findViewById(TEXT_TITLE)).setText(m_Title);
		}
		// The gray background follows the container's visibility, so a collapsed TYPE_ARROW list
		// shows no background until it is opened.
		if(m_List != null && m_List.getCount() > 0){
			int visible = findViewById(LAYOUT_DEVICES).getVisibility();
			if(visible == View.VISIBLE){
				this.setBackgroundResource(R.drawable.bg_gray_button_normal);
			} else {
				this.setBackgroundDrawable(null);
			}
			for(int i = 0; i < m_List.getCount(); i++){
				// With a count of 3, rows 0 and 1 keep their divider and get the middle
				// background. Row 2 is the end row, so it hides its divider and gets the bottom
				// background. A single item is the end row.
				boolean isEnd = i == m_List.getCount()-1;
				// Every row layout must contain tv_EName, because it is filled for all item types
				// after getItem returns.
				View v = getItem(!isEnd, isEnd, m_List.getName(i), i);
				((TextView)v.findViewById(R.id.tv_EName)).setText(m_List.getEName(i));
				((LinearLayout)this.findViewById(LAYOUT_DEVICES)).addView(v, v.getLayoutParams());
			}	
		} else {
			this.setBackgroundDrawable(null);
		}
    }
	
    /**
     * Shows img_Select only on the row whose tag equals index and hides it on the others. Children
     * that are not ViewGroups or have no img_Select are skipped, so only hook rows change.
     */
    protected void setSingleHook(int index){
		ViewGroup device = (ViewGroup)findViewById(LAYOUT_DEVICES);
		for(int i = 0; i < device.getChildCount(); i++){
			View v = device.getChildAt(i);
			if(!(v instanceof ViewGroup)){
				continue;
			}
			if(v.findViewById(R.id.img_Select) == null ){
				continue;
			}
			if((Integer)(v.getTag()) == index){
				v.findViewById(R.id.img_Select).setVisibility(View.VISIBLE);
			}
			else{
				v.findViewById(R.id.img_Select).setVisibility(View.INVISIBLE);
			}
		}
    }
    
    /**
     * The index becomes the view's Integer tag, which every listener and setSingleHook unbox to
     * find the position.
     */
    protected void setItemAppearance(View v, boolean showLine, boolean isEnd, int index, String title, OnClickListener listener){
		v.setClickable(true);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(lp);
		
		if(!showLine){
			v.findViewById(R.id.img_Line).setVisibility(View.INVISIBLE);
		}
		if(isEnd){
			v.setBackgroundResource(R.drawable.user_info_bottom_button);
		} else {
			v.setBackgroundResource(R.drawable.user_info_middle_button);
		}
		((TextView)v.findViewById(R.id.tv_Name)).setText(title);
		((TextView)v.findViewById(R.id.tv_Name)).setTextColor(Color.argb(168, 0, 0, 0));
		v.setTag(index);
		v.setOnClickListener(listener);
    }

    /**
     * Hook rows take their first mark from getChecked. m_List is not null here because setContent
     * calls this only after its own null check. Any m_ItemType other than TYPE_SOCKET or TYPE_HOOK
     * gets the brand layout.
     */
    protected View getItem(boolean showLine, boolean isEnd, String title, int index){
    	View v = null;
    	if(m_ItemType == TYPE_SOCKET){
    		v = View.inflate(getContext(), R.layout.item_socket, null);
    		setItemAppearance(v, showLine, isEnd, index, title, m_SocketListener);
    	}
    	else if(m_ItemType == TYPE_HOOK){
    		v = View.inflate(getContext(), R.layout.item_hook, null);
    		setItemAppearance(v, showLine, isEnd, index, title, m_HookListener);
    		if(m_List.getChecked(index)){
    			v.findViewById(R.id.img_Select).setVisibility(View.VISIBLE);
    		}else{
    			v.findViewById(R.id.img_Select).setVisibility(View.INVISIBLE);
    		}
    	} else {
    		v = View.inflate(getContext(), R.layout.item_brand, null);
    		setItemAppearance(v, showLine, isEnd, index, title, m_NoneListener);
    	}
    	return v;
    }
}
