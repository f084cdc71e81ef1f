import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public final class Strings {
	public static String[] texts;

	/**
	 * Reads a UTF-8 language file from the jar: one text a line, the first line being text 0.
	 */
	public static void load(String name) throws IOException {
		InputStreamReader reader = new InputStreamReader(Strings.class.getResourceAsStream(name), "UTF-8");
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int ch;
		while ((ch = reader.read()) != -1) {
			if (ch == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
			} else if (ch != '\r') {
				line.append((char) ch);
			}
		}
		// The last line is kept even without a newline; a file ending in one gives a final empty
		// text.
		lines.addElement(line.toString());
		reader.close();
		String[] loaded = new String[lines.size()];
		lines.copyInto(loaded);
		texts = loaded;
	}
}
