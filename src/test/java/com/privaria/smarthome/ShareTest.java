/*
 * Shares a screenshot from the device list's share row, the charts' sliding menu and the app's own
 * share dialog, and checks what reaches each SDK class through its SENT list. share taps a target,
 * checks that the file named by the share_bitmap extra is non-empty and opens ShareActivity with
 * that intent; post then types text and confirms. WeChat targets send at once and close, while the
 * two Weibo targets wait for typed text.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.smarthome.Share.AccessTokenKeeper;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs J1 (a screenshot to WeChat and Weibo) and J2 (the app through the system share). */
public class ShareTest extends AppTest {

	@Before
	public void emptySdks() {
		// Reset before every test together with the SENT lists, so index 0 always means this
		// test's first send.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WXAPIFactory.SENT.clear();
		WeiboAPI.SENT.clear();
		WeiboShareSDK.SENT.clear();
	}

	/** Taps a share target on a screen and opens the share screen it starts, showing the screenshot. */
	private static ShareActivity share(Activity from, View target) {
		target.performClick();
		Intent intent = next(from);
		assertTrue(new java.io.File(intent.getStringExtra("share_bitmap")).length() > 0);
		ShareActivity share = open(ShareActivity.class, intent);
		pass(100);
		return share;
	}

	/** A target of the list's share row, the row after the devices. */
	private static View shareRow(DeviceInfoActivity list, int target) {
		ViewGroup rows = list.findViewById(R.id.layout_devices);
		// The share row is the last child of layout_devices, after every device row.
		return rows.getChildAt(rows.getChildCount() - 1).findViewById(target);
	}

	private static void post(ShareActivity share, String text) {
		// A drawable here means the screenshot was loaded into the preview before anything is
		// typed.
		assertNotNull(((ImageView) share.findViewById(R.id.img_View)).getDrawable());
		type(share, R.id.et_Content, text);
		click(share, R.id.btn_Ok);
		pass(100);
	}

	@Test
	public void listShareRowSendsTheScreenshotToEachTarget() {
		DeviceInfoActivity list = ElectricityTest.deviceList(false);
		// Both WeChat targets finish without any text. Their sends are recorded in tap order:
		// friend (session scene), then timeline.
		assertTrue(share(list, shareRow(list, R.id.layout_WeixinFriend_appned)).isFinishing());
		assertTrue(share(list, shareRow(list, R.id.layout_weixin_append)).isFinishing());
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.SENT.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.SENT.get(1).scene);
		assertNotNull(WXAPIFactory.SENT.get(1).message.mediaObject.bitmap);

		ShareActivity tencent = share(list, shareRow(list, R.id.layout_weibo_tencent_append));
		post(tencent, "my electricity");
		assertTrue(tencent.isFinishing());
		assertEquals("my electricity", WeiboAPI.SENT.get(0).text);
		assertNotNull(WeiboAPI.SENT.get(0).pic);

		ShareActivity sina = share(list, shareRow(list, R.id.layout_weibo_append));
		post(sina, "my devices");
		assertTrue(sina.isFinishing());
		WeiboMultiMessage message = WeiboShareSDK.SENT.get(0).multiMessage;
		assertEquals("my devices", message.textObject.text);
		assertNotNull(message.imageObject.bitmap);
		// A successful Sina send leaves an access token stored for later shares.
		assertNotNull(AccessTokenKeeper.readAccessToken(sina));
	}

	/** Native graphics draw the wide chart into the screenshot (a sandbox without UDP: the cloud path). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void chartsMenuSharesTheChartScreenshot() {
		DeviceInfoActivity list = ElectricityTest.deviceList(false);
		list.findViewById(R.id.tv_Eletric).performClick();
		ViewElectricActivity charts = open(ViewElectricActivity.class, next(list));
		// m_ProgressDialog turns null once loading has ended, so the screenshot is taken of a
		// loaded chart.
		waitFor(() -> charts.m_ProgressDialog == null);
		click(charts, R.id.btn_Menu);
		// The share targets live in the sliding menu, so it must be showing before one is tapped.
		assertTrue(charts.getSlidingMenu().isMenuShowing());
		assertTrue(share(charts, charts.findViewById(R.id.layout_WeixinFriend_appned)).isFinishing());
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.SENT.get(0).scene);
		assertNotNull(WXAPIFactory.SENT.get(0).message.mediaObject.bitmap);
	}

	@Test
	public void typeWithoutHandlerOrFailedTencentAuthToastsAndCloses() {
		DeviceInfoActivity list = ElectricityTest.deviceList(false);
		shareRow(list, R.id.layout_weibo_tencent_append).performClick();
		Intent tencent = next(list);
		// Copies the Tencent intent but sets share_type 4, which ShareActivity has no handler for;
		// it toasts share_auth_failed and finishes straight away.
		ShareActivity twitter = open(ShareActivity.class, new Intent(tencent).putExtra("share_type", 4));
		assertEquals(twitter.getString(R.string.share_auth_failed), toast());
		assertTrue(twitter.isFinishing());
		// Makes the next Tencent auth fail, so the unchanged intent also ends in the toast and
		// nothing is sent.
		AuthHelper.failNext = true;
		ShareActivity failed = open(ShareActivity.class, tencent);
		waitFor(() -> failed.isFinishing());
		assertEquals(failed.getString(R.string.share_auth_failed), toast());
		assertTrue(WeiboAPI.SENT.isEmpty());
	}

	@Test
	public void failedShareToastsAndStaysOpen() {
		DeviceInfoActivity list = ElectricityTest.deviceList(false);
		// Only the next Sina send fails: the first post toasts and keeps the screen open for a
		// retry, and the second succeeds and closes it.
		WeiboShareSDK.failNext = true;
		ShareActivity sina = share(list, shareRow(list, R.id.layout_weibo_append));
		post(sina, "again");
		assertEquals(sina.getString(R.string.share_auth_failed), toast());
		assertFalse(sina.isFinishing());
		post(sina, "again");
		assertTrue(sina.isFinishing());
	}

	@Test
	public void shareTheAppListsReceivingAppsAndStartsTheChosen() {
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		// Registers a mail activity that accepts ACTION_SEND of images, the kind of intent the
		// share dialog lists receivers for.
		ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
		info.nonLocalizedLabel = "Mail";
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// Turns the checked exception into a test failure.
			throw new AssertionError(e);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);
		UserInfoActivity user = open(UserInfoActivity.class, new Intent().putExtra("has_bind", true));
		click(user, R.id.layout_Share);
		ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.lst_Apps);
		// The dialog's ListView is not laid out on its own here; populateItems creates its rows so
		// getChildAt can reach them.
		shadowOf(apps).populateItems();
		assertEquals(1, apps.getChildCount());
		assertEquals("Mail", ((TextView) apps.getChildAt(0).findViewById(R.id.tv_AppName)).getText().toString());
		apps.getChildAt(0).performClick();
		Intent started = next(user);
		assertEquals(mail, started.getComponent());
		assertEquals(Intent.ACTION_SEND, started.getAction());
		// Besides the chosen component, the started intent carries a text extra, and picking an
		// app closes the dialog.
		assertNotNull(started.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
