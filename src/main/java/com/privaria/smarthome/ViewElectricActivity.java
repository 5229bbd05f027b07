/*
 * Shows a device's electricity use as three charts: the months of a year, the days of a month and
 * the hours of a day. The device id comes from the launching intent, and the selected year, month
 * and day start at today's date. initViews builds the axes and arrow listeners, registers the
 * result handlers and then starts a chained query. A month result requests the day data, a day
 * result requests the hour data, and the hour result ends the chain. Each result is stored in
 * shared fields and posted as a message so that handleMessage redraws the matching chart.
 */
package com.privaria.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privaria.smarthome.Adapters.DeviceInfoAdapter;
import com.privaria.smarthome.Methods.PowerConsumpiton;
import com.privaria.smarthome.Net.Http.Methods.QueryPower;
import com.privaria.smarthome.Structs.TimePeriod;
import com.privaria.smarthome.Tools.BitmapTools;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.WebMethod;
import com.privaria.smarthome.Widget.ChartContent;
import com.privaria.smarthome.Widget.ChartDegree;

import java.util.Calendar;

/**
 * A right-hand sliding menu holds share targets, and each one sends a screenshot of the scroll
 * view to ShareActivity.
 */
public class ViewElectricActivity extends SlidingNetworkActivity
{
	/**
	 * Both values are passed to the sliding menu in setRightMenu as its behind width and behind
	 * offset.
	 */
	public static final int BEHIND_WIDTH = 200;
	public static final int BEHIND_OFFSET = 200;

	/**
	 * These request codes route results: registerMethodHandler binds each code to its handler, so
	 * a local query reaches m_LocalQuery and a web query reaches m_QueryPower.
	 */
	protected static final int REQUEST_LOCAL_QUERY = 2;
	protected static final int REQUEST_WEB_QUERY = 1;
	/**
	 * The mode is passed to the query and comes back in the result, where it selects both the next
	 * query in the chain and the chart refreshChart updates.
	 */
	protected static final int QUERY_HOUR = 0;
	protected static final int QUERY_DAY = 1;
	protected static final int QUERY_MONTH = 3;

