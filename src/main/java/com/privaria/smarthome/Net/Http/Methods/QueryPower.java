/*
 * Posts a power-consumption query for one device over a mode and a start/end range, and turns the
 * reply into a float array indexed by time offset. parseData reads "power_consumption" as a JSON
 * string and takes the list of tm/pc pairs from its "data" field. It finds the lowest and highest
 * tm and writes each pc divided by 1000 into the slot at tm minus the lowest. Mode 0 uses those
 * slots directly; every other mode shifts them by one, behind a zero in slot 0. getValues stays
 * null when the reply is empty, unreadable or spans too many slots.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.Http.HttpPostMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryPower extends HttpPostMethod
{
	protected String m_DeviceId = null;
	protected int m_Mode = 0;
	protected int m_Start = 0;
	protected int m_End = 0;
	protected String m_Token = null;

	/**
	 * Slots with no sample keep Java's default of 0.0.
	 */
	protected float[] m_Values = null;

	public QueryPower(int id, Context context, String deviceId, int mode,
			int start, int end, String token)
	{
		super(id, context);
		m_DeviceId = deviceId;
		m_Mode = mode;
		m_Start = start;
		m_End = end;
		m_Token = token;
	}

	public QueryPower(int id, IWebClient listener, Context context,
			String deviceId, int mode, int start, int end, String token)
	{
		super(id, listener, context);
		m_DeviceId = deviceId;
		m_Mode = mode;
		m_Start = start;
		m_End = end;
		m_Token = token;
	}

	@Override
	public HashMap<String, String> getPostContent()
	{
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("token", m_Token);
		maps.put("weird_id", m_DeviceId);
		maps.put("query_mode", String.valueOf(m_Mode));
		maps.put("start", String.valueOf(m_Start));
		maps.put("end", String.valueOf(m_End));
		
		LogUtil.d("===== mode : " + m_Mode);
		LogUtil.d("===== start : " + m_Start);
		LogUtil.d("===== end : " + m_End);
		
		return maps;
	}

	public int getMode()
	{
		return m_Mode;
	}
	
	public float[] getValues()
	{
		return m_Values;
	}

	@Override
	public void parseData(JSONObject obj)
	{
		String str = getString(obj, "power_consumption");
		JSONObject power = null;
		try
		{
			power = new JSONObject(str);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (power != null)
		{
			JSONArray array = null;
			try
			{
				array = power.getJSONArray("data");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			if (array != null)
			{
				// tm and power_consumption are filled together, so index i in both lists refers to
				// the same sample.
				List<Integer> tm = new ArrayList<Integer>();
				List<Integer> power_consumption = new ArrayList<Integer>();
				int maxVal = 0;
				// The scan below replaces these starting bounds with the real range; because
				// maxVal starts at 0, it never ends below 0.
				int minVal = 0x00FFFFFF;
				for (int i = 0; i < array.length(); ++i)
				{
					JSONObject item = null;
					try
					{
						item = array.getJSONObject(i);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					if (item != null)
					{
						tm.add(getInt(item, "tm"));
						power_consumption.add(getInt(item, "pc"));
					}
				}

				for (int i = 0; i < tm.size(); ++i)
				{
					if (tm.get(i) >= maxVal)
					{
						maxVal = tm.get(i);
					}
					if (tm.get(i) <= minVal)
					{
						minVal = tm.get(i);
					}
				}
				
				// The long cast keeps the span check itself from overflowing. The array length
				// must fit in an int even with the extra leading slot, so a span that is too wide
				// returns and leaves m_Values unchanged.
				if (tm.isEmpty() || (long) maxVal - minVal + 2 > Integer.MAX_VALUE)
				{
					return;
				}
				
				if(m_Mode == 0)
				{
					// Example: tm 3, 5, 7 with pc 1500, 0, 2500 gives 7-3+1 = 5 slots, filled at
					// 0, 2 and 4 with 1.5, 0.0 and 2.5.
					m_Values = allocValues(maxVal - minVal + 1);
					// An allocation failure leaves m_Values null, and the method returns with no
					// values.
					if (m_Values == null)
					{
						return;
					}
					for (int i = 0; i < power_consumption.size(); ++i)
					{
						m_Values[tm.get(i) - minVal] = (float) power_consumption.get(i) / 1000;
					}
				}
				else
				{
					// other modes keep a leading zero slot before the first value
					m_Values = allocValues(maxVal - minVal + 2);
					if (m_Values == null)
					{
						return;
					}
					m_Values[0] = 0;
					for (int i = 0; i < power_consumption.size(); ++i)
					{
						// The same example in another mode gives 6 slots: slot 0 stays 0 and the
						// samples land at 1, 3 and 5.
						m_Values[tm.get(i) - minVal +1] = (float) power_consumption.get(i) / 1000;
					}
				}
			}
		}
	}

	private static float[] allocValues(int size)
	{
		try
		{
			// Catching OutOfMemoryError turns an oversized allocation into a null result instead
			// of an error escaping parseData.
			return new float[size];
		}
		catch (OutOfMemoryError e)
		{
			LogUtil.d("===== values size : " + size);
			return null;
		}
	}

	@Override
	public String getMethodName()
	{
		return "query_power_consumption";
	}

}
