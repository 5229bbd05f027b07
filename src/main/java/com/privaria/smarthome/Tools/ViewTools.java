/*
 * Converts dp to pixels and maps a temperature to a display colour from a fixed 15-row RGB table.
 */
package com.privaria.smarthome.Tools;

import android.content.Context;
import android.graphics.Color;

public class ViewTools {
	/**
	 * Same rounding as BitmapTools.dpToPx.
	 */
	public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
    
    /**
     * 根据温度获取对应颜色按区间为16度到30度
     */
    public static int getColorByTemp(int temp){
    	// Temperatures are clamped to 16..30 and offset by 16 to index the table, so 20 gives
    	// index 4; 16 and below map to the first row, 30 and above to the last.
    	if(temp <= 16){
    		return Color.rgb(TEMP_COLORS[0][0],TEMP_COLORS[0][1],TEMP_COLORS[0][2]);
    	}
    	else if(temp >= 30){
    		return Color.rgb(TEMP_COLORS[14][0],TEMP_COLORS[14][1],TEMP_COLORS[14][2]);
    	}
    	return Color.rgb(TEMP_COLORS[temp - 16][0],TEMP_COLORS[temp - 16][1],TEMP_COLORS[temp - 16][2]);
    }
    
    /**
     * 温度对应颜色RGB值
     */
    private static final int[][] TEMP_COLORS ={
    	{63,100,208},
    	{63,124,208},
    	{45,148,213},
    	{58,173,233},
    	{45,213,203},
    	{41,199,156},
    	{54,200,147},
    	{41,199,104},
    	{48,188,87},
    	{49,168,61},
    	{92,179,44},
    	{172,195,20},
    	{227,181,22},
    	{227,183,22},
    	{227,85,22}
    };

}
