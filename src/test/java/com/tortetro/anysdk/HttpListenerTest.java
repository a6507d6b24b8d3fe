/*
 * Checks that each HttpListener callback sends exactly one message to the game object named by
 * MainActivity.GAME_OBJECT, and that listeners are kept one per type. UnityPlayer.sent records
 * every send as an array of game object, method name and JSON payload, and the first test reads it
 * in call order. The second test covers the cache and the refused types.
 */
package com.tortetro.anysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The maker's Unity libraries call HttpListener; each callback reaches Unity's game object. */
@RunWith(RobolectricTestRunner.class)
public class HttpListenerTest {

	@Test
	public void eachCallbackReachesTheGameObject() {
		// UnityPlayer.sent is static and outlives a test, so it is emptied first; the asserts
		// below index the sends from 0.
		UnityPlayer.sent.clear();
		HttpListener listener = HttpListener.getInstance("Upload");
		listener.onSuccess("ok");
		listener.onFailure("refused");
		listener.onFailure("timeout", new IOException());
		listener.onUpLoadSuccess("file1");
		listener.onFinish("done");
		listener.onError("bad");
		listener.uncaughtException(Thread.currentThread(), new RuntimeException());
		listener.uncaughtException(new RuntimeException("boom"));
		listener.componentCallbacks(15);
		HttpListener.callback("Plain", null);

		List<String> sent = new ArrayList<String>();
		for (String[] message : UnityPlayer.sent) {
			assertEquals(MainActivity.GAME_OBJECT, message[0]);
			sent.add(message[1] + " " + message[2]);
		}
		// Method names are "On", then the type given to getInstance, then a per-callback suffix;
		// onError alone is the fixed OnErrorCallback. Each datum is wrapped as {"data":...}.
		assertEquals(List.of("OnUploadSuccessCallback {\"data\":\"ok\"}", "OnUploadFailureCallback {\"data\":\"refused\"}",
				"OnUploadNetFailureCallback {\"data\":\"timeout\"}", "OnUploadUpLoadSuccessCallback {\"data\":\"file1\"}",
				"OnUploadCallback {\"data\":\"done\"}", "OnErrorCallback {\"data\":\"bad\"}"), sent.subList(0, 6));
		// These two payloads end in digits that the test can't know ahead, so only their shape is
		// matched: the message, "&" and digits, then the level, "," and digits.
		assertTrue(sent.get(6), sent.get(6).matches("OnUncaughtExceptionCallbackCallback \\{\"data\":\"boom&\\d+\"\\}"));
		assertTrue(sent.get(7), sent.get(7).matches("OnComponentCallbacksCallbackCallback \\{\"data\":\"15,\\d+\"\\}"));
		// A null datum is written as the text null inside the quotes.
		assertEquals("OnPlainCallback {\"data\":\"null\"}", sent.get(8));
		// Ten calls give nine sends: the uncaughtException with a thread and a message-less
		// exception adds none, since index 6 is already "boom".
		assertEquals(9, sent.size());
	}

	@Test
	public void oneListenerPerType() {
		assertSame(HttpListener.getInstance("Login"), HttpListener.getInstance("Login"));
		// getInstance returns null, not a listener, for an empty or a null type.
		assertNull(HttpListener.getInstance(""));
		assertNull(HttpListener.getInstance(null));
	}
}
