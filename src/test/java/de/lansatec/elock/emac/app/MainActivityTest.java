package de.lansatec.elock.emac.app;

import static de.lansatec.elock.emac.app.StartApp.launch;
import static de.lansatec.elock.emac.app.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import emacserver.EmacRestServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Returns the same preferences file that the screen reads and writes. Tests seed settings in
	 * it before launch and check afterwards what was stored.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(ElockEMACAppMainActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Takes id and name pairs: ("3", "Hall", "7", "Lab") stores two zones. An odd count runs past
	 * the array end.
	 */
	static void storeZones(String... idsAndNames) {
		OfflineZonesDataSource zones = new OfflineZonesDataSource(RuntimeEnvironment.getApplication());
		zones.open();
		for (int i = 0; i < idsAndNames.length; i += 2) {
			zones.insertOfflineZoneDataData(idsAndNames[i], idsAndNames[i + 1]);
		}
		zones.close();
	}

	static List<Object> zonesShown(Activity main) {
		Spinner spinner = (Spinner) main.findViewById(R.id.zonespinner);
		List<Object> items = StartApp.items(spinner);
		// Appends the selection, so one equals checks both the entries and the choice.
		items.add("selected: " + spinner.getSelectedItem());
		return items;
	}

	@Test
	public void localModeWithoutZonesShowsPlaceholderAndToast() throws Exception {
		ElockEMACAppMainActivity main = launch();
		// With no zones stored and no settings saved, the spinner shows a single selected
		// placeholder entry, and a toast appears.
		assertEquals(List.of("NO ZONES AVAILABLE: IMPORT ZONES", "selected: NO ZONES AVAILABLE: IMPORT ZONES"), zonesShown(main));
		assertEquals("Zone: Keine Zonen vorhanden, bitte Zonen importieren", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void localModeShowsStoredZonesWithStoredZonePreselected() throws Exception {
		storeZones("3", "Hall", "7", "Lab");
		// The stored zone id 7, not the position, makes Lab the preselected entry.
		prefs().edit().putString("accessselect", "local").putString("zoneid", "7").commit();
		assertEquals(List.of("Hall", "Lab", "selected: Lab"), zonesShown(launch()));
	}

	@Test
	public void webModeShowsTheDevicesZonesFromTheServer() throws Exception {
		ElockEMACAppMainActivity main = launch();
		EmacRestServer server = StartApp.useServer(main, StartApp.serverData());
		try {
			// Waits for the JSON answer from the reload that useServer triggers, replacing the
			// local result from launch.
			waitUntil(() -> main.globresult.contains("zones"));
			assertEquals(List.of("Haupteingang", "Labor", "selected: Haupteingang"), zonesShown(main));
		} finally {
			server.stop();
		}
	}

	@Test
	public void okWithoutAnyZoneStoresNothing() throws Exception {
		ElockEMACAppMainActivity main = launch();
		JSONObject data = StartApp.serverData();
		// Empties the first device's zone list, so the server answers with no zones.
		data.getJSONArray("devices").getJSONObject(0).put("zones", new JSONArray());
		EmacRestServer server = StartApp.useServer(main, data);
		try {
			waitUntil(() -> main.globresult.contains("zones"));
			assertTrue(shadowOf(main).clickMenuItem(R.id.ok));
			// With no zone to choose, ok stores no zone id and leaves the screen open.
			assertNull(prefs().getString("zoneid", null));
			assertFalse(main.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void webModeWithoutServerFallsBackToOneZone() throws Exception {
		prefs().edit().putString("accessselect", "web").putString("hostname", "localhost").putString("port", "1").commit();
		assertEquals(List.of("KEINE ZONE VERFüGBAR", "selected: KEINE ZONE VERFüGBAR"), zonesShown(launch()));
	}

	@Test
	public void okStoresTheChosenZoneAndFinishes() throws Exception {
		storeZones("3", "Hall", "7", "Lab");
		ElockEMACAppMainActivity main = launch();
		((Spinner) main.findViewById(R.id.zonespinner)).setSelection(1);
		assertTrue(shadowOf(main).clickMenuItem(R.id.ok));
		assertEquals("7", prefs().getString("zoneid", null));
		assertEquals("Lab", prefs().getString("zonename", null));
		assertEquals("Zone: Lab", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuKeyOpensTheDrawerWhoseItemsStartTheScreens() throws Exception {
		ElockEMACAppMainActivity main = launch();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// The drawer opens with an animation, so the loop advances the looper in 16 ms frames and
		// drives the scroller, giving up after 100 frames.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
			ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

		ListView items = (ListView) main.findViewById(R.id.navList);
		// Drawer positions: 0 starts the device id screen, 1 Preferences and 2 the about screen.
		items.performItemClick(items, 0, 0);
		assertEquals(DeviceIdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		items.performItemClick(items, 2, 2);
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Preferences: the zones are loaded again when it returns
		items.performItemClick(items, 1, 1);
		Intent preferences = shadowOf(main).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), preferences.getComponent().getClassName());
		// Stored while Preferences is open, so Keller can only appear through the reload that its
		// result triggers.
		storeZones("5", "Keller");
		// Cleared so the wait below sees the new result and not the one from launch.
		main.globresult = null;
		shadowOf(main).receiveResult(preferences, Activity.RESULT_OK, new Intent());
		waitUntil(() -> main.globresult != null);
		assertEquals(List.of("Keller", "selected: Keller"), zonesShown(main));
	}

	@Test
	public void screenWakeLockIsHeldUntilTheScreenIsDestroyed() {
		// Built without the launcher intent. Setup runs create, start and resume and takes the
		// wake lock; destroy releases it.
		ActivityController<ElockEMACAppMainActivity> main = Robolectric.buildActivity(ElockEMACAppMainActivity.class).setup();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		main.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void holidayCheckboxStoresHolidayOrNone() throws Exception {
		ElockEMACAppMainActivity main = launch();
		CheckBox holiday = (CheckBox) main.findViewById(R.id.checkHoliday);
		// Each click toggles the box and stores holiday or none.
		holiday.performClick();
		assertEquals("holiday", prefs().getString("holiday", null));
		holiday.performClick();
		assertEquals("none", prefs().getString("holiday", null));
	}

	@Test
	public void zoneIdIsFoundInBothResultForms() throws Exception {
		ElockEMACAppMainActivity main = launch();
		// JSON form: zones with id and zone_name. The lookup returns the id for an exact name and
		// the string false otherwise.
		main.addItemsOnZoneSpinner("{\"zones\":[{\"id\":\"4\",\"zone_name\":\"Lab 2\"},{\"id\":\"5\",\"zone_name\":\"Lab\"}]}");
		assertEquals("5", main.getZoneIdForZoneName("Lab"));
		assertEquals("false", main.getZoneIdForZoneName("Keller"));

		// Comma form: id,name pairs joined by ::. La finding nothing shows that names must match
		// whole.
		main.addItemsOnZoneSpinner("3,Hall::7,Lab");
		assertEquals("7", main.getZoneIdForZoneName("Lab"));
		assertEquals("false", main.getZoneIdForZoneName("La"));
		assertFalse(main.isJSONValid("3,Hall"));
	}
}
