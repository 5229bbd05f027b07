/*
 * Exercises the infrared code screens: brand list, model list, key test and save, auto match, and
 * the code download for a row whose model the server already knows. It also checks the app's
 * vendor API request and reply. Screens are opened one by one from the intents their parents
 * start, and results are handed back with back. Device state is read from s_World's Device, while
 * expected pulses and code lists come from Vendor, so each assertion compares what the app sent
 * with what the vendor serves.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privaria.smarthome.DB.ControllerHelper;
import com.privaria.smarthome.DB.ControllerPulseHelper;
import com.privaria.smarthome.Net.Http.Methods.GetBrands;
import com.privaria.smarthome.Structs.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Device;
import standin.Vendor;

/** Jobs D1-D3 and B8: brand and model lists, key test and save, auto match, code download. */
public class CodeMatchTest extends AppTest {

	/**
	 * Bedroom's id, the device these screens work for.
	 */
	private static final String BEDROOM = "DEV000000002";

	/** The phone on the home Wi-Fi, where the list's status poll has found the device at its address. */
	private static void onHomeWifi(String knownDevice) {
		Context ctx = RuntimeEnvironment.getApplication();
		onWifi("HomeWifi");
		if (knownDevice != null) {
			((DoctorKonApplication) ctx).refreshAddress(knownDevice, "127.0.0.1", "HomeWifi");
		}
	}

	/** Logs in, leaves the first-use screen, and waits for the list and its first status poll. */
	private static DeviceInfoActivity home() {
		// No address is known yet; home's own poll must find Bedroom.
		onHomeWifi(null);
		LoginActivity login = signIn("13800000000");
		// The intent the login started opens the list, with window focus given as on screen.
		DeviceInfoActivity home = Robolectric.buildActivity(DeviceInfoActivity.class, next(login)).setup().windowFocusChanged(true).get();
		shadowOf(home).receiveResult(next(home), Activity.RESULT_CANCELED, null);
		waitFor(() -> home.m_Devices.size() > 0);
		// 11 s of app time lets the poll run; Bedroom's address is then awaited.
		pass(11000);
		waitFor(() -> ((DoctorKonApplication) home.getApplication()).getAddress(BEDROOM) != null);
		return home;
	}

