/*
 * Showing or hiding the menu only flips the behind frame between VISIBLE and GONE. setMode and
 * setBehindWidth rebuild its layout params at once, and a width of 0 or less means full width.
 * setContent and setMenu replace the frame's earlier child and keep the view's own layout params.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu: a frame holding the content view and, above
 * it, the behind (menu) view. The behind view is hidden until showMenu()/toggle(); it sits on the
 * left (mode 0) or right (mode 1) with the behind width when one is set. No sliding animation or
 * touch handling; touch mode and offset are only kept.
 */
public class SlidingMenu extends FrameLayout
{
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	protected FrameLayout m_Content = null;
	protected FrameLayout m_Behind = null;
	protected int m_Mode = LEFT;
	protected int m_TouchModeAbove = 0;
	protected int m_BehindWidth = 0;
	protected int m_BehindOffset = 0;

	public SlidingMenu(Context context)
	{
		super(context);
		m_Content = new FrameLayout(context);
		m_Behind = new FrameLayout(context);
		m_Behind.setVisibility(View.GONE);
		// Taps on the shown menu must not reach the content below it.
		m_Behind.setClickable(true);
		addView(m_Content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(m_Behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view)
	{
		m_Content.removeAllViews();
		m_Content.addView(view, matchParent(view));
	}

	public void setMenu(View view)
	{
		m_Behind.removeAllViews();
		m_Behind.addView(view, matchParent(view));
	}

	public void setMode(int mode)
	{
		m_Mode = mode;
		layoutBehind();
	}

	public void setTouchModeAbove(int touchMode)
	{
		m_TouchModeAbove = touchMode;
	}

	public void setBehindWidth(int width)
	{
		m_BehindWidth = width;
		layoutBehind();
	}

	public void setBehindOffset(int offset)
	{
		m_BehindOffset = offset;
	}

	public boolean isMenuShowing()
	{
		return m_Behind.getVisibility() == View.VISIBLE;
	}

	public void showMenu()
	{
		m_Behind.setVisibility(View.VISIBLE);
	}

	public void showContent()
	{
		m_Behind.setVisibility(View.GONE);
	}

	public void toggle()
	{
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	protected void layoutBehind()
	{
		LayoutParams params = new LayoutParams(m_BehindWidth > 0 ? m_BehindWidth : LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, m_Mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		m_Behind.setLayoutParams(params);
	}

	protected static ViewGroup.LayoutParams matchParent(View view)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		return params != null ? params : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
