/*
 * Picks Russian from the language list in menu state 15. The sound question and the main menu must
 * then come in Russian.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest extends GameRun {
	@Test
	public void theChosenLanguageShowsInEveryMenuAfter() {
		start();
		press(FIRE);
		waitForMenu(15);
		assertEquals("ENGLISH", shown());
		press(DOWN);
		assertEquals("РУССКИЙ", shown());
		// There are two entries, so DOWN from the last wraps to the first and UP wraps back.
		press(DOWN);
		assertEquals("ENGLISH", shown());
		press(UP);
		assertEquals("РУССКИЙ", shown());
		press(FIRE);
		waitForMenu(7);
		assertArrayEquals(new String[] {"ВКЛЮЧИТЬ ЗВУК?", "#", "ДА", "НЕТ"}, BombCanvas.menuItems);
		press(FIRE);
		waitForMenu(1);
		assertArrayEquals(new String[] {"НОВАЯ ИГРА", "ПОМОЩЬ", "ПОЛНАЯ ВЕРСИЯ", "ОБ ИГРЕ", "ВЫХОД"}, BombCanvas.menuItems);
	}
}
