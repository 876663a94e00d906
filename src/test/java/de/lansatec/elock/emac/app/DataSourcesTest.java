/*
 * Checks the SQLite-backed data sources under Robolectric: each test imports CSV fixtures or
 * creates rows, reads them back as comma text and deletes them. Fixture files are removed after
 * every test, so no test sees another's files.
 */
package de.lansatec.elock.emac.app;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The CSV imports read paths relative to the working directory, as the code gives them. */
@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {

	private static final File ZONES = new File("sdcard/EMAC/ZONES.csv");
	private static final File UID_ZONES = new File("storage/sdcard0/EMAC/UID_ZONES.csv");

	/**
	 * Creates missing parent directories, then writes each argument as one line and replaces any
	 * earlier content. An empty argument gives a blank line.
	 */
	private static void write(File file, String... lines) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), List.of(lines));
	}

	@After
	public void deleteFiles() {
		for (File file : new File[] { ZONES, UID_ZONES }) {
			// Deletes the file and then each parent in turn. File.delete fails quietly on a
			// directory that still has entries, so only emptied directories go, e.g. ZONES.csv,
			// then EMAC, then sdcard.
			for (File f = file; f != null; f = f.getParentFile()) {
				f.delete();
			}
		}
	}

	@Test
	public void timeZonesImportCreateGetDelete() throws Exception {
		TimeZonesDataSource zones = new TimeZonesDataSource(RuntimeEnvironment.getApplication());
		zones.open();
		// Before the file exists, the import answers with a message instead of throwing.
		assertEquals("File not found", zones.importTimeZoneDataData());
		// The header line is not stored: two imported rows plus the one created below give the
		// count of 3.
		write(ZONES, "UID;NAME;TAGTYP;VON1;BIS1;VON2;BIS2;VON3;BIS3",
				"5;Spaet;Mo;08:00;12:00;13:00;17:00;00:00;00:00",
				"6;Frueh;Di;06:00;10:00;00:00;00:00;00:00;00:00");
		assertEquals("done", zones.importTimeZoneDataData());
		// getTimeZoneData returns a list, hence the brackets, with the row's columns in file
		// order.
		assertEquals("[5,Spaet,Mo,08:00,12:00,13:00,17:00,00:00,00:00]", zones.getTimeZoneData("5").toString());
		assertEquals("7,Nacht,So,22:00,23:59,,,,",
				zones.createTimeZoneData("7", "Nacht", "So", "22:00", "23:59", "", "", "", "").toString());
		assertEquals(3, zones.getAllTimeZoneData().size());
		zones.deleteTimeZoneData();
		assertEquals(0, zones.getAllTimeZoneData().size());
		zones.close();
	}

	@Test
	public void timeZonesImportSkipsShortAndBlankLines() throws Exception {
		// The three-field line and the blank last line are skipped, which leaves only row 6.
		write(ZONES, "8;Kurz;Mi", "6;Frueh;Di;06:00;10:00;00:00;00:00;00:00;00:00", "");
		TimeZonesDataSource zones = new TimeZonesDataSource(RuntimeEnvironment.getApplication());
		zones.open();
		assertEquals("done", zones.importTimeZoneDataData());
		assertEquals(1, zones.getAllTimeZoneData().size());
		zones.close();
		OfflineZonesDataSource offlineZones = new OfflineZonesDataSource(RuntimeEnvironment.getApplication());
		offlineZones.open(); // the import must not leave the database locked
		assertEquals(0, offlineZones.getAllOfflineZoneData().size());
		offlineZones.close();
	}

	@Test
	public void uidDataImportCreateGetUniqueZones() throws Exception {
		UidDataDataSource uids = new UidDataDataSource(RuntimeEnvironment.getApplication());
		uids.open();
		assertEquals("File not found", uids.importUidDataData());
		// The person column joins VORNAME and NACHNAME, ZONE becomes roomzone and ZEITZONE
		// timezone. The first row therefore reads back with 3 before 1.
		write(UID_ZONES, "UID;ZONE;ZEITZONE;X;GRUPPE;NACHNAME;VORNAME;PERSONALNR;X;X;SPERRGRUND",
				"77705923;1;3 Buero;x;Technik;Mustermann;Erika;P-17;x;x;keine",
				"81127159;1;4;x;Labor;Muster;Max;P-18;x;x;keine");
		assertEquals("done", uids.importUidDataData());
		assertEquals("[77705923,3,1,keine,Technik,Erika Mustermann,P-17]", uids.getUidDataData("77705923").toString());
		// The second argument ends up as roomzone and the third as timezone, so 2 and 5 print as
		// 5,2.
		assertEquals("168496141,5,2,,Lager,Jonas Schmidt,P-19",
				uids.createUidDataData("168496141", "2", "5", "", "Lager", "Jonas Schmidt", "P-19").toString());
		assertEquals(3, uids.getAllUidDataData().size());
		// Unique zones go by roomzone: 1, 1 and 2 give two, while the three timezones would give
		// three.
		assertEquals(2, uids.getUniqueZoneData().size());
		// The rewritten file has only a five-field line. The import neither adds it nor clears the
		// rows already stored.
		write(UID_ZONES, "99;1;3;x;Technik", "");
		assertEquals("done", uids.importUidDataData()); // short and blank lines are skipped
		assertEquals(3, uids.getAllUidDataData().size());
		uids.deleteUidDataData();
		assertEquals(0, uids.getAllUidDataData().size());
		uids.close();
	}

	@Test
	public void roomZonesCreateGetDelete() {
		RoomZonesDataSource rooms = new RoomZonesDataSource(RuntimeEnvironment.getApplication());
		rooms.open();
		assertEquals("1,Halle", rooms.createRoomZoneData("1", "Halle").toString());
		assertEquals("2,Labor", rooms.createRoomZoneData("2", "Labor").toString());
		assertEquals("1,Halle", rooms.createRoomZoneData("1", "Doppelt").toString()); // roomzone_id is unique
		assertEquals("[1,Halle, 2,Labor]", rooms.getAllRoomZoneData().toString());
		assertEquals("[2,Labor]", rooms.getRoomZoneData("2").toString());
		rooms.deleteRoomZoneData();
		assertEquals("[]", rooms.getAllRoomZoneData().toString());
		rooms.close();
	}
}
