/*
 * Here the view extends ScrollView, unlike the library's LinearLayout-based one. setRefreshing
 * sets the flag before the listener runs, so onRefresh sees isRefreshing() true, and with no
 * listener it only sets the flag.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Stand-in for the pull-to-refresh library's PullToRefreshBase: a scroll view (children declared
 * in XML go inside it) with a refreshing state. setRefreshing() starts a refresh and calls the
 * listener's onRefresh(this); onRefreshComplete() ends it. No pull gesture or header is drawn;
 * the loading-layout proxy only keeps its labels.
 */
public abstract class PullToRefreshBase<T extends View> extends ScrollView
{
	public interface OnRefreshListener<V extends View>
	{
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Keeps the header's drawable and labels; nothing shows them.
	 */
	public static class LoadingLayoutProxy
	{
		public Drawable m_LoadingDrawable = null;
		public CharSequence m_PullLabel = null;
		public CharSequence m_RefreshingLabel = null;
		public CharSequence m_ReleaseLabel = null;

		public void setLoadingDrawable(Drawable drawable)
		{
			m_LoadingDrawable = drawable;
		}

		public void setPullLabel(CharSequence label)
		{
			m_PullLabel = label;
		}

		public void setRefreshingLabel(CharSequence label)
		{
			m_RefreshingLabel = label;
		}

		public void setReleaseLabel(CharSequence label)
		{
			m_ReleaseLabel = label;
		}
	}

	protected OnRefreshListener<T> m_Listener = null;
	protected boolean m_Refreshing = false;
	protected LoadingLayoutProxy m_Proxy = new LoadingLayoutProxy();

	public PullToRefreshBase(Context context)
	{
		super(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener)
	{
		m_Listener = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy()
	{
		return m_Proxy;
	}

	public boolean isRefreshing()
	{
		return m_Refreshing;
	}

	public void setRefreshing()
	{
		m_Refreshing = true;
		if (m_Listener != null)
			m_Listener.onRefresh(this);
	}

	public void onRefreshComplete()
	{
		m_Refreshing = false;
	}
}
