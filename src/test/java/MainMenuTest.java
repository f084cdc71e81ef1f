/*
 * Checks the five English main-menu items and that the selection wraps: UP from NEW GAME goes to
 * EXIT and DOWN comes back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest extends GameRun {
	@Test
	public void englishMainMenuMovesAndWrapsAround() {
		toMainMenu(true);
		assertArrayEquals(new String[] {"NEW GAME", "HELP", "FULL VERSION", "ABOUT", "EXIT"}, BombCanvas.menuItems);
		assertEquals("NEW GAME", shown());
		press(UP);
		assertEquals("EXIT", shown());
		press(DOWN);
		assertEquals("NEW GAME", shown());
		press(DOWN);
		press(DOWN);
		// Two DOWNs from NEW GAME pass HELP and stop on FULL VERSION.
		assertEquals("FULL VERSION", shown());
	}
}
