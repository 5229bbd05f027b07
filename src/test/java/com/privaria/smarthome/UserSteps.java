/*
 * Test helpers that drive screens by clicking views and following the intents they start. go
 * clicks a view and hands over to opened, which checks that the next started intent names the
 * expected activity and then opens it with that intent. result feeds a finished screen's result
 * back to the screen that started it. texts, withText and clickText all read the window's view
 * tree through collect, a depth-first walk that skips hidden views.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Moves of a signed-in user through the user info screen and the screens it opens. */
public abstract class UserSteps extends AppTest {

	protected static final String OWNER = "13800000000";
	protected static final String OTHER = "13900000000";

	/** The user info screen as the device list opens it for an account with bound devices. */
	protected static UserInfoActivity userInfo() {
		return open(UserInfoActivity.class, new Intent().putExtra("has_bind", true));
	}

	/** Clicks the view and opens the screen it starts, which must be of the given class. */
	protected static <T extends Activity> T go(Activity from, int id, Class<T> type) {
		click(from, id);
		return opened(from, type);
	}

	protected static <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent intent = next(from);
		// Compares class names, so a screen of another class fails here before it is opened.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Hands the result of a finished screen to the screen that started it with this intent. */
	protected static void result(Activity caller, Intent request, Activity done) {
		// The request must be an intent the caller started, so Robolectric can match it to its
		// request code; the result code and data come from the finished screen's shadow.
		shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** The texts of all shown views with this id, in screen order. */
	protected static List<String> texts(Activity activity, int id) {
		return texts(activity.getWindow().getDecorView(), id);
	}

	protected static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<>();
		collect(root, id, out, null);
		return out;
	}

	/** The view showing exactly this text. */
	protected static View withText(Activity activity, String text) {
		List<View> found = new ArrayList<>();
		// collect ignores what the predicate returns; adding each matching TextView to found is
		// the side effect that counts, so with duplicates the first in walk order wins.
		collect(activity.getWindow().getDecorView(), 0, null, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()) && found.add(v));
		assertNotNull("no view shows " + text, found.isEmpty() ? null : found.get(0));
		return found.get(0);
	}

	/** Clicks the row (the nearest clickable view) that shows this text. */
	protected static void clickText(Activity activity, String text) {
		View v = withText(activity, text);
		// Walks up from the label to its first clickable ancestor, so the whole row gets the
		// click; some ancestor must be clickable.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static void collect(View v, int id, List<String> out, java.util.function.Predicate<View> test) {
		// A view that is not visible ends the walk for its whole subtree, so texts inside GONE or
		// INVISIBLE containers are never reported.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (out != null && v.getId() == id && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (test != null) {
			test.test(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out, test);
			}
		}
	}
}
