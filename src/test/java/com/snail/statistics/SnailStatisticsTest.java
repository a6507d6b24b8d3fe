/*
 * Tests SnailStatistics against a local server set up by StatisticsRoutes: building the user agent
 * with an optional region lookup, the three commitOneEvent forms, and events kept in the database.
 * SnailStatistics holds its agent, region, waiting list and save flag in static fields, so setUp
 * resets them and fixes the channel id at c9. Requests are matched by their e parameter and stored
 * rows by URL prefix; until polls, because sending runs off the test thread.
 */
package com.snail.statistics;

import static com.snail.billing.BillingTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.snail.sdk.core.util.SnailUtil;
import com.snail.statistics.db.DBManager;
import com.snail.statistics.util.SnailStaticsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;

import standin.StandInServer;
import standin.StatisticsRoutes;

/** The game's statistics calls, sent to the stand-in's event path; failed events wait in the database. */
@RunWith(RobolectricTestRunner.class)
public class SnailStatisticsTest {

	/**
	 * Event URL prefix; the event name follows e=, and arrived() and status() match on it.
	 */
	static final String URL = "http://api.app1.example" + StatisticsRoutes.EVENT + "?e=";
	final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		StatisticsRoutes.install();
		StatisticsRoutes.reset();
		// These static fields keep their values between tests, so each one is put back to its
		// start value.
		SnailStatistics.mAddressId = "";
		SnailStatistics.needAddressId = true;
		SnailStatistics.useragent = null;
		SnailStatistics.lists.clear();
		SnailStatistics.sSaveSendData = false;
		// c9 then shows up in the user agent and in extend_data.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SnailStatistics.CHANNELID, "c9").commit();
	}

	/** The requests that arrived for one event name. */
	static StandInServer.Request[] arrived(String event) {
		return StatisticsRoutes.arrived().stream().filter(r -> event.equals(r.params.get("e"))).toArray(StandInServer.Request[]::new);
	}

	/** The stored status of an event, null when it is not stored. */
	String status(String event) {
		// getInstancs creates the database file before it is opened read-only.
		DBManager.getInstancs(context);
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("snail_statistics.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT status FROM events WHERE url LIKE ?", new String[] { URL + event + "%" })) {
			// Only the first matching row is read.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void initUserAgentFindsTheRegionThenSendsTheWaitingEvent() throws Exception {
		// With true the region is looked up first; the event committed meanwhile waits in lists,
		// which is emptied once the region arrives and the event is sent.
		SnailStatistics.initUserAgent(context, true, "2001", "android", "3.0");
		SnailStatistics.commitOneEvent(context, URL + "open", "", null);
		assertEquals(1, SnailStatistics.lists.size());
		until(() -> arrived("open").length == 1);

		assertEquals("110000", SnailStatistics.mAddressId);
		assertTrue(SnailStatistics.lists.isEmpty());
		// The limit -1 keeps trailing empty fields, so the count of 16 also covers an empty
		// region.
		String[] agent = arrived("open")[0].headers.get("user-agent").split("\\|", -1);
		assertEquals(16, agent.length);
		assertEquals(SnailStatistics.getDeviceUUID(context), agent[0]);
		assertEquals("2001|c9|android|c9|3.0", String.join("|", agent[1], agent[2], agent[3], agent[4], agent[5]));
		assertEquals(SnailStatistics.getNetworkConnection(context) + "|110000", agent[14] + "|" + agent[15]);
		// The stored agent ends in two %s slots, filled at send time with the network type and
		// region, which are fields 14 and 15.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString(SnailStatistics.USER_AGENT, "").endsWith("|%s|%s"));
	}

	@Test
	public void aFailedLookupSendsTheWaitingEventsWithoutRegion() throws Exception {
		// The region lookup fails, yet the waiting event is still sent, with an empty last agent
		// field.
		StatisticsRoutes.fail("/location/ip");
		SnailStatistics.initUserAgent(context, false, "2001", "android", "3.0");
		SnailStatistics.commitOneEvent(context, URL + "open", "", null);
		until(() -> arrived("open").length == 1);
		assertTrue(arrived("open")[0].headers.get("user-agent").endsWith("|"));
		assertEquals("", SnailStatistics.mAddressId);
	}

	@Test
	public void eachFormSendsItsEventAndKeepsSuccessesWhenAsked() throws Exception {
		// With sSaveSendData set, sent events stay in the database marked HV_SEND.
		SnailStatistics.sSaveSendData = true;
		SnailStatistics.commitOneEvent(context, URL + "plain");
		SnailStatistics.commitOneEvent(context, URL + "extended", true, "lv5");
		SnailStatistics.commitOneEvent(context, URL + "withId", "320000", "c7");
		until(() -> status("plain") != null && status("extended") != null && status("withId") != null);

		assertEquals("GET", arrived("plain")[0].method);
		String extend = arrived("extended")[0].params.get("extend_data");
		// The extended form's extend_data starts with the CPU ABI and ends with the channel and
		// the level passed in.
		assertTrue(extend, extend.startsWith("|" + android.os.Build.CPU_ABI + "|") && extend.endsWith("|c9|lv5|"));
		assertEquals("HV_SEND|HV_SEND|HV_SEND", status("plain") + "|" + status("extended") + "|" + status("withId"));
	}

	@Test
	public void failedEventWaitsInTheDatabaseUntilCommitAllDataSendsIt() throws Exception {
		// With the event path failing, the event is stored as NO_SEND.
		StatisticsRoutes.fail(StatisticsRoutes.EVENT);
		SnailStatistics.commitOneEvent(context, URL + "lost");
		until(() -> "NO_SEND".equals(status("lost")));

		// Passing true returns the number of waiting events (1), removes them from the table and
		// resends; the resend fails too, so a second request arrives and the row returns as
		// NO_SEND.
		assertEquals(1, SnailStatistics.commitAllData(context, true));
		assertTrue(DBManager.getInstancs(context).query().isEmpty());
		until(() -> arrived("lost").length == 2 && "NO_SEND".equals(status("lost")));

		// Once sends succeed the row becomes HV_SEND, and a later commitAllData(context, true)
		// finds nothing waiting and returns 0.
		StatisticsRoutes.reset();
		SnailStatistics.commitAllData(context);
		until(() -> "HV_SEND".equals(status("lost")));
		assertEquals(0, SnailStatistics.commitAllData(context, true));
	}

	@Test
	public void deviceAndChannelHelpers() throws Exception {
		// Clears SnailUtil's cached TelephonyManager so the shadow values set below are read.
		ReflectionHelpers.setStaticField(SnailUtil.class, "telephonyManager", null);
		ShadowTelephonyManager phone = shadowOf(context.getSystemService(TelephonyManager.class));
		phone.setDeviceId("860000000000001");
		phone.setSimSerialNumber("8986");
		phone.setLine1Number("1");
		// The card UUID is the SIM serial followed by the device id: "8986" + "860000000000001".
		assertEquals("8986860000000000001", SnailStatistics.getCardUUID(context));
		assertEquals("860000000000001", SnailStatistics.getDeviceID(context));
		phone.setSimSerialNumber("");
		// An empty SIM serial makes the card UUID null.
		assertNull(SnailStatistics.getCardUUID(context));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] { (byte) 192, (byte) 168, 1, 20 }));
		shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		assertEquals("192.168.1.20", SnailStaticsUtil.getIPAddress(context));

		String uuid = SnailStatistics.getDeviceUUID(context);
		// The device UUID stays the same across calls.
		assertEquals(uuid, SnailStatistics.getDeviceUUID(context));
		// For SHORT_DATA the extend data is |uuid|1.0|channel|level|, URI-encoded after
		// &extend_data=.
		assertEquals("&extend_data=" + Uri.encode("|" + uuid + "|1.0|c9|lv5|"),
				SnailStatistics.getExtendData(context, SnailStatistics.SHORT_DATA, "lv5", null));
	}
}
