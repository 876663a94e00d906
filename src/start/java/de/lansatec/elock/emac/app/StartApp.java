package de.lansatec.elock.emac.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import emacserver.EmacRestServer;

/**
 * Starts the app in its host here, Robolectric: ElockEMACAppMainActivity through the manifest's
 * launcher intent, on a device with ANDROID_ID DEVICE_ID. With -Dmode=web it first saves the
 * in-process REST stand-in (stubs/) as the server on the Preferences screen and picks web access.
 * Prints the title, the zone spinner and the drawer. Not part of the test run:
 * mvn -q test -Dtest=StartApp [-Dmode=web]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** The device that stubs/emac-server-data.json knows. */
	public static final String DEVICE_ID = "3f2a9c71e5b04d18";

	@Test
	public void start() throws Exception {
		EmacRestServer server = null;
		ElockEMACAppMainActivity main = launch();
		if ("web".equals(System.getProperty("mode"))) {
			server = useServer(main, serverData());
		}
		Spinner zones = (Spinner) main.findViewById(R.id.zonespinner);
		waitUntil(() -> !"1,Default".equals(main.globresult));
		System.out.println("Titel: " + main.getSupportActionBar().getTitle());
		System.out.println("Zonen: " + items(zones) + " (gewählt: " + zones.getSelectedItem() + ")");
		System.out.println("Menü: " + items((ListView) main.findViewById(R.id.navList)));
		if (server != null) {
			server.stop();
		}
	}

	/** The items that a list or spinner shows. */
	public static List<Object> items(AdapterView<?> view) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			items.add(view.getAdapter().getItem(i));
		}
		return items;
	}

	/** The stand-in server's data file, stubs/emac-server-data.json. */
	public static JSONObject serverData() throws Exception {
		return EmacRestServer.loadData(System.getProperty("stub.data"));
	}

	/** Starts the app as the launcher does, and lets its zone loading finish. */
	public static ElockEMACAppMainActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ElockEMACAppMainActivity main = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
				.asSubclass(ElockEMACAppMainActivity.class), launcher).setup().get();
		waitUntil(() -> main.globresult != null);
		return main;
	}

	/**
	 * Starts the REST stand-in on a free port with the given data, and saves localhost, that port
	 * and web access on the Preferences screen, opened from the drawer of main as a user does.
	 */
	public static EmacRestServer useServer(ElockEMACAppMainActivity main, JSONObject data) throws Exception {
		EmacRestServer server = new EmacRestServer(data, 0, System.getProperty("stub.keystore"),
				System.getProperty("stub.storepass"));
		ListView drawer = (ListView) main.findViewById(R.id.navList);
		drawer.performItemClick(drawer, 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		Preferences prefs = Robolectric.buildActivity(Preferences.class, open).setup().get();
		prefs.findViewById(R.id.webButton).performClick();
		((EditText) prefs.findViewById(R.id.firstname)).setText("localhost");
		((EditText) prefs.findViewById(R.id.lastname)).setText(String.valueOf(server.getPort()));
		prefs.findViewById(R.id.login).performClick();
		shadowOf(main).receiveResult(open, shadowOf(prefs).getResultCode(), shadowOf(prefs).getResultIntent());
		return server;
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		throw new AssertionError("timed out waiting");
	}
}
