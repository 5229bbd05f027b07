/*
 * Checks the user info screen and what it opens: logout, the update check, sharing the app,
 * language and modes. userInfo and go open screens through UserSteps. A started screen's outcome
 * is handed back with result(...), and ShadowDialog.getLatestDialog() reads whichever dialog the
 * last click showed.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs I1 (user info), A5 (log out), the update check, J2 (share the app), I7 (language), I8 (modes). */
public class UserInfoTest extends UserSteps {

	@Test
	public void userInfoFromDeviceListShowsNumberAndLogsOut() {
		signIn(OWNER);
		DeviceInfoActivity list = open(DeviceInfoActivity.class, new Intent());
		click(list, R.id.btn_Info);
		Intent request = next(list);
		UserInfoActivity info = open(UserInfoActivity.class, request);
		assertEquals(OWNER, ((TextView) info.findViewById(R.id.tv_Phone)).getText().toString());
		click(info, R.id.layout_Logout);
		Intent login = next(info);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// This extra is what stops LoginActivity from logging a remembered account back in, as
		// SignInTest shows.
		assertTrue(login.getBooleanExtra(LoginActivity.TAG_START_FROM_LOGOUT, false));
		assertTrue(info.isFinishing());
		// Handing UserInfoActivity's result to the device list makes the list close as well.
		result(list, request, info);
		assertTrue(list.isFinishing());
	}

	@Test
	public void checkForUpdateSaysLatestThenOffersNewer() {
		UserInfoActivity info = userInfo();
		click(info, R.id.layout_Update);
		// The check answers later, so wait until the dialog's content view exists before reading
		// it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_Content) != null);
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_Content).endsWith("已是最新版本"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_Cancel).performClick();
		// Raising the world's update version makes the next check offer a newer version.
		s_World.updateVersion = 2;
		click(info, R.id.layout_Update);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_Title) != null);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本(1.2)", text(alert, R.id.tv_Title));
		alert.findViewById(R.id.btn_Ok).performClick();
		Intent view = next(info);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Ok opens the apk under the world's base URL with an ACTION_VIEW intent.
		assertEquals(s_World.base() + "files/app.apk", view.getDataString());
	}

	@Test
	public void shareTheAppStartsTheChosenApp() {
		UserInfoActivity info = userInfo();
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "org.example.mail";
		app.activityInfo.name = "org.example.mail.Send";
		app.nonLocalizedLabel = "Mail";
		shadowOf(info.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*"), app);
		click(info, R.id.layout_Share);
		ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.lst_Apps);
		// Lets the dialog's list lay out its rows before getChildAt(0).
		pass(100);
		assertEquals("Mail", ((TextView) apps.getChildAt(0).findViewById(R.id.tv_AppName)).getText().toString());
		apps.getChildAt(0).performClick();
		Intent send = next(info);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("org.example.mail.Send", send.getComponent().getClassName());
	}

	@Test
	public void languageChoiceIsShownAgainOnReopen() {
		UserInfoActivity info = userInfo();
		LanguageActivity language = go(info, R.id.layout_Language, LanguageActivity.class);
		// English is preselected. After Simplified Chinese is chosen and the screen left, a new
		// LanguageActivity shows the new choice, with the English tick INVISIBLE rather than GONE.
		assertEquals(View.VISIBLE, language.findViewById(R.id.img_EngSelect).getVisibility());
		click(language, R.id.layout_SimpleChinese);
		click(language, R.id.btn_Back);
		LanguageActivity again = go(info, R.id.layout_Language, LanguageActivity.class);
		assertEquals(View.VISIBLE, again.findViewById(R.id.img_SimSelect).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.img_EngSelect).getVisibility());
	}

	@Test
	public void newModeIsListedEditedAndKeptOnReopen() {
		UserInfoActivity info = userInfo();
		ModeSelectActivity modes = go(info, R.id.layout_Mode, ModeSelectActivity.class);
		// With no modes stored, ModeSelectActivity starts ModeSettingActivity by itself, so its
		// intent is already waiting.
		Intent add = next(modes);
		ModeSettingActivity setting = open(ModeSettingActivity.class, add);
		type(setting, R.id.et_Title, "Night");
		// One decrease here is why the edit screen later shows 25°C: the chosen temperature is
		// saved with the mode.
		click(setting, R.id.img_Decrease);
		click(setting, R.id.btn_Save);
		assertTrue(setting.isFinishing());
		result(modes, add, setting);
		pass(100);
		assertEquals("[Night]", texts(modes, R.id.tv_Mode).toString());
		// Selecting the mode first makes layout_Edit open the setting screen for it.
		clickText(modes, "Night");
		pass(100);
		click(modes, R.id.layout_Edit);
		ModeSettingActivity edit = opened(modes, ModeSettingActivity.class);
		assertEquals("25°C", ((TextView) edit.findViewById(R.id.tv_Temp)).getText().toString());
		type(edit, R.id.et_Title, "Sleep");
		click(edit, R.id.btn_Save);
		ModeSelectActivity again = go(info, R.id.layout_Mode, ModeSelectActivity.class);
		pass(100);
		assertEquals("[Sleep]", texts(again, R.id.tv_Mode).toString());
		// With a mode stored, the list no longer opens the setting screen on its own.
		assertEquals(null, next(again));
	}

	@Test
	public void modeNameIsRequiredAndUnique() {
		UserInfoActivity info = userInfo();
		ModeSelectActivity modes = go(info, R.id.layout_Mode, ModeSelectActivity.class);
		// Picks up the setting screen that the empty list started by itself.
		ModeSettingActivity first = opened(modes, ModeSettingActivity.class);
		click(first, R.id.btn_Save);
		assertEquals(first.getString(R.string.mode_empty_name_toast), toast());
		assertFalse(first.isFinishing());
		type(first, R.id.et_Title, "Home");
		click(first, R.id.btn_Save);
		assertTrue(first.isFinishing());
		ModeSelectActivity list = go(info, R.id.layout_Mode, ModeSelectActivity.class);
		pass(100);
		// With a mode present, the "+" row adds another.
		clickText(list, "+");
		ModeSettingActivity second = opened(list, ModeSettingActivity.class);
		// The trailing space is trimmed before the uniqueness check, so "Home " collides with
		// "Home". The field is cleared and the screen stays open.
		type(second, R.id.et_Title, "Home ");
		click(second, R.id.btn_Save);
		assertEquals(second.getString(R.string.mode_exsit_name_toast, "Home"), toast());
		assertEquals("", ((TextView) second.findViewById(R.id.et_Title)).getText().toString());
		assertFalse(second.isFinishing());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
