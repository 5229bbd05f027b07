/*
 * Drives the sign-in screens against s_World, which holds passwords, issued tokens and SMS codes
 * per phone. login opens a fresh LoginActivity and submits. fillWithSmsCode does the steps
 * register and reset share. Tests then check, with next(...), where the activity went and what the
 * world now stores.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;


import org.junit.Test;

/** Jobs A1-A4: start, log in, register, reset the password. */
public class SignInTest extends AppTest {

	private LoginActivity login(String phone, String password, boolean remember) {
		LoginActivity activity = open(LoginActivity.class, new Intent());
		type(activity, R.id.et_UserName, phone);
		type(activity, R.id.et_Password, password);
		((CheckBox) activity.findViewById(R.id.cb_Remember)).setChecked(remember);
		click(activity, R.id.btn_Login);
		return activity;
	}

	/** Sends the code to the phone, types the code it got, the password and its confirmation, and submits. */
	private static void fillWithSmsCode(NetworkActivity activity, String phone, String password, String confirm) {
		type(activity, R.id.et_Phone, phone);
		click(activity, R.id.tv_SendCode);
		// Waits until the world has issued a code and the send button is disabled, so the code
		// typed below exists.
		waitFor(() -> s_World.smsCode(phone) != null && !activity.findViewById(R.id.tv_SendCode).isEnabled());
		type(activity, R.id.et_Code, s_World.smsCode(phone));
		type(activity, R.id.et_Password, password);
		type(activity, R.id.et_ConfirmPassword, confirm);
		// layout_Register is the submit on both RegisterActivity and ResetActivity.
		click(activity, R.id.layout_Register);
	}

	@Test
	public void startShowsLoginWithAppCreated() {
		LoginActivity activity = open(LoginActivity.class, new Intent());
		assertTrue(activity.getApplication() instanceof DoctorKonApplication);
		assertNotNull(activity.findViewById(R.id.btn_Login));
	}

	@Test
	public void loginKeepsTokenAndOpensDeviceList() {
		LoginActivity activity = login("13800000000", "123456", false);
		waitFor(() -> activity.isFinishing());
		assertEquals(DeviceInfoActivity.class.getName(), next(activity).getComponent().getClassName());
		DoctorKonApplication app = (DoctorKonApplication) activity.getApplication();
		assertEquals(s_World.tokens.get(app.getToken()), "13800000000");
		assertEquals("13800000000", app.getNum());
	}

	@Test
	public void wrongPasswordToastsServerErrorAndClearsField() {
		LoginActivity activity = login("13800000000", "bad", false);
		waitFor(() -> toast() != null);
		// The toast shows the server's own error text, and the password field is emptied for
		// another try.
		assertEquals("wrong password", toast());
		assertEquals("", ((EditText) activity.findViewById(R.id.et_Password)).getText().toString());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void rememberedAccountLogsInByItselfButNotAfterLogout() {
		LoginActivity first = login("13800000000", "123456", true);
		waitFor(() -> first.isFinishing());
		// Takes the first login's started intent, so the check on again below reads the second
		// screen's.
		next(first);
		LoginActivity again = open(LoginActivity.class, new Intent());
		waitFor(() -> again.isFinishing());
		assertEquals(DeviceInfoActivity.class.getName(), next(again).getComponent().getClassName());
		LoginActivity afterLogout = open(LoginActivity.class, new Intent().putExtra(LoginActivity.TAG_START_FROM_LOGOUT, true));
		// Gives an automatic login time to happen; with the logout extra none does, and nothing is
		// started.
		pass(2000);
		assertTrue(!afterLogout.isFinishing());
		assertNull(next(afterLogout));
	}

	@Test
	public void registerWithSmsCodeCreatesAccount() {
		RegisterActivity activity = open(RegisterActivity.class, new Intent());
		fillWithSmsCode(activity, "13700000000", "pw1", "pw2");
		// The other fields keep their values, so only the confirmation is retyped before
		// submitting again.
		assertEquals(activity.getString(R.string.register_error_confirm_password), toast());
		type(activity, R.id.et_ConfirmPassword, "pw1");
		click(activity, R.id.layout_Register);
		waitFor(() -> activity.isFinishing());
		assertEquals(DeviceInfoActivity.class.getName(), next(activity).getComponent().getClassName());
		// The account is stored with the first password, pw1.
		assertEquals("pw1", s_World.passwords.get("13700000000"));
	}

	@Test
	public void resetNeedsMatchingPasswordsThenChangesIt() {
		ResetActivity activity = open(ResetActivity.class, new Intent());
		fillWithSmsCode(activity, "13800000000", "newpw", "other");
		assertEquals(activity.getString(R.string.register_error_confirm_password), toast());
		type(activity, R.id.et_ConfirmPassword, "newpw");
		click(activity, R.id.layout_Register);
		waitFor(() -> activity.isFinishing());
		// Logging in with the new password shows the reset reached the world.
		LoginActivity again = login("13800000000", "newpw", false);
		waitFor(() -> again.isFinishing());
	}
}
