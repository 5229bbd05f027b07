/*
 * Feeds an AreaChartContent with fixed padding and sizes, and with values, a maximum and X labels
 * set from outside. Each setter only stores its argument, and the matching overridden getter hands
 * it back to the base class.
 */
package com.privaria.smarthome.Widget;

import android.content.Context;
import android.util.AttributeSet;

public class ChartContent extends AreaChartContent{

	protected float m_Max = 0;
	protected float[] m_Values = null;
	protected int m_CountX = 0;
	protected String[] m_DegreeX = null;
	
	public ChartContent(Context context) {
		super(context);
		initVaris();
	}
	
	public ChartContent(Context context, AttributeSet attributes){
		super(context, attributes);
		initVaris();
	}
	
	/**
	 * The top and bottom padding match ChartDegree's 100 and 50.
	 */
	protected void initVaris(){
		m_LeftPadding = 4;
		m_RightPadding = 80;
		m_TopPadding = 100;
		m_BottomPadding = 50;
		m_TextSize = 20;
		m_LineHeight = 3;
		m_OriginLineHeight = 4;
		m_PointRadius = 6;
	}
	
	/**
	 * The Y count is fixed at 11, the same as ChartDegree's count and its default label array.
	 */
	@Override
	public int getCountY(){
		return 11;
	}

	@Override
	protected int getCountX() {
		return m_CountX;
	}

	@Override
	protected String[] getDegreeX() {
		return m_DegreeX;
	}

	public void setMax(float max){
		m_Max = max;
	}
	
	/**
	 * The caller's array is stored as given, so later changes to it are seen by getValues.
	 */
	public void setValue(float[] values){
		m_Values = values;
	}
	
	public void setCountX(int x){
		m_CountX = x;
	}
	
	public void setDegreeX(String[] degree){
		m_DegreeX = degree;
	}
	
	@Override
	protected float[] getValues() {
		return m_Values;
	}

	@Override
	protected float getMaxValue() {
		return m_Max;
	}

}
