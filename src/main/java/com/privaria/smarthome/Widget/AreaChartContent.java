/*
 * Draws a horizontally scrollable area chart three screen widths wide, with its height taken from
 * the chart_height dimension rather than from the view. Subclasses supply the column count, row
 * count, values, x labels and maximum value. draw turns these into evenly spaced column and row
 * positions with getDegrees and paints grid rows, the base line and the x labels. It then maps
 * each value to a point with getPoints, fills the area under the points with a fading gradient and
 * marks the points. The column positions are kept in m_PointsX so a scroll view can read them
 * through getPointX and choose the highlighted column with setCurrentIndex.
 */
package com.privaria.smarthome.Widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public abstract class AreaChartContent extends View
{
	protected int m_Width = 0;
	/**
	 * Index of the highlighted point, which gets the current marker, value bubble and stem; it
	 * starts at 1 because drawPoints never draws point 0.
	 */
	protected int m_CurrentIndex = 1;
	protected int m_BackgroundColor = Color.rgb(255, 255, 255);
	protected int m_LeftPadding = 0;
	protected int m_RightPadding = 0;
	/**
	 * Length in pixels of the stem between the highlighted point and its value bubble.
	 */
	protected int m_CurrentLine = 20;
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
	protected Bitmap m_Circle = null;
	protected Bitmap m_CircleCurrent = null;
	protected Bitmap m_TextCurrent = null;
	protected int[] m_PointsX = null;
	
	public AreaChartContent(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public AreaChartContent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// The width is fixed at three screen widths, and onMeasure reports it whatever the parent
		// allows.
		m_Width = context.getResources().getDisplayMetrics().widthPixels * 3;
		m_Circle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle);
		m_CircleCurrent = BitmapFactory.decodeResource(getResources(), R.drawable.ic_circlr_current);
		m_TextCurrent = BitmapFactory.decodeResource(getResources(), R.drawable.bg_text);
	}
	
	/**
	 * Linear interpolation from start to end over count slots, where an index of count or more
	 * gives end. With start 0, end 100, count 5 and index 2 the step is 25 and the result is 50. A
	 * fractional index lands between slots, and the sum is truncated to int.
	 */
	protected int getPos(int start,int end, float count, float index)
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
	
	/**
	 * Returns count evenly spaced positions beginning at start. The step is an integer division
	 * before it becomes a float, so it is truncated: 0 to 100 with count 4 gives step 33 and
	 * positions 0, 33, 66, 99. count must be at least 2, or the division by zero throws
	 * ArithmeticException.
	 */
	protected int[] getDegrees(int start,int end, int count)
	{
		float degree = (end - start) / (count - 1);
		int[] pos = new int[count];
		int startPos = start;
		for (int i = 0; i < count; i++)
		{
			pos[i] = startPos + (int)(degree * i);
		}
		return pos;
	};
	
	protected void drawPoints(Point[] point,Canvas canvas)
	{
		Paint p = new Paint();
		// Starts at 1, so the first point gets no marker.
		for (int i = 1; i < point.length; i++)
		{
			if (i == m_CurrentIndex)
			{
				canvas.drawBitmap(m_CircleCurrent, point[i].x - m_Circle.getWidth() / 2, point[i].y - m_Circle.getHeight() / 2, p);
				canvas.drawBitmap(m_TextCurrent, point[i].x - m_TextCurrent.getWidth() / 2,
						point[i].y - m_TextCurrent.getHeight() - m_CurrentLine, p);
				Paint pText = new Paint();
				pText.setTextSize(18);
				// Values up to 1 show two decimals (0.456 as 0.46), values up to 100 show one
				// decimal (42.36 as 42.4), and larger values show the truncated integer (123.9 as
				// 123).
				String text = (getValues()[i] <= 1) ? String.format("%.2f", getValues()[i])
						: ((getValues()[i] <= 100) ? String.format("%.1f",getValues()[i]) : ((int)getValues()[i]) + "");
				pText.setColor(Color.rgb(255, 255, 255));
				// Shifts the text left by five pixels per character so it sits roughly centred
				// over the point.
				canvas.drawText(text, point[i].x - text.length() * 5,
						point[i].y - m_CurrentLine - 18, pText);
				Paint pLine = new Paint();
				pLine.setColor(m_TextColor);
				canvas.drawLine(point[i].x, point[i].y, point[i].x,point[i].y - m_CurrentLine, pLine);
			}
			else
			{
				canvas.drawBitmap(m_Circle, point[i].x - m_Circle.getWidth() / 2, point[i].y - m_Circle.getHeight() / 2, p);
			}
		}
	};
	
	protected void drawLines(int startX,int endX,int[] y, Canvas canvas)
	{
		Paint p = new Paint();
		p.setColor(m_LineColor);
		// Skips the first and last row positions, so only the inner grid rows are drawn; the base
		// line at the bottom is drawn separately.
		for (int i = 1; i < y.length - 1; i++)
		{
			Rect rc = new Rect(startX, y[i] - m_LineHeight / 2, endX, y[i] +  m_LineHeight / 2);
			canvas.drawRect(rc, p);
		}
	};
	
	protected void drawOriginLines(int startX, int endX, int endY, Canvas canvas)
	{
		Paint pBase = new Paint();
		pBase.setColor(m_OriginLineColor);
		// A band m_OriginLineHeight thick, centred on endY, across the plot width.
		Rect rX = new Rect(startX, endY - m_OriginLineHeight / 2, endX, m_OriginLineHeight / 2 + endY);
		canvas.drawRect(rX, pBase);
	}
	
	protected void drawDegree(int startY, int[] x, String[] xDegree, Canvas canvas)
	{
		Paint p = new Paint();
		p.setTextSize(m_TextSize);
		p.setColor(m_TextColor);
		// xDegree needs at least x.length labels; each label is drawn with its left edge at its
		// column position.
		for (int i = 0; i < x.length; i++)
		{
			canvas.drawText(xDegree[i], x[i], startY, p);
		}
	};

	protected void drawArea(int startX, int startY, int endX, int endY,Point[] values,int degree, Canvas canvas)
	{
		Paint p = new Paint();
		Path path = new Path();
		// The path starts on the base line at the left edge, runs through every point, drops to
		// the base line under the last point and closes back, so values must hold at least one
		// point.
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
			// Alpha falls in equal integer steps from top to bottom: with degree 4 the step is 255
			// / 4 = 63 and the alphas are 189, 126, 63, 0, so the fill fades out at the base line.
			// LinearGradient needs at least two colours, so degree must be at least 2.
			colors[i] = Color.argb(255 / degree * (degree - 1 - i), 0x46, 0xca, 0x64);
		}
		Shader shader = new LinearGradient(startX, startY, startX,endY, colors, null, Shader.TileMode.CLAMP);
		p.setShader(shader);
		canvas.drawPath(path, p);
	};
	
	protected void drawBackground(Canvas canvas)
	{
		canvas.drawColor(Color.TRANSPARENT);
		Paint p = new Paint();
		p.setColor(m_BackgroundColor);
		// Covers the padded plot area down to the canvas height, while the rest of the drawing
		// uses the chart_height dimension.
		Rect rc = new Rect(m_LeftPadding, m_TopPadding, m_Width - m_RightPadding, canvas.getHeight() - m_BottomPadding);
		canvas.drawRect(rc, p);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		// The framework calls this draw, not onDraw, so the background is painted here.
		drawBackground(canvas);
		int countX = getCountX();
		int countY = getCountY();
		float[] values = getValues();
		String[] degreeX = getDegreeX();
		int height = getContext().getResources().getDimensionPixelSize(R.dimen.chart_height);
		int[] x = getDegrees(m_LeftPadding, m_Width - m_RightPadding, countX);
		int[] y = getDegrees(m_TopPadding, height - m_BottomPadding, countY);
		drawLines(m_LeftPadding, m_Width - m_RightPadding, y, canvas);
		drawOriginLines(m_LeftPadding, m_Width - m_RightPadding, height - m_BottomPadding, canvas);
		// Labels sit in the bottom padding: with height 300, m_BottomPadding 40 and m_TextSize 20
		// the text baseline is at y = 290.
		drawDegree(height - (m_BottomPadding - m_TextSize) / 2, x, degreeX, canvas);
		// Saved for getPointX, which the scroll view reads on each scroll to choose the
		// highlighted column.
		m_PointsX = x;

		if (values != null)
		{
			// Points are computed and drawn only when the subclass returns values; grid and labels
			// are drawn either way.
			Point[] ps = getPoints(values, m_LeftPadding, m_TopPadding, m_Width - m_RightPadding, height  - m_BottomPadding);
			drawArea(m_LeftPadding, m_TopPadding, m_Width - m_RightPadding, height - m_BottomPadding, ps, countY, canvas);
			drawPoints(ps, canvas);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(m_Width, heightMeasureSpec);
	}
	
	@Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawBackground(canvas);
        draw(canvas);
    }
    
    protected Point[] getPoints(float[] value, int startX, int startY, int endX, int endY)
	{
		Point[] ps = new Point[value.length];
		for (int i = 0; i < value.length; i++)
		{
			// x uses the value's index in column slots, so point i lines up with column i from
			// getDegrees, up to rounding.
			int x = getPos(startX, endX, getCountX(), i);
			// Values are scaled against getMaxValue() + 1 slots and flipped so that larger values
			// sit higher. With startY 10, endY 210 and max 4 the step is 50: value 0 gives y 210
			// on the base line, value 2 gives 110 and value 4 gives 10 at the top. Any value of 5
			// or more is clamped to the top as well.
			int y = getPos(startY, endY, getMaxValue() + 1, value[i]);
			ps[i] = new Point(x, endY - (y - startY));
		}
		return ps;
	};

	protected abstract int getCountX();
	protected abstract int getCountY();
	protected abstract float[] getValues();
	protected abstract String[] getDegreeX();
	protected abstract float getMaxValue();
	
	protected int[] getPointX()
	{
		return m_PointsX;
	}
	
	/**
	 * Only stores the index; the caller must invalidate the view for the change to show.
	 */
	public void setCurrentIndex(int index)
	{
		m_CurrentIndex = index;
	}
	
	public AreaChartContent(Context context)
	{
		this(context, null);
	}
}
