/*
 * Round-trips alarm and message records through SaveRecord and ReadRecord, and the alert settings
 * through Utils' write and read, all in a JUnit temporary folder. It also covers files that are
 * missing or damaged.
 */
package com.MeldeRix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.MeldeRix.entity.AlertOption;
import com.MeldeRix.entity.MessageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

/** The saved alarm and message records, and the saved alert settings. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void recordsRoundTripWithOddCharactersAndAMissingFileIsEmpty() throws Exception {
		MessageInfo m = new MessageInfo();
		m.setName("Door & <Gate>");
		m.setType(2);
		// XML special characters, quotes, a newline and non-ASCII letters test escaping and text
		// encoding together.
		m.setMessage("<b>\"motion\"</b> at 'front' & back\nline two \u00e9\u6d4b");
		m.setTime("2026-03-02 08:00:00");
		m.setId("DOOR");
		m.setAlarmId("A-1");
		m.setNew(false);
		String path = new File(dir.getRoot(), "AlarmList.xml").getPath();
		// The second record is a blank MessageInfo, which must also save and read back as a
		// record.
		assertTrue(SaveRecord.saveEventXml(path, Arrays.asList(m, new MessageInfo())));

		List<MessageInfo> back = ReadRecord.readEventRecord(path);
		assertEquals(2, back.size());
		MessageInfo r = back.get(0);
		assertEquals(Arrays.asList(m.getName(), m.getMessage(), m.getTime(), m.getId(), m.getAlarmId()),
				Arrays.asList(r.getName(), r.getMessage(), r.getTime(), r.getId(), r.getAlarmId()));
		assertEquals(2, r.getType());
		assertEquals(false, r.isNew());

		File missing = new File(dir.getRoot(), "MsgList.xml");
		// Reading a missing file gives an empty list and also creates the file.
		assertEquals(0, ReadRecord.readEventRecord(missing.getPath()).size());
		assertTrue(missing.exists());
	}

	@Test
	public void alertOptionRoundTripsAndAMissingOrDamagedFileGivesAllOff() throws Exception {
		File f = new File(dir.getRoot(), "setting.dat");
		AlertOption none = Utils.readAlertOption(f.getPath());
		assertEquals(0, none.ckwurao + none.ckVioce);

		AlertOption o = new AlertOption();
		o.ckwurao = 1;
		o.ckVioce = 1;
		Utils.writeAlertOption(o, f.getPath());
		AlertOption back = Utils.readAlertOption(f.getPath());
		assertEquals(2, back.ckwurao + back.ckVioce);

		// A value that is not a number makes the read fall back to all options off rather than
		// throwing.
		FileWriter w = new FileWriter(f);
		w.write("ckwurao=yes\n");
		w.close();
		AlertOption damaged = Utils.readAlertOption(f.getPath());
		assertEquals(0, damaged.ckwurao + damaged.ckVioce);
	}
}
