/*
 * Robolectric tests for the app's screens and dialogs. Each test builds an activity or dialog in
 * the simulated Android environment, feeds it intent extras or arguments, and checks the text,
 * background colour, drawable, dialog state or finishing state that results. The start helper
 * binds a bare intent to the screen class before setup. The text helper turns any view that is not
 * visible into the word "hidden", so one string can check shown and hidden fields together. The
 * dialog tests read Robolectric's most recent dialog, so they must do so right after the call that
 * creates it.
 */
package de.lansatec.elock.emac.app;

import static de.lansatec.elock.emac.app.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Sets the intent's component to the screen class on the Robolectric application, so callers
	 * pass only extras. setup() takes the activity through create, start and resume before get()
	 * returns it.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/**
	 * Any view that is INVISIBLE or GONE gives the literal "hidden", which lets one assertEquals
	 * check visibility and text at once. A view that is not a TextView throws ClassCastException.
	 */
	private static String text(View textView) {
		TextView view = (TextView) textView;
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "hidden";
	}

	@Test
	public void deviceIdScreenShowsTheAndroidId() {
		// The ANDROID_ID is written to the secure settings before the activity is set up, so the
		// expected value StartApp.DEVICE_ID is already in place when the screen is created.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, StartApp.DEVICE_ID);
		assertEquals(StartApp.DEVICE_ID, text(Robolectric.setupActivity(DeviceIdActivity.class).findViewById(R.id.textview_content)));
	}

	@Test
	public void aboutScreenShowsTheAboutText() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertTrue(text(about.findViewById(R.id.textview_content)).startsWith("EMAC Zutrittskontrolle"));
		assertEquals("Über EMAC", about.getTitle().toString());
	}

	@Test
	public void resultScreenShowsGrantedOrDeniedAndCloses() throws Exception {
		// The granted case passes EXTRA_RESULT true and a display time of 50. That display time is
		// what lets the screen close by itself, which waitUntil then waits for through
		// isFinishing.
		ResultViewActivity ok = start(ResultViewActivity.class, new Intent().putExtra(ResultViewFragment.EXTRA_RESULT, true)
				.putExtra(ResultViewFragment.EXTRA_INFO, "- Labor").putExtra(ResultViewActivity.EXTRA_DISPLAY_TIME, 50));
		View okName = ok.findViewById(R.id.textview_name);
		assertEquals("- Labor", ((TextView) okName).getText().toString());
		// The granted and denied cases expect different background colours on the parent of the
		// name view.
		assertEquals(0xFF1B5E20, ((ColorDrawable) ((View) okName.getParent()).getBackground()).getColor());
		waitUntil(ok::isFinishing);

		// The denied case omits both EXTRA_RESULT and the display time. The colour check shows
		// that a missing result is treated as denied, and the screen has to be closed by a swipe.
		ResultViewActivity denied = start(ResultViewActivity.class, new Intent().putExtra(ResultViewFragment.EXTRA_INFO, "- 42"));
		View deniedName = denied.findViewById(R.id.textview_name);
		assertEquals("- 42", ((TextView) deniedName).getText().toString());
		assertEquals(0xFFB71C1C, ((ColorDrawable) ((View) deniedName.getParent()).getBackground()).getColor());
		// Every event shares one timestamp, and only the coordinates differ. A move of 5 px, from
		// (100,100) to (105,105), must leave the screen open. A move of 50 px straight down, to
		// (100,150), must close it.
		long now = SystemClock.uptimeMillis();
		denied.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		denied.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 105, 105, 0));
		assertFalse(denied.isFinishing());
		denied.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 150, 0));
		assertTrue(denied.isFinishing());
	}

	@Test
	public void imageScreenShowsTitlesAndImageByIdOrNameAndCloses() throws Exception {
		ImageViewActivity byId = start(ImageViewActivity.class, new Intent()
				.putExtra(ImageViewFragment.EXTRA_HEAD_TITLE, "Kopf").putExtra(ImageViewFragment.EXTRA_CONTENT_TITLE, "Logo")
				.putExtra(ImageViewFragment.EXTRA_CONTENT_RESSOURCE_ID, R.drawable.elock2_logo)
				.putExtra(ImageViewActivity.EXTRA_DISPLAY_TIME, 50));
		// The three fields are joined with spaces. No head-info extra is given, so the middle
		// field must read "hidden".
		assertEquals("Kopf hidden Logo", text(byId.findViewById(R.id.textview_head_title)) + " " + text(byId.findViewById(R.id.textview_head_info)) + " "
				+ text(byId.findViewById(R.id.textview_content_title)));
		ImageView image = (ImageView) byId.findViewById(R.id.imageview_content);
		// The drawable's shadow reports the resource id it was created from, which shows which
		// image is on screen.
		assertEquals(R.drawable.elock2_logo, shadowOf(image.getDrawable()).getCreatedFromResId());
		waitUntil(byId::isFinishing);

		// Here the resource extra is a String name rather than an int id, and it must resolve to
		// R.drawable.ic_settings. No display time is given, so the screen is expected to stay
		// open.
		ImageViewActivity byName = start(ImageViewActivity.class,
				new Intent().putExtra(ImageViewFragment.EXTRA_CONTENT_RESSOURCE_ID, "ic_settings"));
		image = (ImageView) byName.findViewById(R.id.imageview_content);
		assertEquals(R.drawable.ic_settings, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertFalse(byName.isFinishing());
	}

	@Test
	public void textScreenShowsTitlesAndTextFromExtraOrRawResource() {
		// EXTRA_TITLE sets the activity title, while the head title is absent and so must be
		// hidden.
		TextViewActivity screen = start(TextViewActivity.class, new Intent().putExtra(TextViewActivity.EXTRA_TITLE, "Titel")
				.putExtra(TextViewFragment.EXTRA_HEAD_INFO, "Info").putExtra(TextViewFragment.EXTRA_CONTENT_TEXT, "ab"));
		assertEquals("Titel", screen.getTitle().toString());
		assertEquals("hidden Info", text(screen.findViewById(R.id.textview_head_title)) + " " + text(screen.findViewById(R.id.textview_head_info)));
		// appendText adds to the existing "ab" to give "abc", whereas setText replaces the whole
		// content.
		screen.appendText("c");
		assertEquals("abc", text(screen.findViewById(R.id.textview_content)));
		screen.setText("neu");
		assertEquals("neu", text(screen.findViewById(R.id.textview_content)));

		// A raw resource given by the name "about" yields the about text. An unknown name yields a
		// fixed error message in the content view instead of an exception.
		screen = start(TextViewActivity.class, new Intent().putExtra(TextViewFragment.EXTRA_CONTENT_RESSOURCE_ID, "about"));
		assertTrue(text(screen.findViewById(R.id.textview_content)).startsWith("EMAC Zutrittskontrolle"));
		screen = start(TextViewActivity.class, new Intent().putExtra(TextViewFragment.EXTRA_CONTENT_RESSOURCE_ID, "missing"));
		assertEquals("Error: can't show ressource.", text(screen.findViewById(R.id.textview_content)));
	}

	@Test
	public void customDialogShowsTextAndLogoAndDismisses() {
		Activity host = Robolectric.setupActivity(Activity.class);
		new CustomDialog().createCustomDialog(host, "Import fertig", "Ergebnis");
		// getLatestDialog returns the dialog created most recently, which is why it directly
		// follows createCustomDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Ergebnis", shadowOf(dialog).getTitle().toString());
		// The message is looked up inside the dialog's content view, while the title is read
		// through the dialog's shadow.
		assertEquals("Import fertig", text(dialog.findViewById(android.R.id.content).findViewById(R.id.TextView01)));
		ImageView logo = (ImageView) dialog.findViewById(R.id.ImageView01);
		assertEquals(R.drawable.elock2_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		dialog.findViewById(R.id.Button01).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void successDialogIsShownForFiveSecondsWithoutBlocking() {
		Activity host = Robolectric.setupActivity(Activity.class);
		// The wall-clock check proves that the create call returns in under 5000 ms instead of
		// blocking for the display time. Later, idleMainLooper advances the main looper by five
		// seconds so the delayed dismissal runs.
		long start = System.currentTimeMillis();
		new SuccessDialog().createSuccessDialog(host, "done", "Erfolg");
		assertTrue(System.currentTimeMillis() - start < 5000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Erfolg", shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(shadowOf(dialog).hasBeenDismissed());
	}

	@Test
	public void adapterRowsShowTheirText() {
		// Position 1 with a null convertView makes the adapter inflate a fresh row, whose navList
		// view must show the second entry.
		AdapterClass adapter = new AdapterClass(RuntimeEnvironment.getApplication(), new String[] { "Device-ID", "Beenden" });
		View row = adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("Beenden", ((TextView) row.findViewById(R.id.navList)).getText().toString());
	}
}
