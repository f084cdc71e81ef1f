/*
 * Follows FULL VERSION. Menu state 12 shows the offer built from texts 29, 30 and 32 with "BOMB
 * 77", "4455" and the price. 5 leads to the SEND/BACK menu in state 13. Sent messages are counted
 * in standard output, where the SMS connection prints each one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class OfferTest extends GameRun {
	/**
	 * Kept so restoreTheConsole can put standard output back after the test, even when it fails.
	 */
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@After
	public void restoreTheConsole() {
		System.setOut(console);
	}

	@Test
	public void sendHandsThePhoneOneSmsAndBackSendsNothing() {
		// Autoflush pushes each printed line into the buffer at once, before sms() reads it.
		System.setOut(new PrintStream(printed, true));
		toMainMenu(true);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitForMenu(12);
		assertEquals(Strings.texts[29] + "BOMB 77" + Strings.texts[30] + "4455" + Strings.texts[32] + "2 EUR", joined());
		press(FIRE);
		waitForMenu(13);
		assertArrayEquals(new String[] {"GET THE FULL VERSION", "#", "SEND", "BACK"}, BombCanvas.menuItems);
		assertEquals("SEND", shown());
		press(FIRE);
		waitForMenu(1);
		assertEquals("FULL VERSION", shown());
		assertEquals(1, sms());

		press(FIRE);
		waitForMenu(12);
		press(FIRE);
		waitForMenu(13);
		press(DOWN);
		assertEquals("BACK", shown());
		press(FIRE);
		waitForMenu(1);
		// Still 1, so BACK sent nothing.
		assertEquals(1, sms());

		// With no Payment-Text in the JAD the summary ends in a space; its last line still shows.
		Main.midlet.sendPrice = "";
		press(FIRE);
		waitForMenu(12);
		assertEquals(Strings.texts[29] + "BOMB 77" + Strings.texts[30] + "4455" + Strings.texts[32], joined());
	}

	private int sms() {
		String out = printed.toString();
		int count = 0;
		// Each occurrence of the whole line counts once, and searching again from at + 1 finds the
		// next one.
		for (int at = out.indexOf("SMS to 4455: BOMB 77\n"); at != -1; at = out.indexOf("SMS to 4455: BOMB 77\n", at + 1)) {
			count++;
		}
		return count;
	}
}