	private static DeviceInfo row(DeviceInfoActivity home, String id) {
		for (DeviceInfo d : home.m_Devices) {
			if (id.equals(d.getDeviceId())) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Depth-first walk collecting every TextView with exactly this text, in layout order.
	 */
	private static List<TextView> texts(View root, String text) {
		List<TextView> out = new ArrayList<>();
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			out.add((TextView) root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i), text));
			}
		}
		return out;
	}

	/** Taps the row showing the text. */
	private static void tap(Activity activity, String text) {
		// Takes the first match and climbs to the nearest ancestor with a click listener, since
		// rows handle the click, not their text.
		View v = texts(activity.getWindow().getDecorView(), text).get(0);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The title list groups of a brand or model screen: title → row names. */
	private static Map<String, List<String>> groups(Activity activity) {
		Map<String, List<String>> out = new LinkedHashMap<>();
		ViewGroup all = activity.findViewById(R.id.layout_Brands);
		for (int i = 0; i < all.getChildCount(); i++) {
			// Each child of layout_Brands is one group: the view with id 5 holds its rows and the
			// one with id 4 its title; LinkedHashMap keeps screen order, so toString lists groups
			// top to bottom.
			ViewGroup rows = all.getChildAt(i).findViewById(5);
			List<String> names = new ArrayList<>();
			for (int j = 0; j < rows.getChildCount(); j++) {
				names.add(((TextView) rows.getChildAt(j).findViewById(R.id.tv_Name)).getText().toString());
			}
			out.put(((TextView) all.getChildAt(i).findViewById(4)).getText().toString(), names);
		}
		return out;
	}

	/** The result of a finished child handed to its parent, as Android does. */
	private static void back(Activity parent, Intent started, Activity child) {
		// Only a finishing child has a result to hand back.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static BrandSelectActivity brands(Intent intent) {
		BrandSelectActivity brands = open(BrandSelectActivity.class, intent);
		// m_BrandsViews is set once the brand list has been built.
		waitFor(() -> brands.m_BrandsViews != null);
		return brands;
	}

	private static ModelSelectActivity models(BrandSelectActivity brands, String brand) {
		tap(brands, brand);
		ModelSelectActivity models = open(ModelSelectActivity.class, next(brands));
		waitFor(() -> models.m_Models != null);
		return models;
	}

	private static ModelSelectActivity models(String brand) {
		return models(brands(new Intent().putExtra("device_id", BEDROOM)), brand);
	}

	private static Intent nextOf(Activity activity, Class<?> type) {
		// Consumes the next start and fails if it targets another screen.
		Intent intent = next(activity);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void brandsGroupByPinyinAndSearchByEitherName() {
		BrandSelectActivity brands = brands(new Intent().putExtra("device_id", BEDROOM));
		Map<String, List<String>> letters = groups(brands);
		// Grouped under the first letter of each name's pinyin, letters in order; 海尔 and 海信 share
		// H.
		assertEquals("{D=[大金], G=[格力], H=[海尔, 海信], M=[美的], Z=[志高]}", letters.toString());
		// "gree" matches 格力 by its other name; while searching there is one group titled with the
		// query.
		type(brands, R.id.et_Search, "gree");
		assertEquals("{gree=[格力]}", groups(brands).toString());
		type(brands, R.id.et_Search, "海");
		assertEquals("{海=[海尔, 海信]}", groups(brands).toString());
		type(brands, R.id.et_Search, "");
		assertEquals(letters, groups(brands));
		tap(brands, "格力");
		Intent intent = nextOf(brands, ModelSelectActivity.class);
		// Gree's dmf_id 1 and the device id are passed on.
		assertEquals(1, intent.getIntExtra("dmf_id", 0));
		assertEquals(BEDROOM, intent.getStringExtra("device_id"));
	}

	@Test
	public void modelsListFilterOpenKeyTestOrAutoMatchAndShowNoMatch() {
		ModelSelectActivity models = models("格力");
		// Row text joins model name and description in brackets; YB0F2 has no description.
		assertEquals("{K=[KFR-35GW(格力 KFR-35GW 挂机), KFR-72LW(格力 KFR-72LW 柜机)], Y=[YB0F2]}", groups(models).toString());
		assertEquals(View.GONE, models.findViewById(R.id.tv_NoMatch).getVisibility());
		// Search also matches descriptions: only the model whose description has 柜机 remains.
		type(models, R.id.et_Search, "柜机");
		assertEquals("{柜机=[KFR-72LW(格力 KFR-72LW 柜机)]}", groups(models).toString());
		tap(models, "KFR-72LW(格力 KFR-72LW 柜机)");
		Intent keyTest = nextOf(models, KeyTestActivity.class);
		// Key test gets the model id 1002, not the brand id.
		assertEquals(1002, keyTest.getIntExtra("dmf_id", 0));
		assertEquals(BEDROOM, keyTest.getStringExtra("device_id"));
		click(models, R.id.btn_AutoMatch);
		// Auto match gets the brand id 1.
		assertEquals(1, nextOf(models, AutoMatchActivity.class).getIntExtra("dmf_id", 0));
		ModelSelectActivity none = models("志高");
		// 志高 has no models: tv_NoMatch is shown and there are no groups.
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_NoMatch).getVisibility());
		assertEquals(0, groups(none).size());
	}

	@Test
	public void unmatchedDeviceIsMatchedThroughBrandModelKeyTestAndSave() {
		DeviceInfoActivity home = home();
		// Tapping an unmatched row opens the brand list.
		tap(home, "Bedroom");
		Intent toBrands = nextOf(home, BrandSelectActivity.class);
		BrandSelectActivity brands = brands(toBrands);
		tap(brands, "格力");
		Intent toModels = next(brands);
		ModelSelectActivity models = open(ModelSelectActivity.class, toModels);
		waitFor(() -> models.m_Models != null);
		tap(models, "YB0F2");
		Intent toKeys = next(models);
		KeyTestActivity keys = open(KeyTestActivity.class, toKeys);
		waitFor(() -> keys.m_List != null);
		Device device = s_World.device(BEDROOM);
		// Each button sends its key to the device; the wait is for s_World's device to report that
		// key with no request in flight, and the pulse must equal the vendor's for model 1003, the
		// model of YB0F2.
		int[] buttons = {R.id.layout_PowerOn, R.id.layout_temp_hot, R.id.layout_TempCold, R.id.layout_PowerOff};
		String[] codes = {"POWERON", "SC27F1", "SC25F1", "POWEROFF"};
		for (int i = 0; i < 4; i++) {
			String code = codes[i];
			click(keys, buttons[i]);
			waitFor(() -> code.equals(device.lastTestKey) && !keys.m_NetworkAccessing);
			assertEquals(Vendor.pulse(1003, code), device.lastTestPulse);
		}
		click(keys, R.id.btn_Save);
		// Progress starts at 1% while codes are written to the device.
		assertEquals("Saving… (1%)", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Waits for more than 25 codes, then for the screen to finish with "Saved.".
		waitFor(() -> device.codes.size() > 25);
		waitFor(() -> keys.isFinishing());
		assertEquals("Saved.", toast());
		assertEquals(1003, device.modelId);
		// The device holds every code of 1003 in the vendor's order; the local DB has the same
		// count and a controller with model 1003.
		assertEquals(Vendor.codes(1003), new ArrayList<>(device.codes.keySet()));
		assertEquals(Vendor.codes(1003).size(), ControllerPulseHelper.newInstance(keys).getAllCodes(BEDROOM).size());
		assertEquals(1003, ControllerHelper.newInstance(keys).getController(BEDROOM).getModelId());
		// Results are handed back leaf first: key test, models, brands, home.
		back(models, toKeys, keys);
		back(brands, toModels, models);
		back(home, toBrands, brands);
		// Home marks the row matched with model 1003; a second tap now opens details, whose power
		// button turns the device on.
		waitFor(() -> row(home, BEDROOM).getMatched() && !home.m_NetworkAccessing);
		assertEquals(1003, row(home, BEDROOM).getModelId());
		tap(home, "Bedroom");
		DeviceDetailsActivity details = open(DeviceDetailsActivity.class, nextOf(home, DeviceDetailsActivity.class));
		waitFor(() -> !details.m_NetworkAccessing);
		click(details, R.id.img_Power);
		waitFor(() -> device.on);
	}

	@Test
	public void saveShowsRetryAfterRepeatedFailuresAndWaitsForTheDownload() {
		// Address known, no login.
		onHomeWifi(BEDROOM);
		ModelSelectActivity models = models("大金");
		tap(models, "FTXS35(大金 FTXS35)");
		KeyTestActivity keys = open(KeyTestActivity.class, next(models));
		// Save before the code list has downloaded only toasts.
		click(keys, R.id.btn_Save);
		assertEquals(keys.getString(R.string.key_test_downloading_pulse), toast());
		waitFor(() -> keys.m_List != null);
		Device device = s_World.device(BEDROOM);
		// With the device offline, Save keeps failing: no popup at 24 s, a retry popup showing by
		// 31 s.
		device.online = false;
		click(keys, R.id.btn_Save);
		pass(24000);
		assertNull(keys.m_PopupWindow);
		pass(7000);
		assertTrue(keys.m_PopupWindow.isShowing());
		// Back online, the popup's Ok tries again and saves the codes of model 4002, FTXS35.
		device.online = true;
		keys.m_PopupWindow.getContentView().findViewById(R.id.btn_Ok).performClick();
		waitFor(() -> keys.isFinishing());
		assertEquals(Vendor.codes(4002), new ArrayList<>(device.codes.keySet()));
	}

	@Test
	public void autoMatchWalksCandidatesAndYesOpensKeyTest() {
		onHomeWifi(BEDROOM);
		ModelSelectActivity models = models("格力");
		click(models, R.id.btn_AutoMatch);
		AutoMatchActivity match = open(AutoMatchActivity.class, next(models));
		TextView progress = match.findViewById(R.id.tv_Progress);
		// Two candidates for 格力, models 1001 and 1002.
		waitFor(() -> "Code 1 of 2".equals(progress.getText().toString()));
		Device device = s_World.device(BEDROOM);
		click(match, R.id.img_Power);
		// Power sends the current candidate's POWERON pulse.
		waitFor(() -> Vendor.pulse(1001, "POWERON").equals(device.lastTestPulse) && !match.m_NetworkAccessing);
		click(match, R.id.btn_No);
		assertEquals("Code 2 of 2", progress.getText().toString());
		click(match, R.id.img_Power);
		waitFor(() -> Vendor.pulse(1002, "POWERON").equals(device.lastTestPulse));
		click(match, R.id.btn_No);
		// No on the last candidate toasts and stays on it, so Yes opens key test for 1002.
		assertEquals(match.getString(R.string.auto_match_alert_at_last), toast());
		click(match, R.id.btn_Yes);
		assertEquals(1002, nextOf(match, KeyTestActivity.class).getIntExtra("dmf_id", 0));
	}

	@Test
	public void autoMatchWithoutCandidatesOffersNoModel() {
		ModelSelectActivity models = models("大金");
		click(models, R.id.btn_AutoMatch);
		AutoMatchActivity match = open(AutoMatchActivity.class, next(models));
		TextView progress = match.findViewById(R.id.tv_Progress);
		// 大金 has no candidates: Yes and power are disabled, and No toasts at once.
		waitFor(() -> "Code 0 of 0".equals(progress.getText().toString()));
		assertFalse(match.findViewById(R.id.btn_Yes).isEnabled());
		assertFalse(match.findViewById(R.id.img_Power).isEnabled());
		click(match, R.id.btn_No);
		assertEquals(match.getString(R.string.auto_match_alert_at_last), toast());
	}

	@Test
	public void rowWithServerModelDownloadsCodesAndNonMasterCannotMatch() {
		Device office = s_World.device("DEV000000003");
		// Office is granted to this account as non-master, with cloud model 0; Living room keeps
		// its server model, 1001.
		office.grants.put("13800000000", "Me");
		office.cloudModelId = 0;
		DeviceInfoActivity home = home();
		tap(home, "Office");
		// A non-master tap toasts and starts nothing.
		assertEquals(home.getString(R.string.edit_device_no_master), toast());
		assertNull(next(home));
		tap(home, "Living room");
		Intent[] started = new Intent[1];
		// The assignment inside the condition keeps the intent the wait found.
		waitFor(() -> (started[0] = next(home)) != null);
		assertEquals(DeviceDetailsActivity.class.getName(), started[0].getComponent().getClassName());
		// By the time details is started, controller 1001 and all its codes are saved locally.
		assertEquals(1001, ControllerHelper.newInstance(home).getController("DEV000000001").getModelId());
		assertEquals(Vendor.codes(1001), ControllerPulseHelper.newInstance(home).getAllCodes("DEV000000001"));
	}

	/** The request and reply of the vendor API as the app builds and checks them. */
	private static class Probe extends GetBrands {
		Probe() {
			super(1, RuntimeEnvironment.getApplication());
		}

		String request() {
			return getParams();
		}
	}

	private static String post(String msg) throws Exception {
		// POSTs a form body msg=<URL-encoded request> to process.action under the smarthome.vendor
		// base URL and returns the reply body as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("smarthome.vendor") + "process.action").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("msg=" + URLEncoder.encode(msg, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void vendorKeyIsCheckedBothWays() throws Exception {
		// A genuine request and reply parse with error 0 and six brands.
		Probe good = new Probe();
		String reply = post(good.request());
		good.parse(reply);
		assertEquals(0, good.getErrorCode());
		assertEquals(6, good.getBrands().size());
		Probe forged = new Probe();
		// Changing one brand name in the reply fails the app's check: error 5, no brands.
		forged.parse(reply.replace("Gree", "Gref"));
		assertEquals(5, forged.getErrorCode());
		assertNull(forged.getBrands());
		Probe wrongKey = new Probe();
		// A request with another key gets a reply the app rejects with error 5.
		wrongKey.parse(post(wrongKey.request().replaceAll("<key>\\w+</key>", "<key>0123456789abcdef0123456789abcdef</key>")));
		assertEquals(5, wrongKey.getErrorCode());
		assertNull(wrongKey.getBrands());
		Probe errorPage = new Probe();
		// A non-XML page, and a reply without its timestamp, also give error 5.
		errorPage.parse("<html><body>502 Bad Gateway</body></html>");
		assertEquals(5, errorPage.getErrorCode());
		Probe noTimestamp = new Probe();
		noTimestamp.parse(reply.replaceAll("<timestamp>\\d+</timestamp>", ""));
		assertEquals(5, noTimestamp.getErrorCode());
	}
}
