/*
 * Drives the messages screen against s_World: each test seeds the owner's inbox through message,
 * signs in, opens the list from user info and reads rows straight from the list's adapter.
 * messages is the one wait point. It returns only after the network flag has dropped and the
 * adapter holds the expected count, so every later row, content or click call sees a settled list.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Jobs H1 (messages) and H2 (answering a grant request), and the order the four kinds merge in. */
public class MessagesTest extends UserSteps {

	/**
	 * Every message names device DEV000000001 and comes from OTHER. The alias fills both alias
	 * fields, and the third test finds its fetch marker inside the rendered text.
	 */
	private static void message(String type, String alias) throws Exception {
		s_World.addMessage(OWNER, new JSONObject().put("type", type).put("weird_id", "DEV000000001")
				.put("mobile_number", OTHER).put("alias_message", alias).put("weird_alias", alias));
	}

	/** Opens the messages from the user info screen and waits for the given number of rows. */
	private static MessageActivity messages(UserInfoActivity info, int count) {
		MessageActivity activity = go(info, R.id.layout_Message, MessageActivity.class);
		// The count is checked besides the flag because the flag alone does not say the adapter
		// has been refilled.
		waitFor(() -> !activity.m_NetworkAccessing && list(activity).getAdapter().getCount() == count);
		pass(100);
		return activity;
	}

	private static ListView list(MessageActivity activity) {
		return activity.findViewById(R.id.lst_News);
	}

	/** The row the app's adapter draws at this position. */
	private static View row(MessageActivity activity, int position) {
		// Builds a fresh view each call, with no convertView. A performClick on it reaches only
		// listeners the adapter set on the row itself, not the ListView's item click.
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	private static String content(MessageActivity activity, int position) {
		return ((TextView) row(activity, position).findViewById(R.id.tv_Content)).getText().toString();
	}

	@Test
	public void messagesAreStoredMarkedReadAndDeleted() throws Exception {
		message("authroized", "Office");
		message("revoke", "Bedroom");
		signIn(OWNER);
		UserInfoActivity info = userInfo();
		MessageActivity first = messages(info, 2);
		// Opening the top message marks it read: after reopening, that row's title is expected
		// grey and the untouched row's title blue.
		row(first, 0).performClick();
		click(first, R.id.btn_Back);
		MessageActivity again = messages(info, 2);
		// Row 0 is the revoke message although it was added second, so rows are not in insertion
		// order.
		assertEquals("Your access to Bedroom was revoked.", content(again, 0));
		assertEquals(Color.rgb(128, 128, 128), ((TextView) row(again, 0).findViewById(R.id.tv_Title)).getCurrentTextColor());
		assertEquals(Color.rgb(0, 0xa7, 0xff), ((TextView) row(again, 1).findViewById(R.id.tv_Title)).getCurrentTextColor());
		click(again, R.id.btn_Edit);
		click(again, R.id.tv_All);
		// Edit, select all, then delete. The empty list on reopening below shows the deletion
		// outlived this screen, not just its adapter.
		click(again, R.id.btn_Delete);
		pass(100);
		assertEquals(0, list(again).getAdapter().getCount());
		click(again, R.id.btn_Back);
		messages(info, 0);
	}

	@Test
	public void grantRequestIsAnsweredWithNickname() throws Exception {
		message("grant", "Please let me in");
		signIn(OWNER);
		MessageActivity messages = messages(userInfo(), 1);
		row(messages, 0).performClick();
		Intent request = next(messages);
		RemoteGrantActivity grant = open(RemoteGrantActivity.class, request);
		assertEquals("Phone: " + OTHER, ((TextView) grant.findViewById(R.id.tv_Phone)).getText().toString());
		type(grant, R.id.et_Content, "Neighbour");
		click(grant, R.id.btn_Ok);
		result(messages, request, grant);
		waitForToast(messages.getString(R.string.news_grant_success));
		assertEquals("Neighbour", s_World.device("DEV000000001").grants.get(OTHER));
	}

	@Test
	public void messagesOfAllKindsMergeNewestFirst() throws Exception {
		signIn(OWNER);
		UserInfoActivity info = userInfo();
		// Each pair is the grants, then the revokes, added before one visit. Totals run 12, 15,
		// 32. The newest fetch (5 + 12 = 17) must list first, then 3, then the oldest 12.
		int[][] fetches = {{0, 12}, {0, 3}, {5, 12}}; // grant and revoke messages handed out per fetch
		int total = 0;
		for (int f = 0; f < fetches.length; f++) {
			for (int i = 0; i < fetches[f][0]; i++) {
				message("grant", "F" + f);
			}
			for (int i = 0; i < fetches[f][1]; i++) {
				message("revoke", "F" + f);
			}
			total += fetches[f][0] + fetches[f][1];
			click(messages(info, total), R.id.btn_Back);
			// Without this pause, messages of consecutive fetches could share a receive second,
			// leaving their relative order open.
			Thread.sleep(1100); // receive times are the wall clock's seconds
		}
		MessageActivity all = messages(info, total);
		List<String> order = new ArrayList<>();
		for (int i = 0; i < total; i++) {
			// Keeps only the F0, F1 or F2 marker from each row's text, so a row mentioning F2
			// becomes "F2".
			order.add(content(all, i).replaceAll(".*(F\\d).*", "$1"));
		}
		assertTrue(String.join(",", order), String.join("", order).matches("(F2){17}(F1){3}(F0){12}"));
	}
}
