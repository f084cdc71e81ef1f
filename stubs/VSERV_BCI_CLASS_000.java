/**
 * Stand-in for the ad service's class that the game was built with. It shows no ad: at the start it
 * starts the game, and at the end it ends the MIDlet.
 */
public class VSERV_BCI_CLASS_000 {
	private Main midlet;

	public VSERV_BCI_CLASS_000(Main midlet) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		// The first startApp() creates the game; a later one comes after a pause.
		if (Main.game == null) {
			midlet.VSERV_BCI_orgApp_Start_000();
		} else {
			midlet.VSERV_BCI_orgApp_Start_001();
		}
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
