package com.example.securitygame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.snail.statistics.SnailStatistics;
import com.taldelor.api.voichannel.ChannelInfo;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BillingRoutes;
import standin.PayRoutes;
import standin.SecurityRoutes;
import standin.StandInServer;
import standin.StatisticsRoutes;

/**
 * The start: runs the example game under Robolectric against the stand-in server
 * (mvn -B -q test -Dtest=ExampleStart). It plays the system's part: it shows each screen that the
 * SDK starts, and the player leaves each one with the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		BillingRoutes.install();
		PayRoutes.install();
		StatisticsRoutes.install();
		SecurityRoutes.install();
		Activity current = Robolectric.buildActivity(ExampleGame.class).setup().get();
		Activity game = current;
		long shown = 0;
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end
				&& (ExampleGame.heard.size() < 6 || current != game
						|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				shown = System.currentTimeMillis();
				System.out.println("[system] shows " + current.getClass().getSimpleName());
			} else if (current != game && System.currentTimeMillis() - shown > 1000) {
				System.out.println("[player] presses back on " + current.getClass().getSimpleName());
				current.onBackPressed();
				current = game;
			}
		}
		// the statistics server's view: the events that arrived once the region was known
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
				&& StatisticsRoutes.arrived().size() < 2;) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("[server] statistics: region " + SnailStatistics.mAddressId + ", "
				+ StatisticsRoutes.arrived().size() + " events arrived");
		// the voice engine's part: it reports to the listener that the game gave it
		ExampleGame voiceGame = (ExampleGame) game;
		voiceGame.voice.onJoinChannel(true);
		voiceGame.voice.onGetChannelDetail(new ChannelInfo("t1", "大厅"));
		for (String[] message : UnityPlayer.sent) {
			System.out.println("[unity] " + message[0] + "." + message[1] + "(" + message[2] + ")");
		}
	}
}
