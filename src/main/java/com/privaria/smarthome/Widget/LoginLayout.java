/*
 * On each measure, sets this layout's top margin from the height it is offered. A height near
 * 500dp keeps the margin at 0; any other height shifts the layout up by 155dp.
 */
package com.privaria.smarthome.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.privaria.smarthome.Tools.ViewTools;

public class LoginLayout extends RelativeLayout{

	public LoginLayout(Context context) {
		super(context);
	}
	
	public LoginLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public LoginLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	// True when the height is within 50px of the 500dp reference height
	protected boolean isAppend(int h){
		int origin =  ViewTools.dip2px(getContext(), 500);
		// With origin 1000px, h 1030 gives 30 and -30, both below 50, so true; h 900 gives 100 on
		// the second test, so false.
		return ((h - origin) < 50 && origin - h < 50);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if(!isAppend(height)){
			// The cast requires the parent to hand out RelativeLayout.LayoutParams.
			LayoutParams lp = (LayoutParams) getLayoutParams();
			lp.topMargin = -ViewTools.dip2px(getContext(), 155);
			requestLayout();
		} else {
			
			LayoutParams lp = (LayoutParams) getLayoutParams();
			lp.topMargin = 0;
			requestLayout();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
