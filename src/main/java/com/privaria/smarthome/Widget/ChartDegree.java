/*
 * Supplies Y-axis labels and fixed padding to an AreaChartDegree. The labels are eleven by default
 * and can be replaced with setDegree.
 */
package com.privaria.smarthome.Widget;

import android.content.Context;
import android.util.AttributeSet;

public class ChartDegree extends AreaChartDegree {

	/**
	 * Eleven labels, one for each of the 11 steps that getCountY returns.
	 */
	protected String[] m_Degrees = {"0","1","2","3","4","5","6","7","8","9","10"};
	
	public ChartDegree(Context context) {
		super(context);
		initVaris();
	}

	public ChartDegree(Context context, AttributeSet attributes) {
		super(context, attributes);
		initVaris();
	}
	
	protected void initVaris(){
		m_LeftPadding = 0;
		m_RightPadding = 0;
		m_TopPadding = 100;
		m_BottomPadding = 50;
		m_TextSize = 20;
		m_LineHeight = 2;
		m_OriginLineHeight = 4;
		m_PointRadius = 6;
	}

	public int getCountY(){
		return 11;
	}
	
	/**
	 * Replaces the labels; getCountY stays 11 whatever the array length.
	 */
	public void setDegree(String[] degree){
		m_Degrees = degree;
	}
	
	@Override
	public String[] getDegreeY(){
		return m_Degrees;
	}
}
