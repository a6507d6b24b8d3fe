/*
 * Drives the TeamSmsSender singleton through one batch under Robolectric. The first SMS goes out,
 * and the sender then waits on a receiver registered for the sent action. The test advances the
 * main looper to show that this wait ends at 15 s: the receiver is unregistered, nothing more is
 * sent, and the singleton is replaced because releaseWhenIdle was called during the wait.
 */
package com.tortetro.mobilesdk.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A batch whose SMS gets no answer: after 15 s the rest is dropped, and a release asked for meanwhile follows. A
 * contact without a number is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamSmsSenderTest {

	@Test
	public void noAnswerFor15sDropsTheRestAndReleasesTheSender() {
		Application app = RuntimeEnvironment.getApplication();
		ArrayList<HashMap<String, String>> friends = new ArrayList<HashMap<String, String>>();
		// The null number comes first, and the assertion below sees 13800000001, so the entry
		// without a number was skipped rather than sent.
		for (String num : new String[] { null, "13800000001", "13800000001", "13800000002" }) {
			HashMap<String, String> friend = new HashMap<String, String>();
			friend.put("item_name", "n" + num);
			friend.put("item_phonenum", num);
			friends.add(friend);
		}
		TeamSmsSender sender = TeamSmsSender.getInstance();
		sender.sendToAll(friends, "来玩", app);
		assertEquals("13800000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		sender.releaseWhenIdle();
		Intent sent = new Intent("com.snail.mobile.SEND_REG_SMS");
		assertFalse("still waiting for the answer", shadowOf(app).getReceiversForIntent(sent).isEmpty());

		// Fourteen seconds and then one more bracket the timeout: the receiver is still registered
		// just before 15 s and gone right at it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertFalse(shadowOf(app).getReceiversForIntent(sent).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(app).getReceiversForIntent(sent).isEmpty());
		assertEquals("13800000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// A different instance shows that the release asked for during the wait took effect once
		// the rest of the batch was dropped.
		assertNotSame(sender, TeamSmsSender.getInstance());
	}
}
