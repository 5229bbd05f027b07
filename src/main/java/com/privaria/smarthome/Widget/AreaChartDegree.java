/*
 * Draws the fixed vertical axis that goes with the scrolling area chart: a label for each row and
 * a vertical origin bar at the right edge. draw spaces the row positions over the chart_height
 * dimension with getDegrees. It then draws the bar at the view's right edge minus m_RightPadding
 * and writes the labels at the left edge. Subclasses supply the row count and the labels, which
 * are listed from bottom to top.
 */
package com.privaria.smarthome.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.privaria.smarthome.R;

public abstract class AreaChartDegree extends View
{
	protected int m_BackgroundColor = Color.rgb(255, 255, 255);
	protected int m_LeftPadding = 0;
	protected int m_RightPadding = 0;
	protected int m_TopPadding = 0;
	protected int m_BottomPadding = 0;
	protected int m_TextSize = 0;
	protected int m_TextColor = Color.rgb(0x23, 0xa0, 0x36);
	
	protected int m_LineHeight = 0;
	protected int m_OriginLineHeight = 0;
	protected int m_LineColor = Color.argb(0x1a, 0, 0, 0);
	protected int m_OriginLineColor = Color.argb(0x80, 0, 0, 0);
	
	protected int m_PointRadius = 0;
	protected int m_PointColor = Color.rgb(0x23, 0xa0, 0x36);
	
	public AreaChartDegree(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Same linear interpolation as AreaChartContent.getPos but with an int index, so positions
	 * land only on slots: start 0, end 90, count 4 and index 1 give 30.
	 */
	protected int getPos(int start,int end,int count, int index)
	{
		int startPos = start;
		if (index >= count)
		{
			startPos = end;
		}
		else
		{
			float degree = (float)(end - start) / (float)(count - 1);
			startPos += (index * degree);
		}
		return startPos;
	}
	
	protected int[] getDegrees(int start,int end, int count)
	{
		// The integer division truncates the step: 0 to 100 with count 4 gives 33. count must be
		// at least 2.
		float degree = (end - start) / (count - 1);
		int[] pos = new int[count];
		int startPos = start;
		for (int i = 0; i < count; i++)
		{
			pos[i] = startPos + (int)(degree * i);
		}
		return pos;
	};
	
	protected void drawOriginLines(int startY, int endX, int endY, Canvas canvas)
	{
		Paint pBase = new Paint();
		pBase.setColor(m_OriginLineColor);
		// A bar m_OriginLineHeight wide that ends at endX and runs from startY down to endY.
		Rect rY = new Rect(endX - m_OriginLineHeight, startY, endX, endY);
		canvas.drawRect(rY, pBase);
	}
	
	protected void drawDegree(int startX, int[] y, String[] yDegree, Canvas canvas)
	{
		Paint p = new Paint();
		p.setTextSize(m_TextSize);
		p.setColor(m_TextColor);
		for (int i = 0; i < y.length; i++)
		{
			// Labels are drawn in reverse: the top position y[0] gets the last label, so with
			// labels {0, 50, 100} the top row reads 100 and the bottom row 0. yDegree needs at
			// least y.length entries.
			canvas.drawText(yDegree[y.length - 1 - i], startX, y[i], p);
		}
	};

	/**
	 * Builds the same gradient-filled area as AreaChartContent.drawArea; values must be non-empty
	 * and degree at least 2.
	 */
	protected void drawArea(int startX, int startY, int endX, int endY,Point[] values,int degree, Canvas canvas)
	{
		Paint p = new Paint();
		Path path = new Path();
		path.moveTo(startX, endY);
		for (int i = 0; i < values.length; i++)
		{
			path.lineTo(values[i].x, values[i].y);
		}
		path.lineTo(values[values.length - 1].x, endY);
		path.lineTo(startX, endY);
		
		int[] colors = new int[degree];
		for (int i = 0; i < degree; i++)
		{
			colors[i] = Color.argb(255 / degree * (degree - 1 - i), 0x46, 0xca, 0x64);
		}
		Shader shader = new LinearGradient(startX, startY, startX,endY, colors, null, Shader.TileMode.CLAMP);
		p.setShader(shader);
		canvas.drawPath(path, p);
	};
	
	protected void drawBackground(Canvas canvas)
	{
		// Only clears to transparent; unlike AreaChartContent, no background rectangle is painted.
		canvas.drawColor(Color.TRANSPARENT);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		int countY = getCountY();
		String[] degreeY = getDegreeY();
		int height = getContext().getResources().getDimensionPixelSize(R.dimen.chart_height);
		int[] y = getDegrees(m_TopPadding, height - m_BottomPadding, countY);
		drawOriginLines(m_TopPadding, canvas.getWidth() - m_RightPadding, height - m_BottomPadding, canvas);
		// An x of 0 puts each label's left edge at the view's left edge, and each y is a text
		// baseline.
		drawDegree(0, y, degreeY, canvas);
	}
	
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawBackground(canvas);
        draw(canvas);
    }

	public abstract int getCountY();
	public abstract String[] getDegreeY();
	
	public AreaChartDegree(Context context)
	{
		super(context);
	}
	
	public AreaChartDegree(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
