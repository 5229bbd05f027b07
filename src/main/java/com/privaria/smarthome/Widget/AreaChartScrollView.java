/*
 * Scroll container that moves the highlighted point of the chart inside it as the user scrolls.
 * When the window gains focus it finds its child ChartContent by matching its own id to the year,
 * month or day chart. Each later scroll maps the scroll offset to a column index using the chart's
 * saved point positions.
 */
package com.privaria.smarthome.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.privaria.smarthome.R;

public class AreaChartScrollView extends HorizontalScrollView
{
	private ChartContent chart;
	private float screenWidth;
	// 绘制点坐标
	private int[] graphPoints;

	public AreaChartScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus)
		{
			// findViewById searches this view's children, so each scroll view finds the chart it
			// contains. Any other id leaves chart null.
			if (getId() == R.id.acs_Year)
			{
				chart = (ChartContent)findViewById(R.id.cc_Year);
			}
			else if (getId() == R.id.acs_Month)
			{
				chart = (ChartContent)findViewById(R.id.cc_Month);
			}
			else if (getId() == R.id.acs_Day)
			{
				chart = (ChartContent)findViewById(R.id.cc_Day);
			}
		}
	};

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// A previous offset of 0 is skipped, so the first scroll away from the start leaves the
		// index unchanged.
		if (oldl != 0)
		{
			float margin = getContext().getResources().getDimension(R.dimen.chart_margin_left)
					+ getContext().getResources().getDimension(R.dimen.chart_offset_left)
					+ getContext().getResources().getDimension(R.dimen.chart_margin_right);
			float moveTotal = (2 * screenWidth) + margin;
			// Relies on chart having been set in onWindowFocusChanged before the first scroll.
			graphPoints = chart.getPointX();
			if (graphPoints != null)
			{
				// The scroll range is taken as two screen widths plus the margins, since the chart
				// is three screens wide. With screenWidth 1080, margins of 0 and 13 points, each
				// column spans 180 pixels, so l = 400 gives pos 2.
				float degree = moveTotal / (graphPoints.length - 1);
				int pos = (int)(l / degree);
				pos = (pos >= graphPoints.length) ? (graphPoints.length - 1) : pos;
				// Scrolling right moves one column on if that column already lies left of the
				// offset; scrolling left moves one column back if it lies beyond the visible right
				// edge.
				if (l > oldl)
				{
					if (graphPoints[pos] < l && pos < graphPoints.length)
					{
						pos = (pos + 1 > graphPoints.length) ? graphPoints.length : pos + 1;
					}
				}
				else
				{
					if (graphPoints[pos] > l + screenWidth && pos > 0)
					{
						pos = (pos - 1 < 0) ? 0 : pos -1;
					}
				} 
				chart.setCurrentIndex(pos);
				chart.invalidate();
			}
		}
	}
}
