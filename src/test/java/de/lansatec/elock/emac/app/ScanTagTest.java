package de.lansatec.elock.emac.app;

import static de.lansatec.elock.emac.app.MainActivityTest.prefs;
import static de.lansatec.elock.emac.app.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import emacserver.EmacRestServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTagTest {

	private static final byte[] ERIKA = { 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3 }; // 77705923
	private static final byte[] MAX = { 0x04, (byte) 0xD5, (byte) 0xE6, (byte) 0xF7 }; // 81127159

	/** Starts ScanTagActivity as the NFC dispatch does for a MIFARE Classic tag. */
	private static ScanTagActivity scan(byte[] uid) {
		// createMockTag pairs each technology with the extras bundle at the same index; MIFARE
		// Classic gets an empty one.
		Bundle nfcA = new Bundle();
		nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x08);
		nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] { 0x04, 0x00 });
		Tag tag = Tag.createMockTag(uid, new int[] { TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC },
				new Bundle[] { nfcA, new Bundle() }, 0);
		// The tag arrives in a tech-discovered intent with the tag extra, the way NFC dispatch
		// starts the scan screen.
		Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
		return Robolectric.buildActivity(ScanTagActivity.class, intent).setup().get();
	}

	/** The result screen that the scan started: granted or not, and its info text. */
	private static String resultOf(ScanTagActivity scan) throws Exception {
		List<Intent> started = new ArrayList<Intent>();
		// add always returns true, so each poll appends the next started intent. The wait ends
		// once the newest one is not null, e.g. after null, null, intent.
		waitUntil(() -> started.add(shadowOf(scan).getNextStartedActivity()) && started.get(started.size() - 1) != null);
		Intent result = started.get(started.size() - 1);
		assertEquals(ResultViewActivity.class.getName(), result.getComponent().getClassName());
		// Every result screen is expected to stay for 10000.
		assertEquals(10000, result.getIntExtra(ResultViewActivity.EXTRA_DISPLAY_TIME, 0));
		return result.getBooleanExtra(ResultViewFragment.EXTRA_RESULT, false) + " " + result.getStringExtra(ResultViewFragment.EXTRA_INFO);
	}

	private static void chooseZone(String id, String name) {
		prefs().edit().putString("zoneid", id).putString("zonename", name).commit();
	}

	private static List<String> accessLogRows() {
		OfflineAccessLogDataDataSource logs = new OfflineAccessLogDataDataSource(RuntimeEnvironment.getApplication());
		logs.open();
		List<String> rows = new ArrayList<String>();
		for (OfflineAccessLogDataData log : logs.getAllOfflineAccessLogDataData()) {
			rows.add(log.getZone_id() + " " + log.getAccess_tag() + " " + log.getOutcome());
		}
		logs.close();
		return rows;
	}

	/**
	 * Uses fixed values: id 1, customer 10 and active 1. The call passes its values in column
	 * order: id, zone, UID, tag number, customer, first name, last name, birthday, remarks,
	 * active.
	 */
	static void storeTag(String zone, String uid, String name, String lastname, String number, String birthday, String remarks) {
		OfflineTagDataDataSource tags = new OfflineTagDataDataSource(RuntimeEnvironment.getApplication());
		tags.open();
		tags.createOfflineTagDataData("1", zone, uid, number, "10", name, lastname, birthday, remarks, "1");
		tags.close();
	}

	@Test
	public void localScanOfAKnownTagIsGrantedAndLogged() throws Exception {
		storeTag("1", "77705923", "Erika", "Mustermann", "T-0001", "1964-08-12", "Hausmeisterin");
		chooseZone("1", "Haupteingang");
		ScanTagActivity scan = scan(ERIKA);
		// The scan screen finishes as soon as it has started the result screen.
		assertTrue(scan.isFinishing());
		// The info lines are zone name, full name, tag number, birthday and remarks.
		assertEquals("true - Haupteingang\n- Erika Mustermann\n- T-0001\n- 1964-08-12\n- Hausmeisterin", resultOf(scan));
		assertEquals(List.of("1 77705923 true"), accessLogRows());
	}

	@Test
	public void localScanInAnotherZoneOrOfAnUnknownTagIsDenied() throws Exception {
		storeTag("1", "77705923", "Erika", "Mustermann", "T-0001", "1964-08-12", "Hausmeisterin");
		chooseZone("2", "Labor");
		// A known tag in another zone is denied without a log entry.
		assertEquals("false NO DATA AVAILABLE OR NO PERMISSION FOR UID: 77705923", resultOf(scan(ERIKA)));
		assertEquals(List.of(), accessLogRows());
		// An unknown tag is denied and logged with the chosen zone and false.
		assertEquals("false NO DATA AVAILABLE OR NO PERMISSION FOR UID: 81127159", resultOf(scan(MAX)));
		assertEquals(List.of("2 81127159 false"), accessLogRows());
	}

	@Test
	public void webScanAsksTheServer() throws Exception {
		EmacRestServer server = StartApp.useServer(StartApp.launch(), StartApp.serverData());
		try {
			chooseZone("1", "Haupteingang");
			assertEquals("true - Haupteingang\n- Erika Mustermann\n- T-0001\n- 1964-08-12\n- Hausmeisterin", resultOf(scan(ERIKA)));
			chooseZone("2", "Labor"); // Erika's tag is inactive there
			assertEquals("false NO DATA AVAILABLE OR NO PERMISSION FOR UID: 77705923", resultOf(scan(ERIKA)));
			assertTrue(ShadowToast.getTextOfLatestToast().contains("\"access\":\"false\""));
		} finally {
			server.stop();
		}
		// not running: the "false ..." path, with its toast and the denied screen
		assertEquals("false NO DATA AVAILABLE OR NO PERMISSION FOR UID: 77705923", resultOf(scan(ERIKA)));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("false "));
		// Web scans write no access logs.
		assertEquals(List.of(), accessLogRows());
	}

	@Test
	public void scanWithoutZoneShowsTheHintUntilEnd() {
		// With no zone saved, the hint stays and nothing is started until End is pressed.
		ScanTagActivity scan = scan(ERIKA);
		assertEquals("Es wurde keine Zone für den Scan ausgewählt. Bitte Applikation EMAC starten und Zone auswählen",
				((TextView) scan.findViewById(R.id.textView1)).getText().toString());
		assertNull(shadowOf(scan).getNextStartedActivity());
		scan.findViewById(R.id.endButton).performClick();
		assertTrue(scan.isFinishing());
	}

	@Test
	public void grantedResultsInCommaAndJsonFormReplacePlaceholders() throws Exception {
		// Uses an empty zone id with a zone name; displayOutcome is then fed results directly.
		chooseZone("", "Labor");
		ScanTagActivity scan = scan(MAX);
		// Comma form: the placeholders empty and null and the zero birthday print as unbekannt,
		// and the last null prints as keine.
		scan.displayOutcome("true,2,empty,empty,null,0000-00-00,null");
		assertEquals("true - Labor\n- unbekannt\n- unbekannt\n- unbekannt\n- keine", resultOf(scan));
		// JSON form: each name part is replaced on its own, so the empty last name alone becomes
		// unbekannt. An empty tag number and the placeholder birthday print as unbekannt, and
		// remarks set to empty print as keine.
		scan.displayOutcome("{\"access\":\"true\",\"name\":\"Max\",\"lastname\":\"empty\",\"tag_number\":\"\",\"birthday\":\"1900-01-01\",\"remarks\":\"empty\"}");
		assertEquals("true - Labor\n- Max unbekannt\n- unbekannt\n- unbekannt\n- keine", resultOf(scan));
	}

	@Test
	public void uidConversions() throws Exception {
		// bin2hex writes two uppercase digits per byte and keeps leading zeros, while getHexString
		// uses lowercase digits.
		assertEquals("001F", ScanTagActivity.bin2hex(new byte[] { 0x00, 0x1F }));
		// Reverses the order of the byte pairs; an empty string yields null.
		assertEquals("B2A104", ScanTagActivity.reverseHexString("04A1B2"));
		assertNull(ScanTagActivity.reverseHexString(""));
		assertEquals("0aff", ScanTagActivity.getHexString(new byte[] { 0x0A, (byte) 0xFF }));
	}
}
