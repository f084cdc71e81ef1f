public final class Settings {
	/**
	 * Static: the last Settings constructed decides what isReady() returns.
	 */
	private static boolean ready = false;

	public Settings() {
		// Sound can be offered only when the phone has the Mobile Media API.
		try {
			Class.forName("javax.microedition.media.Manager");
			ready = true;
		}
		catch (Exception e) {
			ready = false;
		}
	}

	public static boolean isReady() {
		return ready;
	}
}
