/*
 * Exercises PhoneFiewWallUnit's stored modes, blacklist and call history against the Robolectric
 * application.
 */
package com.mf.app.MyPhoneBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The firewall store's public calls. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFiewWallUnitTest {

	@Test
	public void modesBlacklistAndHistoryPersist() {
		PhoneFiewWallUnit fw = new PhoneFiewWallUnit(RuntimeEnvironment.getApplication());
		// The phone mode starts OFF; each changeModeState is read back at once through
		// getModeState.
		assertEquals(PhoneFiewWallUnit.CONFIG_STATE_OFF, fw.getModeState().get(PhoneFiewWallUnit.CONFIG_MODEL_PHONE));
		fw.changeModeState(PhoneFiewWallUnit.CONFIG_MODEL_PHONE, PhoneFiewWallUnit.CONFIG_STATE_ON);
		assertEquals(PhoneFiewWallUnit.CONFIG_STATE_ON, fw.getModeState().get(PhoneFiewWallUnit.CONFIG_MODEL_PHONE));
		fw.changeModeState(PhoneFiewWallUnit.CONFIG_MODEL_PHONE, PhoneFiewWallUnit.CONFIG_STATE_OFF);
		assertEquals(PhoneFiewWallUnit.CONFIG_STATE_OFF, fw.getModeState().get(PhoneFiewWallUnit.CONFIG_MODEL_PHONE));

		// Two calls for one number leave a single blacklist entry, whose phone and SMS modes then
		// read "1" and "0".
		fw.autoEditBlackList("13800001111", true, false);
		fw.autoEditBlackList("13800001111", false, true);
		List<Map<String, String>> black = fw.getBlackList();
		assertEquals(1, black.size());
		assertEquals("1", fw.getPhoneModeState("13800001111").get(PhoneFiewWallUnit.CONFIG_MODEL_PHONE));
		assertEquals("0", fw.getPhoneModeState("13800001111").get(PhoneFiewWallUnit.CONFIG_MODEL_SMS));
		fw.deleteBlackList("13800001111");
		assertTrue(fw.getBlackList().isEmpty());

		fw.addHistory("13800002222");
		// The only history entry sits at index 0 and keeps the number under PHONE_NUMBER.
		assertEquals("13800002222", fw.getHistory().get(0).get(PhoneFiewWallUnit.PHONE_NUMBER));
		fw.removeAllHistory();
		assertTrue(fw.getHistory().isEmpty());
	}
}