	/**
	 * This is the origin for every period index in getTime and also the lowest year the left year
	 * arrow allows.
	 */
	protected static final int YEAR_STARTED = 2015;
	protected int m_Year = YEAR_STARTED;
	protected int m_Month = 1;
	protected int m_Day = 1;
	protected int m_DayMax = 31;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_electric);
		
		initVaris();
		initViews();
	}

	/**
	 * m_Month is 1-based while Calendar months are 0-based. Example: year 2016, month 2 sets 1
	 * February, adding a month gives 1 March, and stepping back a day gives 29.
	 */
	protected int getMaxDayOfMonth()
	{
		Calendar date = Calendar.getInstance();
		date.set(m_Year, m_Month - 1, 1, 0, 0, 0);
		date.add(Calendar.MONTH, 1);
		date.add(Calendar.DAY_OF_MONTH, -1);
		return date.get(Calendar.DAY_OF_MONTH);
	}

	protected static long getOriginTime()
	{
		Calendar date = Calendar.getInstance();
		date.set(YEAR_STARTED, 0, 1, 0, 0, 0);
		// Calendar.getInstance keeps the current milliseconds and set does not clear them, so this
		// line makes the origin fall exactly on midnight of 1 January.
		date.set(Calendar.MILLISECOND, 0);
		
		return date.getTimeInMillis();
	}

	/**
	 * Builds 1-based START..END indices counted from the origin. Month mode counts months, so year
	 * 2016 gives 13..24. Day mode counts days, so February 2015 gives 32..59. Hour mode counts
	 * hours, so 2 January 2015 gives 25..49, which is 25 values. Any other mode leaves the
	 * TimePeriod as constructed.
	 */
	protected TimePeriod getTime(int mode)
	{
		TimePeriod time = new TimePeriod();

		if (mode == QUERY_MONTH)
		{
			time.START = (m_Year - YEAR_STARTED) * 12 + 1;
			time.END = (m_Year - YEAR_STARTED) * 12 + 12;
		}
		else if (mode == QUERY_DAY)
		{
			final long origin = getOriginTime();

			Calendar date = Calendar.getInstance();
			date.set(m_Year, m_Month - 1, 1, 0, 0, 0);
			time.START = (int) ((date.getTimeInMillis() - origin) / (24 * 3600 * 1000)) + 1;
			date.add(Calendar.MONTH, 1);
			// There is no +1 here because the first day of the next month, minus the origin,
			// equals the index of the last day of the selected month.
			time.END = (int) ((date.getTimeInMillis() - origin) / (24 * 3600 * 1000));
		}
		else if (mode == QUERY_HOUR)
		{
			final long origin = getOriginTime();

			Calendar date = Calendar.getInstance();
			date.set(m_Year, m_Month - 1, m_Day, 0, 0, 0);
			time.START = (int) ((date.getTimeInMillis() - origin) / (3600 * 1000)) + 1;
			time.END = time.START + 24;
		}

		return time;
	}
	
	protected String m_DeviceId = null;
	
	/**
	 * device_id may be absent, which leaves m_DeviceId null. The month is shifted to be 1-based to
	 * match the rest of the class.
	 */
	protected void initVaris()
	{
		m_DeviceId = getIntent().getStringExtra("device_id");
		Calendar c = Calendar.getInstance();

		m_Year = c.get(Calendar.YEAR);
		m_Month = c.get(Calendar.MONTH) + 1;
		m_Day = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * These are chart ceilings in ascending order. refreshChart raises the peak value to the first
	 * step at or above it. A peak above the last step is kept unrounded.
	 */
	private static final float[] MAX_VALUES =
	{
		1f,
		5f,
		10f,
		20f,
		50f,
		100f,
		200f,
		500f,
		1000f,
		2000f,
		3000f,
	};

	protected static final int MSG_REFRESH_YEAR = 8;
	protected float[] m_Values = null;
	protected int m_Mode = QUERY_HOUR;

	/**
	 * Sums the values and finds their peak, rounds the peak up to a ceiling, builds y-axis labels,
	 * and then fills the chart, labels and totals for the given mode.
	 */
	protected void refreshChart(float[] values, int mode)
	{
		// Because max starts at 0, a null array or values that are all zero or below give a peak
		// of 0, which the step table turns into 1.
		float max = 0f;
		
		float total = 0f;
		float avg = 0f;
		
		if (values != null)
		{
			for (int i = 0; i < values.length; i++)
			{
				total += values[i];
				if (values[i] >= max)
				{
					max = values[i];
				}
			}
			
			// The sum is divided by one less than the count. For example, 25 hourly values that
			// total 48 give an average of 2.0.
			avg = total / (values.length - 1);
		}
		
		// Example: a peak of 37 becomes 50, and a peak of exactly 10 stays 10.
		for (int i = 0; i < MAX_VALUES.length; i++)
		{
			if (max <= MAX_VALUES[i])
			{
				max = MAX_VALUES[i];
				break;
			}
		}
		
		// There are 11 labels for 10 equal intervals. Below 10 they use two decimals, so 5 gives
		// "0.00", "0.50" … "5.00". Otherwise they are truncated integers, so 50 gives 0, 5 … 50.
		String[] degrees = new String[11];
		for (int i = 0; i < degrees.length; i++)
		{
			if (max < 10f)
			{
				degrees[i] = String.format("%.2f", max / (degrees.length - 1) * i);
			}
			else
			{
				degrees[i] = String.format("%d", (int)(max / (degrees.length - 1) * i));
			}
		}

		// The modes use separate chart groups: month mode fills the year chart, day mode the month
		// chart and hour mode the day chart. invalidate is called so the new data is drawn.
		if (mode == QUERY_MONTH)
		{
			((ChartContent) findViewById(R.id.cc_Year)).setMax(max);
			((ChartContent) findViewById(R.id.cc_Year)).setValue(values);
			((ChartDegree) findViewById(R.id.cd_Year)).setDegree(degrees);
			
			((TextView) findViewById(R.id.tv_TotalYear)).setText(String.format("%.1f", total) + getString(R.string.common_power_count));
			((TextView) findViewById(R.id.tv_AvgYear)).setText(String.format("%.1f", avg) + getString(R.string.common_power_count));
			
			// The charts are invalidated after their setters run so that they redraw with the new
			// data.
			findViewById(R.id.cc_Year).invalidate();
			findViewById(R.id.cd_Year).invalidate();
		}
		else if (mode == QUERY_DAY)
		{
			((ChartContent) findViewById(R.id.cc_Month)).setMax(max);
			((ChartContent) findViewById(R.id.cc_Month)).setValue(values);
			((ChartDegree) findViewById(R.id.cd_Month)).setDegree(degrees);
			
			((TextView) findViewById(R.id.tv_TotalMonth)).setText(String.format("%.1f", total) + getString(R.string.common_power_count));
			((TextView) findViewById(R.id.tv_AvgMonth)).setText(String.format("%.1f", avg) + getString(R.string.common_power_count));
			
			findViewById(R.id.cc_Month).invalidate();
			findViewById(R.id.cd_Month).invalidate();
		}
		else if (mode == QUERY_HOUR)
		{
			((ChartContent) findViewById(R.id.cc_Day)).setMax(max);
			((ChartContent) findViewById(R.id.cc_Day)).setValue(values);
			((ChartDegree) findViewById(R.id.cd_Day)).setDegree(degrees);
			
			((TextView) findViewById(R.id.tv_TotalDay)).setText(String.format("%.1f", total) + getString(R.string.common_power_count));
			((TextView) findViewById(R.id.tv_AvgDay)).setText(String.format("%.1f", avg) + getString(R.string.common_power_count));
			
			findViewById(R.id.cc_Day).invalidate();
			findViewById(R.id.cd_Day).invalidate();
		}
	}

	/**
	 * The 13 x slots are a leading "0" followed by twelve month labels, which matches the 12
	 * indices that getTime produces for month mode.
	 */
	protected void setYearInfo()
	{
		((ChartContent) findViewById(R.id.cc_Year)).setCountX(13);
		((ChartContent) findViewById(R.id.cc_Year)).setDegreeX(new String[] {
				"0",
				getString(R.string.common_month1),
				getString(R.string.common_month2),
				getString(R.string.common_month3),
				getString(R.string.common_month4),
				getString(R.string.common_month5),
				getString(R.string.common_month6),
				getString(R.string.common_month7),
				getString(R.string.common_month8),
				getString(R.string.common_month9),
				getString(R.string.common_month10),
				getString(R.string.common_month11),
				getString(R.string.common_month12) });

		((TextView) findViewById(R.id.tv_Year)).setText(m_Year + getString(R.string.common_year));
		((TextView) findViewById(R.id.tv_YearLeft)).setText("<");
		((TextView) findViewById(R.id.tv_YearRight)).setText(">");

		findViewById(R.id.tv_YearLeft).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The year cannot go below YEAR_STARTED. setMonthInfo runs first so the day count
				// fits the new year (February in a leap year). The month query then chains into
				// the day and hour queries.
				if (m_Year > YEAR_STARTED)
				{
					m_Year--;
					((TextView) findViewById(R.id.tv_Year)).setText(m_Year + getString(R.string.common_year));
					setMonthInfo();
					queryPower(QUERY_MONTH);
				}
			}
		});
		findViewById(R.id.tv_YearRight).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The right arrow has no upper bound on the year.
				m_Year++;
				((TextView) findViewById(R.id.tv_Year)).setText(m_Year + getString(R.string.common_year));
				setMonthInfo();
				queryPower(QUERY_MONTH);
			}
		});
	}

	/**
	 * The 25 x slots, hour 0 through hour 24, match the START..START+24 span from hour mode.
	 */
	protected void setDayInfo()
	{
		((ChartContent) findViewById(R.id.cc_Day)).setCountX(25);
		((ChartContent) findViewById(R.id.cc_Day)).setDegreeX(new String[] {
				getString(R.string.common_hour0),
				getString(R.string.common_hour1),
				getString(R.string.common_hour2),
				getString(R.string.common_hour3),
				getString(R.string.common_hour4),
				getString(R.string.common_hour5),
				getString(R.string.common_hour6),
				getString(R.string.common_hour7),
				getString(R.string.common_hour8),
				getString(R.string.common_hour9),
				getString(R.string.common_hour10),
				getString(R.string.common_hour11),
				getString(R.string.common_hour12),
				getString(R.string.common_hour13),
				getString(R.string.common_hour14),
				getString(R.string.common_hour15),
				getString(R.string.common_hour16),
				getString(R.string.common_hour17),
				getString(R.string.common_hour18),
				getString(R.string.common_hour19),
				getString(R.string.common_hour20),
				getString(R.string.common_hour21),
				getString(R.string.common_hour22),
				getString(R.string.common_hour23),
				getString(R.string.common_hour24) });

		((TextView) findViewById(R.id.tv_Day)).setText(m_Day + getString(R.string.common_day));
		((TextView) findViewById(R.id.tv_DayLeft)).setText("<");
		((TextView) findViewById(R.id.tv_DayRight)).setText(">");

		findViewById(R.id.tv_DayLeft).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The day stays within 1..m_DayMax, and only the hour chart is queried again.
				if (m_Day > 1)
				{
					m_Day--;
					((TextView) findViewById(R.id.tv_Day)).setText(m_Day + getString(R.string.common_day));
					queryPower(QUERY_HOUR);
				}
			}
		});
		findViewById(R.id.tv_DayRight).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_Day < m_DayMax)
				{
					m_Day++;
					((TextView) findViewById(R.id.tv_Day)).setText(m_Day + getString(R.string.common_day));
					queryPower(QUERY_HOUR);
				}
			}
		});
	}

	protected void setMonthInfo()
	{
		String[] days = new String[]
		{
			"0",
			getString(R.string.common_day1),
			getString(R.string.common_day2),
			getString(R.string.common_day3),
			getString(R.string.common_day4),
			getString(R.string.common_day5),
			getString(R.string.common_day6),
			getString(R.string.common_day7),
			getString(R.string.common_day8),
			getString(R.string.common_day9),
			getString(R.string.common_day10),
			getString(R.string.common_day11),
			getString(R.string.common_day12),
			getString(R.string.common_day13),
			getString(R.string.common_day14),
			getString(R.string.common_day15),
			getString(R.string.common_day16),
			getString(R.string.common_day17),
			getString(R.string.common_day18),
			getString(R.string.common_day19),
			getString(R.string.common_day20),
			getString(R.string.common_day21),
			getString(R.string.common_day22),
			getString(R.string.common_day23),
			getString(R.string.common_day24),
			getString(R.string.common_day25),
			getString(R.string.common_day26),
			getString(R.string.common_day27),
			getString(R.string.common_day28),
			getString(R.string.common_day29),
			getString(R.string.common_day30),
			getString(R.string.common_day31) };

		// The axis has m_DayMax + 1 slots, one for each day plus the leading "0". days has 32
		// entries, so a month of up to 31 days stays within range.
		m_DayMax = getMaxDayOfMonth();
		// The day is clamped when the month shrinks. For example, day 31 becomes 28 on moving to
		// February 2015.
		m_Day = Math.min(m_Day, m_DayMax);
		((TextView) findViewById(R.id.tv_Day)).setText(m_Day + getString(R.string.common_day));
		((ChartContent) findViewById(R.id.cc_Month)).setCountX(m_DayMax + 1);
		// Only the first m_DayMax + 1 labels are copied, so a 30-day month gets "0" plus 30 day
		// labels.
		String[] degree = new String[m_DayMax + 1];
		for (int i = 0; i < degree.length; i++)
		{
			degree[i] = days[i];
		}
		((ChartContent) findViewById(R.id.cc_Month)).setDegreeX(degree);

		((TextView) findViewById(R.id.tv_month)).setText(m_Month + getString(R.string.common_month));
		((TextView) findViewById(R.id.tv_MonthLeft)).setText("<");
		((TextView) findViewById(R.id.tv_MonthRight)).setText(">");

		// setMonthInfo runs again on each change, and each run replaces these listeners. Browsing
		// stops at January and December and does not wrap into another year.
		findViewById(R.id.tv_MonthLeft).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_Month > 1)
				{
					m_Month--;
					setMonthInfo();
					// The day query chains into the hour query through the result handlers.
					queryPower(QUERY_DAY);
				}
			}
		});
		findViewById(R.id.tv_MonthRight).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_Month < 12)
				{
					m_Month++;
					setMonthInfo();
					queryPower(QUERY_DAY);
				}
			}
		});
	}
	
	/**
	 * A non-empty device IP selects a direct query to the device under REQUEST_LOCAL_QUERY.
	 * Otherwise a web query is sent with the session token under REQUEST_WEB_QUERY. Both run
	 * through doNetworkList with the same progress text.
	 */
	protected void queryPower(int mode)
	{
		TimePeriod time = getTime(mode);
		
		LogUtil.d("Mode :" + mode);
		LogUtil.d("Start :" + time.START);
		LogUtil.d("end :" + time.END);
		
		String ip = getDeviceIpSilent(m_DeviceId);
		
		if (!TextUtils.isEmpty(ip))
		{
			PowerConsumpiton qc = new PowerConsumpiton(REQUEST_LOCAL_QUERY, this, m_DeviceId, ip, mode, time.START, time.END);
			doNetworkList(qc, getString(R.string.device_details_quering_power));
		}
		else
		{
			QueryPower qp = new QueryPower(REQUEST_WEB_QUERY, this, m_DeviceId, mode, time.START, time.END, getToken());
			doNetworkList(qp, getString(R.string.device_details_quering_power));
		}
	}

	/**
	 * setMonthInfo runs last because it computes m_DayMax, which the day arrows need, and it
	 * clamps m_Day and rewrites the day label that setDayInfo set.
	 */
	protected void setElectricInfo()
	{
		setYearInfo();
		setDayInfo();
		setMonthInfo();
	}

	protected void setRightMenu()
	{
		// touch mode 0: margin
		getSlidingMenu().setTouchModeAbove(0);
		// The menu is placed on the right and filled from the share layout.
		getSlidingMenu().setActivated(true);
		getSlidingMenu().setMode(SlidingMenu.RIGHT);
		setBehindContentView(R.layout.right_menu_share);
		getSlidingMenu().setBehindWidth(BEHIND_WIDTH);
		getSlidingMenu().setBehindOffset(BEHIND_OFFSET);
	}
	
	/**
	 * The result is stored in shared fields rather than in the message. refreshChart reads
	 * m_Values and m_Mode when the message is handled, and the same message code is used for every
	 * mode.
	 */
	protected MethodHandler m_QueryPower = new MethodHandler()
	{
		public void handle(WebMethod method)
		{
			m_Values = ((QueryPower)method).getValues();
			m_Mode = ((QueryPower)method).getMode();
			
			LogUtil.d("----  query: " + m_Mode);
			m_Handler.sendEmptyMessage(MSG_REFRESH_YEAR);
			
			if (m_Mode == QUERY_MONTH)
			{
				queryPower(QUERY_DAY);
			}
			else if (m_Mode == QUERY_DAY)
			{
				queryPower(QUERY_HOUR);
			}
			else
			{
				// The hour result is the last stage, so the progress list is stopped.
				stopNetworkList();
			}
		}
	};
	
	/**
	 * This mirrors m_QueryPower for results from the direct device query, with the same chaining
	 * month → day → hour.
	 */
	protected MethodHandler m_LocalQuery = new MethodHandler()
	{
		public void handle(WebMethod method)
		{
			m_Values = ((PowerConsumpiton)method).getValues();
			m_Mode = ((PowerConsumpiton)method).getMode();
			
			LogUtil.d("---- local query: " + m_Mode);
			m_Handler.sendEmptyMessage(MSG_REFRESH_YEAR);
			
			if (m_Mode == QUERY_MONTH)
			{
				queryPower(QUERY_DAY);
			}
			else if (m_Mode == QUERY_DAY)
			{
				queryPower(QUERY_HOUR);
			}
			else
			{
				stopNetworkList();
			}
		}
	};

	/**
	 * This handles failures for both request codes. It stops the progress list, and no later stage
	 * of the chain is requested.
	 */
	protected MethodHandler m_QueryError = new MethodHandler()
	{
		public void handle(WebMethod method)
		{
			stopNetworkList();
		}
	};

	/**
	 * The order matters. Axes and m_DayMax are set up, and the handlers are registered, before the
	 * first month query, so its result can be routed and charted.
	 */
	protected void initViews()
	{
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();

			}
		});

		findViewById(R.id.btn_Menu).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (getSlidingMenu().isMenuShowing())
				{
					getSlidingMenu().showContent();
				}
				else
				{
					getSlidingMenu().showMenu();
				}
			}
		});

		setElectricInfo();
		setRightMenu();

		findViewById(R.id.layout_WeixinFriend_appned).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				share(DeviceInfoAdapter.OnItemClickListener.SHARE_WEIXIN_FRIEND);
			}
		});
		findViewById(R.id.layout_weixin_append).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				share(DeviceInfoAdapter.OnItemClickListener.SHARE_WEIXIN);
			}
		});
		findViewById(R.id.layout_weibo_append).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				share(DeviceInfoAdapter.OnItemClickListener.SHARE_WEIBO_SINA);
			}
		});
		findViewById(R.id.layout_weibo_tencent_append).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				share(DeviceInfoAdapter.OnItemClickListener.SHARE_WEIBO_TENCENT);
			}
		});
		
		// This registers success and failure handlers for each request code with TYPE_PROGRESS.
		registerMethodHandler(REQUEST_WEB_QUERY, TYPE_PROGRESS, m_QueryPower, m_QueryError);
		registerMethodHandler(REQUEST_LOCAL_QUERY, TYPE_PROGRESS, m_LocalQuery, m_QueryError);
		
		queryPower(QUERY_MONTH);
	}
	
	protected void share(int id)
	{
		// The bitmap comes from the scroll view that holds the charts, and the share type tells
		// ShareActivity which target was chosen.
		startActivity(new Intent(this, ShareActivity.class).putExtra("share_type", id).putExtra("share_bitmap", BitmapTools.getCurrentDisplay(findViewById(R.id.scrollView1))));
	}
	
	@Override
	protected void handleMessage(Message msg)
	{
		// Only MSG_REFRESH_YEAR is handled, and it redraws whichever chart m_Mode names. Any other
		// message is ignored.
		switch(msg.what)
		{
			case MSG_REFRESH_YEAR:
				refreshChart(m_Values, m_Mode);
				break;
		}
	}
}
