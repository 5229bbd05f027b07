/*
 * Drives the device's electricity screen end to end. deviceList signs a returning user in, and
 * charts opens the charts from the first list row and waits out the progress dialog. Each test
 * then reads the chart views' private arrays by reflection and compares them with readings from
 * s_World's Device. Those readings are indexed by the same counters the app uses: day() counts
 * days from a fixed first day, month indexes run on from that first year's January, and hour
 * indexes run on across days. The arrow tests step through years, months and days with click,
 * which waits for each reload before the next press.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.privaria.smarthome.Widget.ChartContent;
import com.privaria.smarthome.Widget.ChartDegree;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import standin.Device;

/** Job G1: the electricity charts of a device, on its Wi-Fi (UDP) and through the cloud. */
public class ElectricityTest extends AppTest {

	/** A returning user of 13800000000 logs in; on the home Wi-Fi when asked. Returns the device list, loaded. */
	static DeviceInfoActivity deviceList(boolean onHomeWifi) {
		Context app = RuntimeEnvironment.getApplication();
		if (onHomeWifi) {
			onWifi("HomeWifi");
		}
		// Turning first use off before signing in lets the list open without the first-use step
		// that FirmwareTest.homeList has to back out of.
		Config.setFirstUse(app, false);
		LoginActivity login = signIn("13800000000");
		DeviceInfoActivity list = open(DeviceInfoActivity.class, next(login));
		// The list counts as ready once the electricity button exists and no progress dialog
		// remains, so the caller can click the button at once.
		waitFor(() -> list.findViewById(R.id.tv_Eletric) != null && list.m_ProgressDialog == null);
		return list;
	}

	/** Opens the charts from the first row (Living room) and waits for the month → day → hour chain. */
	private static ViewElectricActivity charts(boolean onHomeWifi) {
		DeviceInfoActivity list = deviceList(onHomeWifi);
		list.findViewById(R.id.tv_Eletric).performClick();
		ViewElectricActivity charts = open(ViewElectricActivity.class, next(list));
		waitFor(() -> charts.m_ProgressDialog == null);
		return charts;
	}

