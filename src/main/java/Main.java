/*
 * Starts the game as a MIDlet: VSERV_BCI_orgApp_Start_000 reads four application properties,
 * turning a missing one into an empty string, then publishes this instance and one BombCanvas in
 * static fields.
 */
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
	public static Main midlet = null;
	public static BombCanvas game = null;

	public String sendPhone;
	public String sendText;
	public String sendPrice;
	public String wapLink;
	public void VSERV_BCI_orgApp_Start_000() {
		sendPhone = getAppProperty("Short-Number");
		if (sendPhone == null) {
			sendPhone = "";
		}
		sendText = getAppProperty("Code");
		if (sendText == null) {
			sendText = "";
		}
		sendPrice = getAppProperty("Payment-Text");
		if (sendPrice == null) {
			sendPrice = "";
		}
		wapLink = getAppProperty("WAP-Link");
		if (wapLink == null) {
			wapLink = "";
		}
		midlet = this;
		game = new BombCanvas();
	}

	public void VSERV_BCI_orgApp_Start_001() {
	}

	@Override
	protected void startApp() {
		new VSERV_BCI_CLASS_000(this).showAtStart();
	}

	@Override
	public void pauseApp() {
	}

	@Override
	public void destroyApp(boolean unconditional) {
		// game is set only in VSERV_BCI_orgApp_Start_000; scores are saved before showAtEnd runs.
		game.saveScores();
		new VSERV_BCI_CLASS_000(this).showAtEnd();
	}
}
