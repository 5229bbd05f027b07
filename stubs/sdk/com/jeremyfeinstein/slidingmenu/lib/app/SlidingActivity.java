/*
 * The menu is built on first use; the first content or behind view set makes it the window
 * content, and later calls only swap views inside it.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's SlidingActivity: the activity's window holds a
 * SlidingMenu; setContentView puts the layout in its content, setBehindContentView in its hidden
 * behind view. findViewById finds views of both.
 */
public class SlidingActivity extends Activity
{
	private SlidingMenu m_SlidingMenu = null;
	private boolean m_Attached = false;

	public SlidingMenu getSlidingMenu()
	{
		if (m_SlidingMenu == null)
			m_SlidingMenu = new SlidingMenu(this);
		return m_SlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID)
	{
		setContentView(LayoutInflater.from(this).inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view)
	{
		getSlidingMenu().setContent(view);
		attach();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		view.setLayoutParams(params);
		setContentView(view);
	}

	public void setBehindContentView(int layoutResID)
	{
		setBehindContentView(LayoutInflater.from(this).inflate(layoutResID, getSlidingMenu(), false));
	}

	public void setBehindContentView(View view)
	{
		getSlidingMenu().setMenu(view);
		attach();
	}

	public void showMenu()
	{
		getSlidingMenu().showMenu();
	}

	public void showContent()
	{
		getSlidingMenu().showContent();
	}

	public void toggle()
	{
		getSlidingMenu().toggle();
	}

	@Override
	public <T extends View> T findViewById(int id)
	{
		T view = super.findViewById(id);
		if (view == null)
			view = getSlidingMenu().findViewById(id);
		return view;
	}

	private void attach()
	{
		if (!m_Attached)
		{
			m_Attached = true;
			super.setContentView(getSlidingMenu());
		}
	}
}
