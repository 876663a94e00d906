package de.lansatec.elock.emac.app;

import static de.lansatec.elock.emac.app.MainActivityTest.prefs;
import static de.lansatec.elock.emac.app.StartApp.serverData;
import static de.lansatec.elock.emac.app.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import emacserver.EmacRestServer;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * Set only by preferencesWithServer; it stays null in tests that do not use it, hence the
	 * check.
	 */
	private EmacRestServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** The Preferences screen, opened after the main screen has saved the stand-in server. */
	private Preferences preferencesWithServer(JSONObject data) throws Exception {
		server = StartApp.useServer(StartApp.launch(), data);
		return Robolectric.buildActivity(Preferences.class).setup().get();
	}

	/** Clicks a button that starts a background job and returns the toast it ends with. */
	private static String clickAndWait(Preferences preferences, int button) throws Exception {
		// The dialog is taken right after the click, so the button must show one. Its closing
		// marks the end of the job, after which the job's result toast is the latest one.
		preferences.findViewById(button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	private static OfflineAccessLogDataDataSource accessLogs() {
		OfflineAccessLogDataDataSource logs = new OfflineAccessLogDataDataSource(RuntimeEnvironment.getApplication());
		logs.open();
		return logs;
	}

	@Test
	public void radioButtonsStoreAccessModeAndEnableTheHostFields() {
		Preferences preferences = Robolectric.setupActivity(Preferences.class);
		EditText hostname = (EditText) preferences.findViewById(R.id.firstname);
		// The host field stays disabled until web access is chosen.
		assertFalse(hostname.isEnabled());
		preferences.findViewById(R.id.webButton).performClick();
		assertEquals("web", prefs().getString("accessselect", null));
		assertTrue(hostname.isEnabled());
		preferences.findViewById(R.id.localButton).performClick();
		assertEquals("local", prefs().getString("accessselect", null));
		assertFalse(hostname.isEnabled());
		assertEquals("Please make sure that you imported tags and zones before checking local", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveStoresHostnameAndPortAndReturnsThem() {
		Preferences preferences = Robolectric.setupActivity(Preferences.class);
		// With nothing saved, the host field shows a default.
		assertEquals("elockmobile.com", ((EditText) preferences.findViewById(R.id.firstname)).getText().toString());
		((EditText) preferences.findViewById(R.id.firstname)).setText("emac.example");
		((EditText) preferences.findViewById(R.id.lastname)).setText("9443");
		// The login button saves both values, sets RESULT_OK with them as extras and finishes.
		preferences.findViewById(R.id.login).performClick();
		assertEquals("emac.example", prefs().getString("hostname", null));
		assertEquals("9443", prefs().getString("port", null));
		assertEquals(Activity.RESULT_OK, shadowOf(preferences).getResultCode());
		assertEquals("emac.example", shadowOf(preferences).getResultIntent().getStringExtra("hostname"));
		assertEquals("9443", shadowOf(preferences).getResultIntent().getStringExtra("port"));
		assertTrue(preferences.isFinishing());
	}

	@Test
	public void importZonesStoresTheDevicesZones() throws Exception {
		Preferences preferences = preferencesWithServer(serverData());
		// importButton imports zones, importButtonZ imports tags and cancel exports the logs.
		assertEquals("Import der Zonen erfolgreich", clickAndWait(preferences, R.id.importButton));
		OfflineZonesDataSource zones = new OfflineZonesDataSource(preferences);
		zones.open();
		// The device's zones from the stub data, stored as id,name in the offline zone table.
		assertEquals("[1,Haupteingang, 2,Labor]", zones.getAllOfflineZoneData().toString());
		zones.close();
	}

	@Test
	public void importTagsStoresTheTagsOfTheDevicesZones() throws Exception {
		Preferences preferences = preferencesWithServer(serverData());
		assertEquals("Import der AccessTags erfolgreich", clickAndWait(preferences, R.id.importButtonZ));
		OfflineTagDataDataSource tags = new OfflineTagDataDataSource(preferences);
		tags.open();
		List<String> rows = new ArrayList<String>();
		for (OfflineTagDataData tag : tags.getAllOfflineTagDataData()) {
			rows.add(tag.getZone_id() + " " + tag.getUser_name() + " " + tag.getTag_number());
		}
		tags.close();
		// One row per tag and zone: the first tag is stored for zones 1 and 2. The second person's
		// empty tag number leaves a trailing space.
		assertEquals(List.of("1 Erika T-0001", "2 Erika T-0001", "2 Max "), rows);
	}

	@Test
	public void exportSendsAllLogsAndDeletesThemOnErrorcodeZero() throws Exception {
		Preferences preferences = preferencesWithServer(serverData());
		OfflineAccessLogDataDataSource logs = accessLogs();
		// Arguments are zone, tag UID, checktime and outcome.
		logs.insertOfflineAccessLogDataData("1", "77705923", "2026-12-01 08:00:00.0", "true");
		logs.insertOfflineAccessLogDataData("2", "81127159", "2026-12-01 08:05:00.0", "false");
		logs.close();
		String toast = clickAndWait(preferences, R.id.cancel);
		// The toast carries the server's raw JSON answer.
		assertTrue(toast, toast.startsWith("Upload erfolgreich: ") && toast.contains("\"errorcode\":\"0\""));
		JSONArray stored = server.getAccessLogs();
		assertEquals(2, stored.length());
		assertEquals("81127159", stored.getJSONObject(1).getString("access_tag"));
		// The export adds the device's ANDROID_ID to each log.
		assertEquals(StartApp.DEVICE_ID, stored.getJSONObject(1).getString("android_id"));
		// An errorcode of 0 in the answer clears the local logs.
		assertTrue(accessLogs().getAllOfflineAccessLogDataData().isEmpty());

		logs = accessLogs();
		logs.insertOfflineAccessLogDataData("1", "77705923", "2026-12-02 08:00:00.0", "true");
		logs.insertOfflineAccessLogDataData("1", "168496141", "2026-12-02 08:05:00.0", "false");
		// Called directly, the export returns the answer. stored counts this batch's two logs, so
		// the server now holds four and index 2 is this batch's first.
		assertTrue(logs.exportOfflineAccessLogDataData(StartApp.DEVICE_ID).contains("\"stored\":2"));
		assertEquals("2026-12-02 08:00:00.0", server.getAccessLogs().getJSONObject(2).getString("checktime"));
	}

	@Test
	public void exportWithoutLogsSendsNothing() throws Exception {
		Preferences preferences = preferencesWithServer(serverData());
		// With an empty log table, nothing is sent and only this toast appears.
		assertEquals("Keine Daten f\u00fcr den Upload verf\u00fcgbar", clickAndWait(preferences, R.id.cancel));
		assertEquals(0, server.getAccessLogs().length());
	}

	@Test
	public void errorcodeOtherThanZeroKeepsTheLogs() throws Exception {
		Preferences preferences = preferencesWithServer(serverData());
		// An ANDROID_ID other than DEVICE_ID makes the server answer with a non-zero errorcode,
		// and the log stays.
		Settings.Secure.putString(preferences.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000000");
		accessLogs().insertOfflineAccessLogDataData("1", "77705923", "2026-12-01 08:00:00.0", "true");
		String toast = clickAndWait(preferences, R.id.cancel);
		assertTrue(toast, toast.contains("\"errorcode\":\"10\"") && toast.contains("errormessage"));
		assertEquals(1, accessLogs().getAllOfflineAccessLogDataData().size());
	}

	@Test
	public void refusedCredentialsFailImportsAndExport() throws Exception {
		Preferences preferences = preferencesWithServer(serverData().put("credentials", new JSONArray()));
		MainActivityTest.storeZones("3", "Hall");
		ScanTagTest.storeTag("3", "77705923", "Erika", "Mustermann", "T-0001", "1964-08-12", "");
		assertEquals("Fehler beim Import der Zonen", clickAndWait(preferences, R.id.importButton));
		assertEquals("Import der AccessTags nicht erfolgreich", clickAndWait(preferences, R.id.importButtonZ));
		OfflineZonesDataSource zones = new OfflineZonesDataSource(preferences);
		zones.open(); // the stored zones and tags stay
		assertEquals("[3,Hall]", zones.getAllOfflineZoneData().toString());
		OfflineTagDataDataSource tags = new OfflineTagDataDataSource(preferences);
		tags.open();
		assertEquals(1, tags.getAllOfflineTagDataData().size());
		accessLogs().insertOfflineAccessLogDataData("1", "77705923", "2026-12-01 08:00:00.0", "true");
		// A refused export toasts just false, keeps the log and sends the server nothing.
		assertEquals("false", clickAndWait(preferences, R.id.cancel));
		assertEquals(1, accessLogs().getAllOfflineAccessLogDataData().size());
		assertEquals(0, server.getAccessLogs().length());
	}
}
