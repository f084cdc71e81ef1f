/*
 * Follows EXIT from the main menu. It opens a question in menu state 5 with NO selected, and NO
 * returns to EXIT. YES ends the MIDlet, and the settings are then read from record 1 of the
 * VMBOMBIX store. A new MIDlet start must load sound and level back from that record.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class ExitTest extends GameRun {
	@Test
	public void exitAsksThenSavesTheSettingsAndEndsTheMidlet() throws Exception {
		toMainMenu(true);
		press(UP);
		assertEquals("EXIT", shown());
		press(FIRE);
		waitForMenu(5);
		assertEquals(Strings.texts[11], BombCanvas.menuItems[0]);
		assertEquals("NO", shown());
		press(FIRE);
		waitForMenu(1);
		assertEquals("EXIT", shown());

		press(FIRE);
		waitForMenu(5);
		press(UP);
		assertEquals("YES", shown());
		// Copied to a final local so the anonymous Condition below can use it.
		final Main midlet = Main.midlet;
		press(FIRE);
		waitFor("the MIDlet to end", new Condition() {
			public boolean holds() {
				return MIDletBridge.getMIDletContext(midlet) == null;
			}
		});
		assertEquals(-1, BombCanvas.screen);
		RecordStore store = RecordStore.openRecordStore("VMBOMBIX", false);
		byte[] saved = store.getRecord(1);
		assertEquals(1, saved[0]);
		assertEquals(3, saved[2]);
		// Bytes 7 to 9 form a little-endian 24-bit number: 50000 is 0xC350, so byte 7 holds 0x50,
		// byte 8 0xC3 and byte 9 0.
		assertEquals(50000, saved[7] & 255 | (saved[8] & 255) << 8 | (saved[9] & 255) << 16);

		// the next start reads the settings back
		BombCanvas.sound = 0;
		BombCanvas.level = 0;
		// Clearing Main.game lets the wait below tell the new start from the old game.
		Main.game = null;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor("the next start", new Condition() {
			public boolean holds() {
				return Main.game != null;
			}
		});
		// Both fields were zeroed above, so 1 and 3 can only come from the saved record.
		assertEquals(1, BombCanvas.sound);
		assertEquals(3, BombCanvas.level);
	}
}