	/**
	 * Presses the view the given number of times and waits after each press for the reload's
	 * progress dialog to clear, so no press lands on a load still in flight.
	 */
	private static void click(ViewElectricActivity charts, int id, int times) {
		for (int i = 0; i < times; i++) {
			charts.findViewById(id).performClick();
			waitFor(() -> charts.m_ProgressDialog == null);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object view, String name) {
		try {
			// getDeclaredField sees only fields declared by that exact class, so the owner is
			// picked from the view's type: ChartContent for the charts and ChartDegree for any
			// other view. A missing field or denied access becomes an AssertionError that fails
			// the test.
			Field f = (view instanceof ChartContent ? ChartContent.class : ChartDegree.class).getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static float[] values(Activity activity, int chart) {
		return field(activity.findViewById(chart), "m_Values");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Index of a day counted from 2015-01-01 = 1, as the app and the stand-in count it. */
	private static int day(LocalDate date) {
		// The first day itself gives 0 + 1 = 1 and the day after it gives 2; the month and hour
		// indexes below build on this numbering.
		return (int) ChronoUnit.DAYS.between(LocalDate.of(2015, 1, 1), date) + 1;
	}

	/** The three charts hold the device's record: months of the year, days of the month, hours 0..24 of the day (kWh). */
	private static void assertChartsShow(ViewElectricActivity charts, Device device, LocalDate date) {
		// Index 0 of months and days stays 0, so index m or d lines up with month m or day d.
		// Hours keeps 25 points, 0 to 24, and hour 24 of day d has index (d - 1) * 24 + 25 = d *
		// 24 + 1, the same slot as hour 0 of day d + 1. Every reading is divided by 1000, so 3700
		// charts as 3.7 kWh.
		float[] months = new float[13], days = new float[date.lengthOfMonth() + 1], hours = new float[25];
		// Month indexes run on across years: the first year's March is 3 and the next year's
		// January is 13.
		for (int m = 1; m <= 12; m++) months[m] = device.monthPc((date.getYear() - 2015) * 12 + m) / 1000f;
		for (int d = 1; d < days.length; d++) days[d] = device.dayPc(day(date.withDayOfMonth(d))) / 1000f;
		for (int h = 0; h < 25; h++) hours[h] = device.hourPc((day(date) - 1) * 24 + 1 + h) / 1000f;
		// The 0.0001 tolerance absorbs float rounding between the app's division and this one.
		assertArrayEquals(months, values(charts, R.id.cc_Year), 0.0001f);
		assertArrayEquals(days, values(charts, R.id.cc_Month), 0.0001f);
		assertArrayEquals(hours, values(charts, R.id.cc_Day), 0.0001f);
		assertEquals(date.getYear() + "", text(charts, R.id.tv_Year));
		assertEquals(date.getMonthValue() + charts.getString(R.string.common_month), text(charts, R.id.tv_month));
		assertEquals(date.getDayOfMonth() + charts.getString(R.string.common_day), text(charts, R.id.tv_Day));
	}

	@Test
	public void onItsWifiChartsShowTheDeviceRecord() {
		ViewElectricActivity charts = charts(true);
		// On the home Wi-Fi the readings must arrive without any query_power_consumption request
		// reaching s_World.
		assertFalse(s_World.requests.contains("query_power_consumption"));
		Device device = s_World.device("DEV000000001");
		assertChartsShow(charts, device, LocalDate.now());
		float today = 0;
		// The day total sums all 25 points while the average below divides by 24; a total of 3.7
		// shows as 3.7, and 3.7 / 24 = 0.154 shows as 0.2.
		for (int h = 0; h < 25; h++) today += device.hourPc((day(LocalDate.now()) - 1) * 24 + 1 + h) / 1000f;
		assertEquals(String.format("%.1f", today) + charts.getString(R.string.common_power_count), text(charts, R.id.tv_TotalDay));
		assertEquals(String.format("%.1f", today / 24) + charts.getString(R.string.common_power_count), text(charts, R.id.tv_AvgDay));
	}

	/** Also draws the screen with native graphics (a sandbox of its own: no UDP there, the app's port 15000 is taken). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void offItsWifiChartsShowTheCloudRecord() throws Exception {
		ViewElectricActivity charts = charts(false);
		// Off the home Wi-Fi the three charts are filled from the cloud, and exactly three power
		// queries are expected, no more.
		assertEquals(3, s_World.requests.stream().filter("query_power_consumption"::equals).count());
		assertChartsShow(charts, s_World.device("DEV000000001"), LocalDate.now());
		// The decor view already has its laid-out size, which sets the bitmap's size. The picture
		// is written to target/electricity.png relative to the working directory, and the quality
		// of 100 has no effect on lossless PNG.
		View screen = charts.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/electricity.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void arrowsStopAtTheirBounds() {
		ViewElectricActivity charts = charts(true);
		LocalDate now = LocalDate.now();
		// This is one press more than the years since the first year, so the last press must leave
		// the year at the first year.
		click(charts, R.id.tv_YearLeft, now.getYear() - 2015 + 1);
		assertEquals("2015", text(charts, R.id.tv_Year));
		// Twelve presses each way reach month 1 and month 12 from any month, and the extra presses
		// prove the arrows stop there; 31 day presses do the same for the 1st and the 31st.
		click(charts, R.id.tv_MonthLeft, 12);
		assertEquals(1 + charts.getString(R.string.common_month), text(charts, R.id.tv_month));
		click(charts, R.id.tv_MonthRight, 12);
		assertEquals(12 + charts.getString(R.string.common_month), text(charts, R.id.tv_month));
		click(charts, R.id.tv_DayLeft, 31);
		assertEquals(1 + charts.getString(R.string.common_day), text(charts, R.id.tv_Day));
		click(charts, R.id.tv_DayRight, 31);
		assertEquals(31 + charts.getString(R.string.common_day), text(charts, R.id.tv_Day));
		// After all the presses the screen sits on the first year's last day, and the charts must
		// hold that day's readings.
		assertChartsShow(charts, s_World.device("DEV000000001"), LocalDate.of(2015, 12, 31));
	}

	@Test
	public void monthArrowsSetTheDayCountAndKeepTheDayInTheMonth() {
		ViewElectricActivity charts = charts(true);
		LocalDate now = LocalDate.now();
		// Steps back to the year after the first one, which is a leap year, then to its January,
		// then to day 31.
		click(charts, R.id.tv_YearLeft, now.getYear() - 2016);
		click(charts, R.id.tv_MonthLeft, now.getMonthValue() - 1);
		click(charts, R.id.tv_DayRight, 31);
		assertChartsShow(charts, s_World.device("DEV000000001"), LocalDate.of(2016, 1, 31));
		// Moving to February shortens the month chart. m_CountX is 30, one more than the month's
		// 29 days because index 0 is kept; label 29 is the last day; and the chosen day 31 is
		// clamped to 29.
		click(charts, R.id.tv_MonthRight, 1);
		assertEquals(30, (int) field(charts.findViewById(R.id.cc_Month), "m_CountX"));
		assertEquals("29", ((String[]) field(charts.findViewById(R.id.cc_Month), "m_DegreeX"))[29]);
		assertChartsShow(charts, s_World.device("DEV000000001"), LocalDate.of(2016, 2, 29));
		// The year before has a 28-day February, so the count drops to 29 and the day to 28, and a
		// further right press cannot go past 28.
		click(charts, R.id.tv_YearLeft, 1);
		assertEquals(29, (int) field(charts.findViewById(R.id.cc_Month), "m_CountX"));
		assertChartsShow(charts, s_World.device("DEV000000001"), LocalDate.of(2015, 2, 28));
		click(charts, R.id.tv_DayRight, 1);
		assertEquals(28 + charts.getString(R.string.common_day), text(charts, R.id.tv_Day));
	}

	@Test
	public void axisScaleRoundsTheLargestValueUpToAStep() {
		Device device = s_World.device("DEV000000001");
		LocalDate now = LocalDate.now();
		// first is the hour index of hour 0 on the month's first day. today and other mark hour 0
		// of today and of another day in the same month: the 2nd when today is the 1st, else the
		// 1st.
		int first = (day(now.withDayOfMonth(1)) - 1) * 24 + 1;
		int today = (day(now) - 1) * 24 + 1, other = (day(now.withDayOfMonth(now.getDayOfMonth() == 1 ? 2 : 1)) - 1) * 24 + 1;
		// The writes are made while holding the device's monitor, so code that locks the device
		// never sees them half done.
		synchronized (device) {
			// Zeroing 32 days of hours covers any month plus the 25th point that spills into the
			// next day, so only the two readings below are left.
			for (int h = first; h < first + 24 * 32; h++) device.hourly.put(h, 0);
			// 3700 at today's hour 5 is 3.7 kWh and 33300 on the other day is 33.3 kWh, so the
			// month total is 37.0.
			device.hourly.put(today + 5, 3700);
			device.hourly.put(other + 5, 33300);
		}
		ViewElectricActivity charts = charts(true);
		String[] decimals = new String[11], whole = new String[11];
		for (int i = 0; i <= 10; i++) {
			decimals[i] = String.format("%.2f", 0.5f * i);
			whole[i] = String.valueOf(5 * i);
		}
		// The day chart's largest value, 3.7, rounds up to 5, with eleven labels from 0.00 to 5.00
		// in steps of 0.5. The month chart's largest value, 33.3, rounds up to 50, with labels
		// from 0 to 50 in steps of 5.
		assertArrayEquals(decimals, (String[]) field(charts.findViewById(R.id.cd_Day), "m_Degrees"));
		assertEquals(5f, (float) field(charts.findViewById(R.id.cc_Day), "m_Max"), 0f);
		assertArrayEquals(whole, (String[]) field(charts.findViewById(R.id.cd_Month), "m_Degrees"));
		assertEquals(50f, (float) field(charts.findViewById(R.id.cc_Month), "m_Max"), 0f);
		String kwh = charts.getString(R.string.common_power_count);
		assertEquals("3.7" + kwh, text(charts, R.id.tv_TotalDay));
		assertEquals("37.0" + kwh, text(charts, R.id.tv_TotalMonth));
		// The month average divides 37 by the month's length, e.g. 37 / 30 = 1.23 shows as 1.2;
		// the day average divides 3.7 by 24.
		assertEquals(String.format("%.1f", 37f / now.lengthOfMonth()) + kwh, text(charts, R.id.tv_AvgMonth));
		assertEquals(String.format("%.1f", 3.7f / 24) + kwh, text(charts, R.id.tv_AvgDay));
	}
}
