/*
 * Runs a full-screen MIDP game. A background thread repeatedly requests a repaint and waits, and
 * each paint calls dispatchScreen, which switches on the static screen value to the splash, menu,
 * game-loading, game or loading-screen step. Almost all state is static and shared between these
 * steps. The key callbacks only set held-key flags, which the per-frame code reads and then clears
 * through clearKeys. The menu is a state machine on menuState and the game is one on gameState,
 * and both draw with the bitmap font and frame pieces in fontSheet. Ball positions use units of
 * 1/128 pixel, and sound, unlocked stage, level and a five-entry high-score table are kept in one
 * record-store record.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class BombCanvas extends Canvas implements Runnable {
    /**
     * Set by hideNotify and cleared by showNotify; while it is true, paint skips all frame logic
     * but still releases the waiting run thread.
     */
    public boolean paused;
    /**
     * Handshake with run: run sets it and waits, and paint clears it and calls notifyAll, so
     * exactly one frame step happens per loop turn.
     */
    public boolean waitingForPaint = false;
    /**
     * Set when the splash sequence ends. The next menu initialisation uses it to show the language
     * chooser once, instead of the summary text.
     */
    public boolean loaded;
    /**
     * Set by keyReleased. While it is set, keyPressed ignores presses. It is cleared, together
     * with all held flags, after the next processed frame.
     */
    public boolean keyReleasePending = false;
    /**
     * paint runs a frame only when at least 25 ms have passed since this time, which caps the
     * logic rate at 40 frames per second.
     */
    public static long lastFrameTime;
    /**
     * Sum of intervals measured by updateGame; each interval opens when it sees a gameState other
     * than 1 and closes when it next sees 1.
     */
    public static long playTime;
    public static long playStart;
    /**
     * Top-level screen code read by dispatchScreen: -1 exit, 0 load splash, 1 splash, 2 menu, 3
     * load game, 4 game, 5 idle, 6 loading.
     */
    public static int screen;
    /**
     * Game sub-state: 0 build stage, 5 intro text, 1 playing, 2 pause menu, 4 stage cleared, 6
     * stage failed, 7 leave to loading.
     */
    public static int gameState;
    /**
     * Frame counter shared by several screens: it times splash images, and in loadGame and
     * showLoading it separates the drawing frame from the loading frame.
     */
    public static int stateTimer;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * 1 for sound on and 0 for off. It is toggled with ^= 1 and stored as byte 0 of the record.
     */
    public static int sound;
    public static int lastKey;
    /**
     * Counts processed frames; the backdrop scroll and the blinking of markers and the bar derive
     * from it.
     */
    public static int frameCount;
    /**
     * Cycles 1 to 5 in the settings menu. It is set to 3 when no record exists yet.
     */
    public static int level;
    /**
     * Font and frame sheet: images 0-7 are box frame pieces, 9 and 10 are scroll arrows, 13 and 14
     * are selection markers, and glyph i of glyphChars is image i + 15.
     */
    public static PackedImageSet fontSheet;
    public static PackedImageSet objectSheet;
    public static PackedImageSet bonusSheet;
    public static int score;
    /**
     * Zero-based stage number; stage * 6 is the start of its row in stageTable.
     */
    public static int stage;
    /**
     * Highest stage offered for selection; it is capped at 25 and persisted as byte 1 of the
     * record.
     */
    public static int maxStage;
    public static int resultTimer = 0;
    /**
     * Copied from column 0 of the stage row. With 0, fire detonates the balls that contain the
     * player; otherwise fire launches the player sprite.
     */
    public static int mode;
    /**
     * Which of the three name letters, 0 to 2, is being edited on the name-entry screen; values
     * above 2 end the entry.
     */
    public static int letterIndex;
    public static int letter;
    /**
     * Name code with three letters packed one per byte, the first letter in the lowest byte.
     */
    public static int code;
    public static int blinkTick;
    /**
     * High-score slot 0-4 that the last score beats, or -1 when it beats none.
     */
    public static int insertIndex;
    public static int menuIndex;
    /**
     * Text id of the highlighted entry, copied from menuValues at the start of each navigateMenu
     * call.
     */
    public static int selected;
    public static int menuState;
    /**
     * First line shown by scrollList; drawList uses it as the page start only for non-selectable
     * lists longer than nine lines.
     */
    public static int scrollOffset;
    /**
     * Height reserved at the top for the menu title image; drawList centres boxes in the space
     * below it.
     */
    public static int headerHeight;
    public static int headerMargin;
    /**
     * x position shared by the lines after a line starting with "[" in drawList, until a line
     * starting with "]" resets it to 0.
     */
    public static int textOffset;
    public static Image[] titleImages;
    public static String[] menuItems;
    public static int splashIndex;
    /**
     * Player marker position in pixels, kept inside the clip rectangle while moving.
     */
    public static int playerX;
    public static int playerY;
    /**
     * Grows by one each frame a direction is held, and the player moves half of it per frame. For
     * example, after four frames of holding right the moves are 0, 1, 1, 2 pixels. No direction
     * resets it to 1.
     */
    public static int moveSpeed;
    public static int collected;
    public static int goal;
    /**
     * Ball bounds in 1/128 pixel units, inset by 1216 units (9.5 pixels) from each screen edge.
     */
    public static int maxX;
    public static int minX;
    public static int maxY;
    public static int minY;
    /**
     * Counts frames between random speed nudges; it fires when it reaches 51, so once every 52
     * frames.
     */
    public static int windTimer;
    /**
     * Play-area clip rectangle in pixels, derived from the ball bounds in loadGame.
     */
    public static int clipLeft;
    public static int clipRight;
    public static int clipTop;
    public static int clipBottom;
    public static int ballCount;
    /**
     * Next free slot in sparks; it only grows during a stage and is reset when the stage is built.
     */
    public static int sparkCount;
    public static int stageBase;
    /**
     * Text ids of the current menu. setMenu compares the array reference to decide whether to
     * rebuild the labels.
     */
    public static int[] menuValues;
    /**
     * Five score and name-code pairs, followed by a sixth pair that the insertion shift in name
     * entry writes into.
     */
    public static int[] highScores;
    public static Image gameBack;
    public static Image gameBar;
    public static Image menuTitle;
    public static Player player;
    public static boolean launched;
    /**
     * Recomputed in drawGame as true only when no particle in sparks is still alive.
     */
    public static boolean effectsDone;
    /**
     * Cleared when a stage is built. While it is set, the progress bar blinks instead of filling,
     * and the finished stage counts as failed.
     */
    public static boolean bombHit;
    public static boolean upHeld;
    public static boolean downHeld;
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean fireHeld;
    public static boolean cancelHeld;
    public static boolean confirmHeld;
    public static Actor[] balls;
    /**
     * Sized ballCount * 8 + 4 when a stage is built.
     */
    public static Particle[] sparks;
    public static Settings settings;
    /**
     * Lines produced by wrapText, shown by scrollList.
     */
    public static String[] wrappedText;
    public static Image clockImage;
    public boolean newHighScore;
    public static Graphics graphics;
    public boolean smsSupported = false;
    public static Random random;
    /**
     * The first ten paints only read the canvas size and clear it, which gives the display time to
     * settle into full-screen size before any layout uses it.
     */
    public int skipPaints = 10;
    /**
     * Background colour for each splash image, matched by index with splashNames.
     */
    public static final int[] splashColors = new int[] {0, 16777215, 0};
    public static final String[] splashNames = new String[] {"logo2", "logo", "title"};
    /**
     * Glyph order of the font sheet. A character missing from this string still advances
     * measureText by 0 and is not drawn.
     */
    public static String glyphChars = "!¡\"\'():.?¿,*-0123456789ÄÖÜÀÉÈÊÛABCDEFGHIJKLMNOPQRSTUVWXYZÌÒÙÁÍАБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯÓÚÃÇÕĄĆĘŁŃŚŻŹĞİŞÑ";
    // pairs of display name and language file name
    public static String[] languages = new String[] {"ENGLISH", "en", "РУССКИЙ", "ru"};
    // per stage: mode, four ball type counts, goal
    public static int[] stageTable = new int[] {
        0, 1, 0, 0, 0, 1,
        0, 0, 2, 0, 0, 2,
        0, 5, 5, 0, 0, 10
    };
    /**
     * The entries in these menu arrays are indexes into Strings.texts; the same numbers serve as
     * the selection ids that updateMenu and updateGame compare against.
     */
    public static final int[] mainMenuIds = new int[] {2, 4, 31, 5, 6};
    public static final int[] smsMenuIds = new int[] {33, 22, 28, 26};
    public static final int[] optionPromptIds = new int[] {27, 22, 12, 13};
    public static final int[] pauseMenuIds = new int[] {14, 22, 15, 7, 16};
    public static final int[] exitMenuIds = new int[] {11, 22, 12, 13};
    public static final int[] settingsMenuIds = new int[] {3, 22, 7, 44, 22, 26};
    /**
     * Offset added to the lighter backdrop tiles. It bounces between 0 and 140 by steps of
     * waveDir.
     */
    public int wavePhase;
    public int waveDir;
    public boolean timing = false;

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is moved up by range. For
     * example, nextInt -7 with range 5 gives -2, then 3. The result lies in 0 to range - 1.
     */
    public static int randomBelow(int range) {
        int value;
        if (((value = BombCanvas.random.nextInt() % range) < 0)) value += range;
        return value;
    }

    /**
     * Adds up the glyph image widths. Any character at or below a space counts 6 pixels, and a
     * character missing from glyphChars counts 0.
     */
    private static int measureText(String text) {
        int width;
        int i, glyphIndex;
        char ch;
        width = 0;
        for (i = 0; i < text.length(); i++) {
            if ((ch = text.charAt(i)) > ' ') {
                for (glyphIndex = 0; glyphIndex < BombCanvas.glyphChars.length() && BombCanvas.glyphChars.charAt(glyphIndex) != ch; glyphIndex++);
                if ((glyphIndex != BombCanvas.glyphChars.length())) width = width + BombCanvas.fontSheet.images[glyphIndex + 15].getWidth();
            }
            else {
                width = width + 6;
            }
        }
        return width;
    }

    private static int maxTextWidth(String[] lines) {
        int max;
        int i;
        max = 0;
        for (i = 0; i < lines.length; i++) {
            if (measureText(lines[i]) > max) max = measureText(lines[i]);
        }
        return max;
    }

    /**
     * Rebuilds the labels and resets scrolling only when a different id array is passed. Passing
     * the current array changes menuState but keeps the labels and menuIndex. The highlight moves
     * to the entry whose id equals chosen; if no entry matches, menuIndex is left as it was.
     */
    private static void setMenu(int state, int[] values, int chosen) {
        int i;
        BombCanvas.menuState = state;
        if (BombCanvas.menuValues != values) {
            BombCanvas.scrollOffset = 0;
            BombCanvas.menuItems = new String[values.length];
            for (i = 0; i < BombCanvas.menuItems.length; i++) {
                BombCanvas.menuItems[i] = Strings.texts[values[i]];
            }
            BombCanvas.menuValues = values;
            for (i = 0; i < BombCanvas.menuValues.length; i++) {
                if (BombCanvas.menuValues[i] == chosen) BombCanvas.menuIndex = i;
            }
        }
    }

    /**
     * Returns values.length when value is absent.
     */
    private static int indexOf(int[] values, int value) {
        int i;
        for (i = 0; i < values.length && values[i] != value; i++);
        return i;
    }

    /**
     * x and y here are soft-key image indexes for drawSoftKeys, not positions; the menu box itself
     * is centred.
     */
    private void showMenu(boolean withBack, int x, int y) {
        navigateMenu(-1, -1, withBack);
        drawSoftKeys(x, y);
    }

    /**
     * With withBack, wrapping uses 2 as the lowest index, so up-wrapping from index 2 jumps to the
     * last entry and down-wrapping returns to 2. Entries "#" and "$" are skipped by repeating the
     * step until a real entry is reached.
     */
    private void navigateMenu(int x, int y, boolean withBack) {
        BombCanvas.selected = BombCanvas.menuValues[BombCanvas.menuIndex];
        int minIndex;
        if (!withBack) {
            minIndex = 0;
        } else {
            minIndex = 2;
        }
        drawList(BombCanvas.menuItems, x, y, -1, -1, true);
        if (BombCanvas.upHeld) {
            do {
                if ((--BombCanvas.menuIndex < minIndex)) BombCanvas.menuIndex = BombCanvas.menuItems.length - 1;
            } while ((BombCanvas.menuItems[BombCanvas.menuIndex].equals("#")) || (BombCanvas.menuItems[BombCanvas.menuIndex].equals("$")));
            // Clearing after one step makes a held key move the highlight only once per press.
            clearKeys();
        }
        if (BombCanvas.downHeld) {
            do {
                if ((BombCanvas.menuIndex + 1 > BombCanvas.menuItems.length - 1)) BombCanvas.menuIndex = minIndex;
                else ++BombCanvas.menuIndex;
            } while ((BombCanvas.menuItems[BombCanvas.menuIndex].equals("#")) || (BombCanvas.menuItems[BombCanvas.menuIndex].equals("$")));
            clearKeys();
        }
    }

    /**
     * Shows at most nine lines, from scrollOffset, with the left soft key. Down is clamped to
     * length - 9, so the last page stays full.
     */
    private void scrollList(String[] items) {
        drawList(items, -1, -1, -1, -1, false);
        drawSoftKeys(11, -1);
        if (BombCanvas.upHeld) {
            if ((--BombCanvas.scrollOffset < 0)) BombCanvas.scrollOffset = 0;
            clearKeys();
        }
        if (BombCanvas.downHeld) {
            if ((BombCanvas.scrollOffset + 1 > items.length - 9)) {
                BombCanvas.scrollOffset = items.length - 9;
            }
            else ++BombCanvas.scrollOffset;
            clearKeys();
        }
    }

    /**
     * Draws items in a framed box of at most nine lines. For selectable lists the page follows
     * menuIndex in whole pages, so index 11 shows items 9 to 17. Otherwise the page starts at
     * scrollOffset. A -1 size or position is computed: width from the widest item plus margins and
     * marker room, height 12 + 14 per shown line, position centred below the header.
     */
    private void drawList(String[] items, int x, int y, int boxWidth, int boxHeight, boolean selectable) {
        int first, last, count;
        int k, textWidth, glyphWidth, textStart;
        String s;
        glyphWidth = BombCanvas.fontSheet.images[13].getWidth();
        if ((count = items.length) > 9) {
            count = 9;
            if (selectable) first = BombCanvas.menuIndex / 9 * 9;
            else first = BombCanvas.scrollOffset;
            last = first + 9;
        }
        else {
            first = 0;
            last = count;
        }
        if ((first < 0)) first = 0;
        if ((last > items.length)) last = items.length;
        // "$" entries are hidden and take no line
        for (k = 0; k < items.length; k++) {
            if ((items[k].equals("$"))) count--;
        }
        if ((boxWidth == -1)) {
            boxWidth = maxTextWidth(items) + 8;
            if (selectable) boxWidth = boxWidth + glyphWidth * 2 + 8;
        }
        // count has already been reduced by the "$" entries, so the hidden entries take no height.
        // For example, five items with one "$" give 12 + 4 * 14 = 68.
        if ((boxHeight == -1)) boxHeight = 12 + count * 14;
        if ((x == -1)) x = (BombCanvas.screenWidth - boxWidth - 16) / 2;
        if ((y == -1)) y = (BombCanvas.screenHeight - boxHeight - 16 - BombCanvas.headerHeight - BombCanvas.headerMargin) / 2 + BombCanvas.headerHeight;
        if (items.length > 9) {
            // Long lists get a box 12 pixels taller, moved 6 pixels up, to make room for the
            // scroll arrows.
            drawBox(x, y - 6, boxWidth, 12 + boxHeight + 0, 0);
            // The up arrow always shows for selectable lists; for scroll lists it shows only once
            // scrolled down, and the down arrow only until the last page.
            if ((selectable) || (!selectable && BombCanvas.scrollOffset != 0)) BombCanvas.graphics.drawImage(BombCanvas.fontSheet.images[9], (BombCanvas.screenWidth - 9) / 2, y - 6 + 8 + 4, 20);
            if ((selectable) || (!selectable && BombCanvas.scrollOffset != items.length - 9)) BombCanvas.graphics.drawImage(BombCanvas.fontSheet.images[10], (BombCanvas.screenWidth - 9) / 2, y + boxHeight + 8 - 4, 20);
        }
        else {
            drawBox(x, y, boxWidth, boxHeight, 0);
        }
        x = x + 8;
        y = y + 16;
        BombCanvas.textOffset = 0;
        for (k = first; k < last; k++) {
            if ((!items[k].equals("$"))) {
                // "#" entries are blank lines
                if ((!items[k].equals("#"))) {
                    // textStart is only used to place the selection markers; the text itself is
                    // centred by drawText.
                    textWidth = measureText(items[k]) - 1;
                    textStart = x + (boxWidth - textWidth) / 2;
                    if ((selectable) && (k == BombCanvas.menuIndex)) {
                        // The markers move one pixel outward on alternate groups of four frames,
                        // since frameCount >> 2 & 1 flips every 4 frames.
                        BombCanvas.graphics.drawImage(BombCanvas.fontSheet.images[13], textStart - 3 - glyphWidth - (BombCanvas.frameCount >> 2 & 1), y - 0, 20);
                        BombCanvas.graphics.drawImage(BombCanvas.fontSheet.images[14], textStart + textWidth + 3 + (BombCanvas.frameCount >> 2 & 1), y - 0, 20);
                    }
                    // A leading "[" is dropped and sets a shared x that centres this line; later
                    // lines reuse that x, so they line up on its left edge.
                    if ((s = items[k]).startsWith("[")) {
                        s = s.substring(1);
                        BombCanvas.textOffset = (BombCanvas.screenWidth - measureText(s)) / 2;
                    }
                    if ((s.startsWith("]"))) {
                        s = "";
                        BombCanvas.textOffset = 0;
                    }
                    if ((BombCanvas.textOffset != 0)) drawText(BombCanvas.textOffset, y, s, 0);
                    else drawText(0, y, s, 1);
                }
                y = y + 14;
            }
        }
    }

    /**
     * Fills a w by h area offset by 8 pixels and frames it with 8-pixel tiles from fontSheet:
     * pieces 3 and 4 along the top and bottom, 1 and 5 along the sides, and 0, 2, 7 and 6 at the
     * corners. Flag 1 centres the box horizontally and flag 2 vertically, overriding x or y.
     */
    private static void drawBox(int x, int y, int w, int h, int flags) {
        int i;
        BombCanvas.graphics.setColor(16777215);
        if (((flags & 1) == 1)) x = (BombCanvas.screenWidth - w - 16) / 2;
        if (((flags & 2) == 2)) y = (BombCanvas.screenHeight - h - 16) / 2;
        Image[] images = BombCanvas.fontSheet.images;
        BombCanvas.graphics.fillRect(x + 8, y + 8, w, h);
        // Growing w and h by 8 lets the edge loops reach the far corner. For example, w 84 becomes
        // 92: the top tiles land at 8 to 80, one more at 84, and the right edge at 92.
        w += 8;
        h += 8;
        for (i = 1; i < w / 8; i++) {
            BombCanvas.graphics.drawImage(images[3], x + i * 8, y, 20);
            BombCanvas.graphics.drawImage(images[4], x + i * 8, y + h, 20);
        }
        BombCanvas.graphics.drawImage(images[3], x + w - 8, y, 20);
        BombCanvas.graphics.drawImage(images[4], x + w - 8, y + h, 20);
        for (i = 1; i < h / 8; i++) {
            BombCanvas.graphics.drawImage(images[1], x, y + i * 8, 20);
            BombCanvas.graphics.drawImage(images[5], x + w, y + i * 8, 20);
        }
        BombCanvas.graphics.drawImage(images[1], x, y + h - 8, 20);
        BombCanvas.graphics.drawImage(images[5], x + w, y + h - 8, 20);
        BombCanvas.graphics.drawImage(images[0], x, y, 20);
        BombCanvas.graphics.drawImage(images[2], x, y + h, 20);
        BombCanvas.graphics.drawImage(images[7], x + w, y, 20);
        BombCanvas.graphics.drawImage(images[6], x + w, y + h, 20);
    }

    /**
     * Align bit 1 centres horizontally, bit 2 centres vertically, and bit 4 right-aligns with x as
     * the right margin. A value of exactly 3 also draws a centred box behind the text and drops it
     * one pixel. Returns the measured width.
     */
    private int drawText(int x, int y, String text, int align) {
        int i, width;
        width = measureText(text);
        if (((align & 1) == 1)) x = (BombCanvas.screenWidth - width) / 2;
        if (((align & 2) == 2)) y = (BombCanvas.screenHeight - 14) / 2 + 2;
        if (((align & 4) == 4)) x = BombCanvas.screenWidth - width - x;
        if (align == 3) {
            drawBox(0, 0, width + 6, 16, 3);
            y++;
        }
        for (i = 0; i < text.length(); i++) {
            x += drawChar(x, y, text.charAt(i));
        }
        return width;
    }

    /**
     * Draws one glyph with a vertical offset read from the sheet's payload and returns the advance
     * width; characters at or below a space draw nothing and advance 6.
     */
    private static int drawChar(int x, int y, int ch) {
        int i, alphabetLen;
        if (ch > 32) {
            i = 0;
            alphabetLen = BombCanvas.glyphChars.length();
            while (i < alphabetLen && BombCanvas.glyphChars.charAt(i) != ch) i++;
            if (i != alphabetLen) BombCanvas.graphics.drawImage(BombCanvas.fontSheet.images[i + 15], x, y + BombCanvas.fontSheet.payload[383 - (i + 15) * 3], 20);
            return BombCanvas.fontSheet.images[i + 15].getWidth();
        }
        return 6;
    }

    /**
     * Draws the given fontSheet images in the bottom-left and bottom-right corners, one pixel from
     * the edges; -1 leaves that corner empty.
     */
    private static void drawSoftKeys(int left, int right) {
        if ((left != -1)) BombCanvas.graphics.drawImage(BombCanvas.fontSheet.images[left], 1, BombCanvas.screenHeight - BombCanvas.fontSheet.images[left].getHeight() - 1, 20);
        if ((right != -1)) BombCanvas.graphics.drawImage(BombCanvas.fontSheet.images[right], BombCanvas.screenWidth - BombCanvas.fontSheet.images[right].getWidth() - 1, BombCanvas.screenHeight - BombCanvas.fontSheet.images[right].getHeight() - 1, 20);
    }

    /**
     * Prints exactly digitCount digits with leading zeros, working from the highest power of ten
     * down. For example, 1234 with 6 digits starts with divisor 100000 and draws 0, 0, 1, 2, 3, 4.
     * The font digits are glyph images 28 to 37, because '0' is glyph 13 of glyphChars.
     */
    private static void drawDigits(int x, int y, int value, int digitCount, boolean useFont) {
        int i, divisor, digit;
        divisor = 1;
        for (i = 0; i < digitCount - 1; i++) {
            divisor *= 10;
        }
        for (i = 0; i < digitCount; i++) {
            digit = value / divisor;
            value = value - digit * divisor;
            divisor /= 10;
            if (useFont) {
                BombCanvas.graphics.drawImage(BombCanvas.fontSheet.images[digit + 28], x, y, 20);
                x += 6;
            }
            else {
                BombCanvas.graphics.drawImage(BombCanvas.bonusSheet.images[15 + digit], x, y, 20);
                x += BombCanvas.bonusSheet.images[15].getWidth() + 1;
            }
        }
    }

    /**
     * Draws a six-digit score and then up to three name letters, 42 pixels to its right. filled
     * counts the finished letters. Letter number filled blinks (shown on 4 of every 8 ticks),
     * letters before it stay steady and letters after it are hidden. For example, filled 1 shows
     * the first letter, blinks the second and hides the third; filled 3 shows all three.
     */
    private void drawScore(int score, int code, int y, int filled) {
        int x;
        x = (BombCanvas.screenWidth - 60) / 2;
        drawDigits(x, y, score, 6, true);
        x = x + 42;
        // the letter currently being edited blinks
        if (filled != 0 || (BombCanvas.blinkTick & 7) <= 3) {
            drawChar(x, y, code & 255);
        }
        x = x + 6;
        if (filled >= 1) {
            if ((filled != 1) || (BombCanvas.blinkTick & 7) <= 3) {
                drawChar(x, y, code >> 8 & 255);
            }
        }
        x = x + 6;
        if (filled >= 2) {
            if ((filled != 2) || (BombCanvas.blinkTick & 7) <= 3) {
                drawChar(x, y, code >> 16 & 255);
            }
        }
    }

    /**
     * Greedy word wrap to screenWidth - 32 pixels. breakPos remembers the last space at which the
     * text since lineStart still fitted; when a space overflows, the line is cut there. A newline
     * always ends a line. Results go to wrappedText, at most 200 lines, and scrolling restarts at
     * the top.
     */
    private static void wrapText(String text) {
        String[] lines;
        int i, lineIndex, breakPos, lineStart, maxWidth;
        lineIndex = lineStart = breakPos = 0;
        maxWidth = BombCanvas.screenWidth - 32;
        lines = new String[200];
        for (i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ') {
                if (measureText(text.substring(lineStart, i)) <= maxWidth) breakPos = i;
                else {
                    // A single word wider than the line has no earlier break, so it is cut at the
                    // current space and kept whole on its own line.
                    if (lineStart == breakPos) breakPos = i;
                    lines[lineIndex++] = text.substring(lineStart, breakPos);
                    lineStart = breakPos + 1;
                    breakPos = i;
                }
            }
            else if (text.charAt(i) == '\n') {
                // An overlong final segment before a newline is split once at breakPos into two
                // lines; a second overflow inside it is not split again.
                if (measureText(text.substring(lineStart, i)) <= maxWidth) lines[lineIndex++] = text.substring(lineStart, i);
                else {
                    lines[lineIndex++] = text.substring(lineStart, breakPos);
                    lines[lineIndex++] = text.substring(breakPos + 1, i);
                }
                breakPos = lineStart = i + 1;
            }
        }
        // text must be non-empty. A final line not ended by a newline is flushed here, one that
        // ends in a space too.
        if ((text.charAt(i - 1) != '\n')) {
            if (measureText(text.substring(lineStart, i)) <= maxWidth) lines[lineIndex++] = text.substring(lineStart, i);
            else {
                lines[lineIndex++] = text.substring(lineStart, breakPos);
                lines[lineIndex++] = text.substring(breakPos + 1, i);
            }
        }
        BombCanvas.wrappedText = new String[lineIndex];
        for (i = 0; i < lineIndex; i++) {
            BombCanvas.wrappedText[i] = lines[i];
        }
        BombCanvas.scrollOffset = 0;
        System.gc();
    }

    /**
     * Repeats read until the buffer is full or the stream ends; an IOException ends it silently,
     * leaving the buffer partly filled.
     */
    public static void readFully(DataInputStream in, byte[] buffer, int offset) {
        int bytesRead;
        try {
            do {
                bytesRead = in.read(buffer, offset, buffer.length - offset);
                offset += bytesRead;
            } while (bytesRead != -1 && (offset < buffer.length));
        } catch (IOException ignored) {
            return;
        }
    }

    /**
     * Once screen holds 7, only a request for -1 can replace it.
     */
    private static void setScreen(int s) {
        if ((BombCanvas.screen != 7) || (s == -1)) BombCanvas.screen = s;
    }

    /**
     * Each loop turn requests one repaint and blocks until paint has run, so the game advances one
     * paint at a time on the UI thread. When screen becomes -1 the loop ends and the MIDlet is
     * destroyed; an exception also ends it.
     */
    public final void run() {
        setScreen(0);
        try {
            while (BombCanvas.screen != -1) {
                synchronized (this) {
                    waitingForPaint = true;
                    repaint();
                    while (waitingForPaint) wait();
                }
            }
        }
        catch (Exception ignored) { }
        Main.midlet.destroyApp(true);
    }

    private void dispatchScreen() {
        switch (BombCanvas.screen) {
            case -1: {
                return;
            }
            case 0: {
                loadSplash();
                return;
            }
            case 1: {
                drawSplash();
                return;
            }
            case 2: {
                updateMenu();
                return;
            }
            case 3: {
                loadGame();
                return;
            }
            case 4: {
                updateGame();
                return;
            }
            case 5: {
                return;
            }
            case 6: {
                showLoading();
                return;
            }
        }
    }

    /**
     * Loads the Russian strings so that text exists before a language is chosen. It checks for the
     * messaging classes with Class.forName, shows the canvas full screen, and loads saved settings
     * and scores before starting the frame thread.
     */
    public BombCanvas() {
        try {
            Strings.load("/ru.lng");
        }
        catch (Exception ignored) {}
        try {
            Class.forName("javax.microedition.io.Connector");
            Class.forName("javax.wireless.messaging.TextMessage");
            smsSupported = true;
        }
        catch (Exception e) {
            smsSupported = false;
        }
        settings = new Settings();
        setFullScreenMode(true);
        Display.getDisplay(Main.midlet).setCurrent(this);
        random = new Random();
        highScores = new int[12];
        frameCount = 0;
        loadScores();
        new Thread(this).start();
    }

    /**
     * Loads all three splash images and the clock image; a load failure is ignored. Display starts
     * at index 1.
     */
    private void loadSplash() {
        try {
            titleImages = new Image[3];
            for (int i = 0; i < 3; i++) {
                titleImages[i] = Image.createImage(new StringBuffer().append("/").append(splashNames[i]).append(".png").toString());
            }
            clockImage = Image.createImage("/clock.png");
            System.gc();
        }
        catch (Exception ignored) {}
        splashIndex = 1;
        stateTimer = 0;
        setScreen(1);
    }

    /**
     * Shows the current splash image centred on its colour for 81 frames before moving on. Fire
     * sets the timer to 80 and the index to 2, so the same frame's increment passes 80, the index
     * reaches 3, and the splash ends at once. Ending frees the images and moves to the loading
     * screen.
     */
    private void drawSplash() {
        int x = (BombCanvas.screenWidth - BombCanvas.titleImages[BombCanvas.splashIndex].getWidth()) / 2;
        int y = (BombCanvas.screenHeight - BombCanvas.titleImages[BombCanvas.splashIndex].getHeight()) / 2;
        BombCanvas.graphics.setColor(BombCanvas.splashColors[BombCanvas.splashIndex]);
        BombCanvas.graphics.fillRect(0, 0, BombCanvas.screenWidth, BombCanvas.screenHeight);
        BombCanvas.graphics.drawImage(BombCanvas.titleImages[BombCanvas.splashIndex], x, y, 20);
        if (BombCanvas.fireHeld) {
            BombCanvas.stateTimer = 80;
            BombCanvas.splashIndex = 2;
        }
        BombCanvas.stateTimer++;
        if (BombCanvas.stateTimer > 80) {
            clearKeys();
            BombCanvas.splashIndex++;
            if (BombCanvas.splashIndex == 3) {
                for (int i = 0; i < 3; i++) {
                    BombCanvas.titleImages[i] = null;
                }
                BombCanvas.stateTimer = 0;
                loaded = true;
                setScreen(6);
            }
            BombCanvas.stateTimer = 0;
        }
    }

    /**
     * Fills the screen with 40-pixel tiles that scroll diagonally one pixel per frame, repeating
     * every 80. Dark tiles alternate with lighter ones whose colour adds a shade that grows per
     * tile and row on top of wavePhase.
     */
    private void drawBackdrop() {
        int x, y, i, shade, toggle;
        x = y = i = 0;
        toggle = 0;
        shade = wavePhase;
        for (y = -80 + BombCanvas.frameCount % 80; y < BombCanvas.screenHeight; ) {
            for (x = -80 + BombCanvas.frameCount % 80; x < BombCanvas.screenWidth; ) {
                if (i == 0) BombCanvas.graphics.setColor(3028540);
                else BombCanvas.graphics.setColor(5791744 + shade);
                BombCanvas.graphics.fillRect(x, y, 40, 40);
                i ^= 1;
                shade++;
                x += 40;
            }
            shade++;
            // toggle flips each row, so the pattern is offset by one tile on every other row,
            // giving a checkerboard.
            i = toggle ^= 1;
            y += 40;
        }
        wavePhase += waveDir;
        if (wavePhase <= 0) waveDir = 1;
        if (wavePhase >= 140) waveDir = -1;
    }

    /**
     * Per-frame menu step. menuState 0 re-initialises the menu: it loads the title image and
     * builds the main menu, then shows the language chooser right after the splash, or the summary
     * text on later visits. Every other state draws the backdrop and title, then handles the
     * current sub-screen, usually returning right after a confirm so that the new state starts on
     * the next frame.
     */
    private void updateMenu() {
        if (BombCanvas.menuState == 0) {
            try {
                BombCanvas.menuTitle = Image.createImage("/menutitle.png");
            }
            catch (Exception ignored) {}
            setMenu(1, BombCanvas.mainMenuIds, 2);
            if (loaded) {
                BombCanvas.menuIndex = 0;
                BombCanvas.scrollOffset = 0;
                wavePhase = 0;
                waveDir = 1;
                // The language list is built directly into new arrays instead of through setMenu,
                // so its labels come from languages rather than text ids. Because menuValues is a
                // new array, the next setMenu call rebuilds.
                BombCanvas.menuItems = new String[BombCanvas.languages.length >> 1];
                BombCanvas.menuValues = new int[BombCanvas.languages.length >> 1];
                for (int i = 0; i < BombCanvas.languages.length; i += 2) {
                    BombCanvas.menuItems[i >> 1] = BombCanvas.languages[i];
                }
                BombCanvas.menuState = 15;
                loaded = false;
            }
            else {
                BombCanvas.menuState = 12;
                showSummary();
            }
            System.gc();
            return;
        }
        BombCanvas.headerHeight = BombCanvas.menuTitle.getHeight();
        BombCanvas.headerMargin = 10;
        drawBackdrop();
        BombCanvas.graphics.drawImage(BombCanvas.menuTitle, (BombCanvas.screenWidth - BombCanvas.menuTitle.getWidth()) / 2, 10, 20);
        if (BombCanvas.menuState == 15) {
            showMenu(false, 11, -1);
            if (BombCanvas.confirmHeld) {
                clearKeys();
                try {
                    // menuIndex * 2 + 1 picks the file name paired with the chosen display name;
                    // for example, index 1 loads "/ru.lng".
                    Strings.load(new StringBuffer().append("/").append(BombCanvas.languages[BombCanvas.menuIndex * 2 + 1]).append(".lng").toString());
                }
                catch (Exception ignored) {}
                if ((Settings.isReady())) setMenu(7, BombCanvas.optionPromptIds, 12);
                else setMenu(1, BombCanvas.mainMenuIds, 2);
            }
        }
        if (BombCanvas.menuState == 7) {
            showMenu(true, 11, -1);
            if (BombCanvas.confirmHeld) {
                // In the sound prompt, id 12 turns sound on and any other entry turns it off.
                if ((BombCanvas.selected == 12)) BombCanvas.sound = 1;
                else BombCanvas.sound = 0;
                clearKeys();
                setMenu(1, BombCanvas.mainMenuIds, 2);
                return;
            }
        }
        else if (BombCanvas.menuState == 11) {
            scrollList(BombCanvas.wrappedText);
            if (BombCanvas.confirmHeld) {
                clearKeys();
                BombCanvas.menuState = 1;
                setMenu(1, BombCanvas.mainMenuIds, 2);
                // After the text, a pending new high score goes to name entry instead of the main
                // menu.
                if (newHighScore) BombCanvas.menuState = 10;
                return;
            }
        }
        else if (BombCanvas.menuState == 1) {
            showMenu(false, 11, -1);
            if (BombCanvas.confirmHeld) {
                if ((BombCanvas.selected == 2)) {
                    // Stage choice: maxStage is forced to 1 here, so the list has one entry,
                    // labelled with text 18 and the number 1.
                    BombCanvas.menuState = 8;
                    BombCanvas.menuIndex = 0;
                    BombCanvas.scrollOffset = 0;
                    BombCanvas.maxStage = 1;
                    BombCanvas.menuItems = new String[BombCanvas.maxStage];
                    BombCanvas.menuValues = new int[BombCanvas.maxStage];
                    for (int i = 0; i < BombCanvas.menuItems.length; i++) {
                        BombCanvas.menuItems[i] = new StringBuffer().append(Strings.texts[18]).append(i + 1).toString();
                    }
                }
                else if ((BombCanvas.selected == 35)) {
                    BombCanvas.menuState = 9;
                }
                else if ((BombCanvas.selected == 5)) {
                    wrapText(Strings.texts[0]);
                    BombCanvas.menuState = 4;
                }
                else if ((BombCanvas.selected == 4)) {
                    wrapText(Strings.texts[1]);
                    BombCanvas.menuState = 3;
                }
                else if ((BombCanvas.selected == 3)) {
                    setMenu(2, BombCanvas.settingsMenuIds, 7);
                }
                else if ((BombCanvas.selected == 6)) {
                    setMenu(5, BombCanvas.exitMenuIds, 13);
                }
                else if ((BombCanvas.selected == 31)) {
                    setMenu(12, BombCanvas.smsMenuIds, 28);
                    showSummary();
                }
                clearKeys();
                return;
            }
        }
        else if (BombCanvas.menuState == 12) {
            scrollList(BombCanvas.wrappedText);
            if (BombCanvas.confirmHeld) {
                clearKeys();
                if ((smsSupported)) setMenu(13, BombCanvas.smsMenuIds, 28);
                else setMenu(1, BombCanvas.mainMenuIds, 31);
                return;
            }
        }
        else if (BombCanvas.menuState == 13) {
            showMenu(true, 11, -1);
            if (BombCanvas.confirmHeld) {
                if ((BombCanvas.selected == 28)) {
                    BombCanvas.graphics.setColor(5208265);
                    BombCanvas.graphics.fillRect(0, 0, BombCanvas.screenWidth, BombCanvas.screenHeight);
                    drawText(0, 0, Strings.texts[45], 3);
                    BombCanvas.menuState = 14;
                }
                else setMenu(1, BombCanvas.mainMenuIds, 31);
                clearKeys();
                return;
            }
        }
        else if (BombCanvas.menuState == 14) {
            sendSms(Main.midlet.sendPhone, Main.midlet.sendText);
            setMenu(1, BombCanvas.mainMenuIds, 31);
            return;
        }
        else if (BombCanvas.menuState == 8) {
            // With a single stage the list is skipped by faking a confirm.
            if ((BombCanvas.maxStage <= 1)) {
                BombCanvas.maxStage = 1;
                BombCanvas.confirmHeld = true;
            }
            else showMenu(false, 11, 12);
            if (BombCanvas.confirmHeld) {
                clearKeys();
                BombCanvas.menuState = 16;
                return;
            }
            if (BombCanvas.cancelHeld) {
                setMenu(1, BombCanvas.mainMenuIds, 2);
                clearKeys();
                return;
            }
        }
        else if (BombCanvas.menuState == 16) {
            BombCanvas.headerHeight = 0;
            // The highlighted list index becomes the zero-based stage.
            BombCanvas.stage = BombCanvas.menuIndex;
            BombCanvas.score = 0;
            BombCanvas.menuItems = null;
            setScreen(3);
            return;
        }
        else if (BombCanvas.menuState == 9) {
            // Centres a fixed 98-pixel block, the heading plus five score rows, below the title
            // image.
            int y = (BombCanvas.screenHeight - BombCanvas.headerHeight - BombCanvas.headerMargin - 98) / 2 + BombCanvas.headerHeight;
            drawBox(-1, y - 16, 84, 112, 1);
            drawText(0, y, Strings.texts[35], 1);
            drawSoftKeys(11, -1);
            y = y + 28;
            for (int i = 0; i < 5; i++) {
                drawScore(BombCanvas.highScores[i * 2], BombCanvas.highScores[i * 2 + 1], y + i * 14, 3);
            }
            if (BombCanvas.confirmHeld) {
                clearKeys();
                BombCanvas.menuState = 1;
                return;
            }
        }
        else if (BombCanvas.menuState == 10) {
            int y = (BombCanvas.screenHeight - BombCanvas.headerHeight - BombCanvas.headerMargin - 56) / 2 + BombCanvas.headerHeight;
            drawBox(-1, y - 16, 84, 70, 1);
            drawText(0, y, Strings.texts[36], 1);
            y = y + 14;
            drawText(0, y, Strings.texts[37], 1);
            y = y + 28;
            // replace the byte of the letter being edited
            BombCanvas.code &= 255 << BombCanvas.letterIndex * 8 ^ 16777215;
            BombCanvas.code = BombCanvas.code | BombCanvas.letter << BombCanvas.letterIndex * 8;
            drawScore(BombCanvas.score, BombCanvas.code, y, BombCanvas.letterIndex);
            drawSoftKeys(11, -1);
            BombCanvas.blinkTick++;
            if (BombCanvas.leftHeld) {
                clearKeys();
                BombCanvas.letter--;
                // Letters wrap within A to Z (codes 65 to 90) in both directions.
                if (BombCanvas.letter < 65) {
                    BombCanvas.letter = 90;
                    return;
                }
            }
            else if (BombCanvas.rightHeld) {
                clearKeys();
                BombCanvas.letter++;
                if (BombCanvas.letter > 90) {
                    BombCanvas.letter = 65;
                    return;
                }
            }
            else if (BombCanvas.confirmHeld) {
                clearKeys();
                BombCanvas.letterIndex++;
                BombCanvas.blinkTick = 0;
                if (BombCanvas.letterIndex > 2) {
                    BombCanvas.menuState = 1;
                    int i;
                    // Shifts entries insertIndex to 4 one slot down; entry 4 moves into the sixth,
                    // spare pair. The loop leaves i at insertIndex - 1, so the increment points at
                    // the freed slot. For example, insertIndex 2 moves 4 to 5, 3 to 4 and 2 to 3,
                    // then writes at 2.
                    for (i = 4; i >= BombCanvas.insertIndex; i--) {
                        BombCanvas.highScores[(i + 1) * 2] = BombCanvas.highScores[i * 2];
                        BombCanvas.highScores[(i + 1) * 2 + 1] = BombCanvas.highScores[i * 2 + 1];
                    }
                    i++;
                    BombCanvas.highScores[i * 2] = BombCanvas.score;
                    BombCanvas.highScores[i * 2 + 1] = BombCanvas.code;
                    return;
                }
            }
        }
        else if (BombCanvas.menuState == 4) {
            scrollList(BombCanvas.wrappedText);
            if (BombCanvas.confirmHeld) {
                clearKeys();
                setMenu(1, BombCanvas.mainMenuIds, 5);
                return;
            }
        }
        else if (BombCanvas.menuState == 3) {
            scrollList(BombCanvas.wrappedText);
            if (BombCanvas.confirmHeld) {
                clearKeys();
                setMenu(1, BombCanvas.mainMenuIds, 4);
                return;
            }
        }
        else if (BombCanvas.menuState == 2) {
            // The settings labels are rebuilt every frame so that they show the current sound
            // state and level; indexOf finds each label's slot by its id.
            if ((BombCanvas.sound == 1)) BombCanvas.menuItems[indexOf(BombCanvas.settingsMenuIds, 7)] = new StringBuffer()
                    .append(Strings.texts[7])
                    .append(Strings.texts[9])
                    .toString();
            else BombCanvas.menuItems[indexOf(BombCanvas.settingsMenuIds, 7)] = new StringBuffer()
                    .append(Strings.texts[7])
                    .append(Strings.texts[8])
                    .toString();
            BombCanvas.menuItems[indexOf(BombCanvas.settingsMenuIds, 44)] = new StringBuffer()
                    .append(Strings.texts[44])
                    .append(level)
                    .toString();
            showMenu(true, 11, 12);
            if (BombCanvas.confirmHeld) {
                if ((BombCanvas.selected == 26)) setMenu(1, BombCanvas.mainMenuIds, 3);
                else if ((BombCanvas.selected == 7)) {
                    BombCanvas.sound ^= 1;
                }
                else if ((BombCanvas.selected == 44)) level = level % 5 + 1;
                clearKeys();
                return;
            }
            else if (BombCanvas.cancelHeld) {
                setMenu(1, BombCanvas.mainMenuIds, 3);
                clearKeys();
                return;
            }
        }
        else if (BombCanvas.menuState == 5) {
            showMenu(true, 11, 12);
            if (BombCanvas.confirmHeld) {
                // In the exit prompt, id 12 ends the program through setScreen(-1) and id 13
                // returns to the main menu.
                if ((BombCanvas.selected == 12)) setScreen(-1);
                else if ((BombCanvas.selected == 13)) setMenu(1, BombCanvas.mainMenuIds, 6);
                clearKeys();
                return;
            }
            else if (BombCanvas.cancelHeld) {
                setMenu(1, BombCanvas.mainMenuIds, 6);
                clearKeys();
            }
        }
    }

    /**
     * Advances every live ball by its speed and mirrors it off the bounds. It then tests each pair
     * of live balls and, if they overlap and are approaching, swaps the parts of their velocities
     * along the line between their centres, which is an elastic collision of equal masses. Balls
     * with health 0 are neither moved nor collided.
     */
    private static void updateBalls() {
        int i, dx, dy, distSq, newVxI, newVyI, newVxJ;
        for (i = 0; i < BombCanvas.ballCount; i++) {
            if (BombCanvas.balls[i].sprite.health == 0) continue;
            balls[i].posX += balls[i].speedX;
            balls[i].posY += balls[i].speedY;
            if ((balls[i].posX > BombCanvas.maxX)) {
                // An overshoot past the wall is mirrored back inside it and the speed on that axis
                // is flipped. Example: maxX 22000 and posX 22050 give 21950.
                balls[i].posX = 2 * BombCanvas.maxX - balls[i].posX;
                balls[i].speedX = -balls[i].speedX;
            }
            if ((balls[i].posX < BombCanvas.minX)) {
                balls[i].posX = 2 * BombCanvas.minX - balls[i].posX;
                balls[i].speedX = -balls[i].speedX;
            }
            if ((balls[i].posY > BombCanvas.maxY)) {
                balls[i].posY = 2 * BombCanvas.maxY - balls[i].posY;
                balls[i].speedY = -balls[i].speedY;
            }
            if ((balls[i].posY < BombCanvas.minY)) {
                balls[i].posY = 2 * BombCanvas.minY - balls[i].posY;
                balls[i].speedY = -balls[i].speedY;
            }
        }
        for (i = 0; i < BombCanvas.ballCount - 1; i++) {
            if (BombCanvas.balls[i].sprite.health == 0) continue;
            for (int j = i + 1; j < BombCanvas.ballCount; j++) {
                if (BombCanvas.balls[j].sprite.health == 0) continue;
                dy = balls[i].posY - balls[j].posY;
                dx = balls[i].posX - balls[j].posX;
                // Contact means the centres are within 2432 units (19 pixels). The last condition
                // requires the relative velocity to point along the offset between the centres
                // with a negative dot product, meaning the balls are closing, so a pair already
                // separating is not bounced back together.
                if (((dy < 2432 && (dy > -2432)) || (dx < 2432 && (dx > -2432)))
                    && ((distSq = (balls[i].posX - balls[j].posX) * (balls[i].posX - balls[j].posX)
                    + (balls[i].posY - balls[j].posY) * (balls[i].posY - balls[j].posY)) < 2432 * 2432)
                    && (balls[i].speedX * dx + balls[i].speedY * dy - (balls[j].speedX * dx
                        + balls[j].speedY * dy) < 0)) {
                    // exchange the velocity components along the line between the two centres
                    newVxI = (balls[j].speedX * dx * dx + balls[j].speedY * dx * dy + balls[i].speedX * dy * dy - balls[i].speedY * dx * dy)
                        / distSq;
                    newVyI = (balls[j].speedX * dx * dy + balls[j].speedY * dy * dy - balls[i].speedX * dx * dy + balls[i].speedY * dx * dx)
                        / distSq;
                    newVxJ = (balls[i].speedX * dx * dx + balls[i].speedY * dx * dy + balls[j].speedX * dy * dy - balls[j].speedY * dx * dy)
                        / distSq;
                    // The other three results go into temporaries and are written only after this
                    // line, because every formula needs the old values. balls[j].speedY is not
                    // read again after this assignment.
                    balls[j].speedY = (balls[i].speedX * dx * dy + balls[i].speedY * dy * dy - balls[j].speedX * dx * dy + balls[j].speedY * dx * dx)
                        / distSq;
                    balls[i].speedX = newVxI;
                    balls[i].speedY = newVyI;
                    balls[j].speedX = newVxJ;
                }
            }
        }
    }

    /**
     * Draws one game frame. It draws the background, steps the ball physics, draws the balls
     * clipped to the play area, applies periodic random nudges, handles the controls while
     * playing, updates the player and particles, draws the progress bar, and decides when the
     * stage has ended.
     */
    private void drawGame() {
        int x, y;
        int barX, barWidth, barHeight;
        x = (BombCanvas.screenWidth - BombCanvas.gameBack.getWidth()) / 2;
        y = (BombCanvas.screenHeight - BombCanvas.gameBack.getHeight()) / 2;
        BombCanvas.graphics.drawImage(BombCanvas.gameBack, x, y, 20);
        updateBalls();
        BombCanvas.graphics.setClip(BombCanvas.clipLeft, BombCanvas.clipTop, BombCanvas.clipRight - BombCanvas.clipLeft, BombCanvas.clipBottom - BombCanvas.clipTop);
        for (int i = 0; i < BombCanvas.ballCount; i++) {
            BombCanvas.balls[i].draw();
        }
        if (BombCanvas.windTimer > 50) {
            for (int i = 0; i < BombCanvas.ballCount; i++) {
                // randomBelow(5) * 16 - 32 gives one of -32, -16, 0, 16 or 32 on each axis.
                BombCanvas.balls[i].speedX += BombCanvas.randomBelow(5) * 16 - 32;
                BombCanvas.balls[i].speedY += BombCanvas.randomBelow(5) * 16 - 32;
            }
            BombCanvas.windTimer = 0;
        }
        else BombCanvas.windTimer++;
        if (BombCanvas.gameState == 1) {
            // Only one input acts per frame, in the order right, left, up, down, fire; with none
            // held the acceleration resets.
            if (BombCanvas.rightHeld) {
                BombCanvas.playerX += BombCanvas.moveSpeed >> 1;
                if (BombCanvas.playerX > BombCanvas.clipRight - 13) BombCanvas.playerX = BombCanvas.clipRight - 13;
                BombCanvas.moveSpeed++;
            }
            else if (BombCanvas.leftHeld) {
                BombCanvas.playerX -= BombCanvas.moveSpeed >> 1;
                if (BombCanvas.playerX < BombCanvas.clipLeft) BombCanvas.playerX = BombCanvas.clipLeft;
                BombCanvas.moveSpeed++;
            }
            else if (BombCanvas.upHeld) {
                BombCanvas.playerY -= BombCanvas.moveSpeed >> 1;
                if (BombCanvas.playerY < BombCanvas.clipTop) BombCanvas.playerY = BombCanvas.clipTop;
                BombCanvas.moveSpeed++;
            }
            else if (BombCanvas.downHeld) {
                BombCanvas.playerY += BombCanvas.moveSpeed >> 1;
                if (BombCanvas.playerY > BombCanvas.clipBottom - 13) BombCanvas.playerY = BombCanvas.clipBottom - 13;
                BombCanvas.moveSpeed++;
            }
            else if (BombCanvas.fireHeld) {
                if (BombCanvas.mode == 0) {
                    for (int i = 0; i < BombCanvas.ballCount; i++) {
                        // In mode 0 every live ball containing the player spawns debris, so one
                        // press can set off several balls.
                        if ((BombCanvas.balls[i].sprite.health != 0) && (BombCanvas.balls[i].containsPlayer())) {
                            BombCanvas.launched = true;
                            BombCanvas.effectsDone = false;
                            BombCanvas.balls[i].spawnDebris();
                        }
                    }
                }
                else {
                    BombCanvas.launched = true;
                    BombCanvas.player.exploding = true;
                }
                clearKeys();
            }
            else BombCanvas.moveSpeed = 1;
        }
        if (BombCanvas.mode == 1) {
            if (!BombCanvas.launched) {
                // The player sprite tracks the controls until launched, then moves on its own.
                BombCanvas.player.x = BombCanvas.playerX;
                BombCanvas.player.y = BombCanvas.playerY;
            }
            BombCanvas.player.update();
            // While the launched sprite is shooting, four particles are placed around the point
            // (x, y): type 11 to its left, 10 to its right, 8 above and 9 below, each centred on
            // the side it extends from.
            if (BombCanvas.player.shooting && BombCanvas.player.health != 0) {
                BombCanvas.player.x -= 4;
                BombCanvas.player.y += 5;
                BombCanvas.player.setPose(0, false);
                x = BombCanvas.player.x + 6 + 4;
                y = BombCanvas.player.y + 13 - 5;
                BombCanvas.sparks[BombCanvas.sparkCount] = new Particle(x, y, 11);
                BombCanvas.sparks[BombCanvas.sparkCount].x -= BombCanvas.sparks[BombCanvas.sparkCount].width;
                BombCanvas.sparks[BombCanvas.sparkCount].y -= BombCanvas.sparks[BombCanvas.sparkCount].height / 2;
                BombCanvas.sparkCount++;
                BombCanvas.sparks[BombCanvas.sparkCount] = new Particle(x, y, 10);
                BombCanvas.sparks[BombCanvas.sparkCount].y -= BombCanvas.sparks[BombCanvas.sparkCount].height / 2;
                BombCanvas.sparkCount++;
                BombCanvas.sparks[BombCanvas.sparkCount] = new Particle(x, y, 8);
                BombCanvas.sparks[BombCanvas.sparkCount].x -= BombCanvas.sparks[BombCanvas.sparkCount].width / 2;
                BombCanvas.sparks[BombCanvas.sparkCount].y -= BombCanvas.sparks[BombCanvas.sparkCount].height;
                BombCanvas.sparkCount++;
                BombCanvas.sparks[BombCanvas.sparkCount] = new Particle(x, y, 9);
                BombCanvas.sparks[BombCanvas.sparkCount].x -= BombCanvas.sparks[BombCanvas.sparkCount].width / 2;
                BombCanvas.sparkCount++;
            }
        }
        else if (!BombCanvas.launched) {
            BombCanvas.graphics.drawImage(BombCanvas.objectSheet.images[0], BombCanvas.playerX, BombCanvas.playerY, 20);
        }
        BombCanvas.effectsDone = true;
        for (int i = 0; i < BombCanvas.sparks.length; i++) {
            if (BombCanvas.sparks[i] != null && !BombCanvas.sparks[i].dead) {
                BombCanvas.effectsDone = false;
                BombCanvas.sparks[i].update();
            }
        }
        // the bar image holds three rows: empty, filled and highlighted
        barX = BombCanvas.screenWidth - 80;
        barWidth = BombCanvas.gameBar.getWidth();
        barHeight = BombCanvas.gameBar.getHeight() / 3;
        BombCanvas.graphics.setClip(barX, 5, barWidth, barHeight);
        BombCanvas.graphics.drawImage(BombCanvas.gameBar, barX, 5, 20);
        if (!BombCanvas.bombHit && (BombCanvas.collected <= BombCanvas.goal)) {
            // The filled row is clipped to a width proportional to progress. For example, width 60
            // with 4 of 10 collected shows 24 pixels.
            BombCanvas.graphics.setClip(barX, 5, barWidth * BombCanvas.collected / BombCanvas.goal, barHeight);
            BombCanvas.graphics.drawImage(BombCanvas.gameBar, barX, 5 - barHeight, 20);
        }
        else if ((BombCanvas.frameCount & 7) < 4) {
            BombCanvas.graphics.drawImage(BombCanvas.gameBar, barX, 5 - barHeight * 2, 20);
        }
        BombCanvas.graphics.setClip(0, 0, BombCanvas.screenWidth, BombCanvas.screenHeight);
        // A stage ends once the player has fired, at least one particle was created, and all
        // particles have died. It is won only when collected equals goal and no bomb was hit.
        if (BombCanvas.effectsDone && BombCanvas.launched && BombCanvas.sparkCount != 0) {
            if (BombCanvas.collected == BombCanvas.goal && !BombCanvas.bombHit) BombCanvas.gameState = 4;
            else BombCanvas.gameState = 6;
        }
    }

    /**
     * Two frames: the first shows the title box and releases the previous images, and the second
     * runs the garbage collector and then loads the game images and sets the ball bounds. A load
     * failure is ignored, and the game screen starts in state 0.
     */
    private void loadGame() {
        if (stateTimer == 0) {
            drawSoftKeys(-1, -1);
            drawTitle();
            releaseImages();
            BombCanvas.stateTimer++;
            return;
        }
        System.gc();
        try {
            gameBack = Image.createImage("/gameback.png");
            gameBar = Image.createImage("/gamebar.png");
            objectSheet = new PackedImageSet("objects", true, false);
            // Bounds are in 1/128 pixel units, which is why the screen size is shifted left by 7.
            maxX = (screenWidth << 7) - 1216;
            minX = 1216;
            maxY = (screenHeight << 7) - 1216;
            minY = 1216;
            // Subtraction binds tighter than the shift, so this is (minX-1216)>>7, which is 0.
            // clipRight works out to screenWidth. Example: width 176 gives 176.
            clipLeft = minX - 1216 >> 7;
            clipRight = maxX + 1216 >> 7;
            clipTop = minY - 1216 >> 7;
            clipBottom = maxY + 1216 >> 7;
        }
        catch (Exception ignored) { }
        gameState = 0;
        setScreen(4);
    }

    /**
     * Per-frame game step, switching on gameState. State 0 builds the stage and falls through to
     * state 5 in the same call; the others draw the game plus any overlay and change state on
     * input.
     */
    private void updateGame() {
        int i;
        String s;
        if (BombCanvas.gameState != 1) {
            if (!timing) {
                BombCanvas.playStart = System.currentTimeMillis();
                timing = true;
            }
        }
        else if (timing) {
            BombCanvas.playTime += System.currentTimeMillis() - BombCanvas.playStart;
            timing = false;
        }
        if (BombCanvas.gameState == 0) {
            BombCanvas.stageBase = BombCanvas.stage * 6;
            // Columns 1 to 4 of the stage row are counts of ball types 1 to 4; the balls are
            // created in that type order into one array.
            BombCanvas.ballCount = BombCanvas.stageTable[BombCanvas.stageBase + 1] + BombCanvas.stageTable[BombCanvas.stageBase + 2]
                    + BombCanvas.stageTable[BombCanvas.stageBase + 3] + BombCanvas.stageTable[BombCanvas.stageBase + 4];
            BombCanvas.balls = new Actor[BombCanvas.ballCount];
            i = 0;
            for (int k = i; k < i + BombCanvas.stageTable[BombCanvas.stageBase + 1]; k++) {
                BombCanvas.balls[k] = new Actor(1);
            }
            i += BombCanvas.stageTable[BombCanvas.stageBase + 1];
            for (int k = i; k < i + BombCanvas.stageTable[BombCanvas.stageBase + 2]; k++) {
                BombCanvas.balls[k] = new Actor(2);
            }
            i += BombCanvas.stageTable[BombCanvas.stageBase + 2];
            for (int k = i; k < i + BombCanvas.stageTable[BombCanvas.stageBase + 3]; k++) {
                BombCanvas.balls[k] = new Actor(3);
            }
            i += BombCanvas.stageTable[BombCanvas.stageBase + 3];
            for (int k = i; k < i + BombCanvas.stageTable[BombCanvas.stageBase + 4]; k++) {
                BombCanvas.balls[k] = new Actor(4);
            }
            BombCanvas.mode = BombCanvas.stageTable[BombCanvas.stageBase + 0];
            BombCanvas.goal = BombCanvas.stageTable[BombCanvas.stageBase + 5];
            BombCanvas.player = new Player(objectSheet, 0, 0, 5, false);
            BombCanvas.player.exploding = false;
            BombCanvas.launched = false;
            BombCanvas.bombHit = false;
            BombCanvas.sparks = new Particle[BombCanvas.ballCount * 8 + 4];
            BombCanvas.sparkCount = 0;
            BombCanvas.collected = 0;
            BombCanvas.playerX = BombCanvas.screenWidth / 2;
            BombCanvas.playerY = BombCanvas.screenHeight / 2;
            BombCanvas.moveSpeed = 1;
            s = new StringBuffer().append(Strings.texts[18]).append(BombCanvas.stage + 1).toString();
            // When the goal equals the number of balls other than type 4, text 46 is appended.
            // Otherwise the goal number is followed by a word chosen for 1, for 2 to 4, or for 5
            // and more. Each stage in stageTable takes the first branch; stage 3, for example, has
            // 10 balls and goal 10.
            if ((BombCanvas.ballCount - BombCanvas.stageTable[BombCanvas.stageBase + 4] == BombCanvas.goal)) {
                s = new StringBuffer().append(s).append(Strings.texts[46]).toString();
            }
            else {
                s = new StringBuffer().append(s).append(Strings.texts[50]).append(BombCanvas.goal).append(" ").toString();
                if ((BombCanvas.goal == 1)) s = new StringBuffer().append(s).append(Strings.texts[52]).toString();
                else if (BombCanvas.goal < 5) s = new StringBuffer().append(s).append(Strings.texts[53]).toString();
                else s = new StringBuffer().append(s).append(Strings.texts[51]).toString();
            }
            if ((BombCanvas.stageTable[BombCanvas.stageBase + 4] != 0)) s = new StringBuffer().append(s).append(Strings.texts[47]).toString();
            wrapText(s);
            BombCanvas.gameState = 5;
        }
        if (BombCanvas.gameState == 5) {
            drawGame();
            scrollList(BombCanvas.wrappedText);
            drawSoftKeys(11, -1);
            if (BombCanvas.confirmHeld) {
                clearKeys();
                BombCanvas.gameState = 1;
            }
        }
        else if (BombCanvas.gameState == 1) {
            drawGame();
            if (BombCanvas.cancelHeld) {
                // menuIndex is preset to 2, the position of id 15 in pauseMenuIds, because setMenu
                // keeps the old index when the pause array is still current from an earlier pause.
                BombCanvas.menuIndex = 2;
                BombCanvas.gameState = 2;
                setMenu(1, BombCanvas.pauseMenuIds, 15);
                clearKeys();
            }
            // The cancel soft key is drawn only while play continues this frame.
            if ((BombCanvas.gameState == 1)) drawSoftKeys(-1, 8);
        }
        else if (BombCanvas.gameState == 6) {
            drawGame();
            drawText(0, 0, new StringBuffer().append(Strings.texts[18]).append(Strings.texts[20]).toString(), 3);
            drawSoftKeys(11, -1);
            if (BombCanvas.confirmHeld) {
                clearKeys();
                // Confirming a failed stage rebuilds the same stage.
                BombCanvas.gameState = 0;
            }
        }
        else if (BombCanvas.gameState == 4) {
            drawGame();
            drawText(0, 0, new StringBuffer().append(Strings.texts[18]).append(Strings.texts[19]).toString(), 3);
            drawSoftKeys(11, -1);
            if (BombCanvas.confirmHeld) {
                clearKeys();
                BombCanvas.stateTimer = 0;
                BombCanvas.resultTimer = 0;
                BombCanvas.stage++;
                // Clearing a stage unlocks the next one, up to 25. stageTable holds three stages,
                // so once stage reaches 3 the game leaves through state 7.
                if (BombCanvas.stage + 1 > BombCanvas.maxStage) BombCanvas.maxStage = BombCanvas.stage + 1;
                if (BombCanvas.maxStage > 25) BombCanvas.maxStage = 25;
                if (BombCanvas.stage == 25) BombCanvas.gameState = 7;
                else BombCanvas.gameState = 0;
                if (BombCanvas.stage > 2) BombCanvas.gameState = 7;
            }
            else {
                BombCanvas.resultTimer++;
                clearKeys();
            }
        }
        if (BombCanvas.gameState == 2) {
            // The pause menu's sound label is refreshed only when Settings.isReady reports true.
            if ((Settings.isReady())) {
                if ((BombCanvas.sound == 1)) BombCanvas.menuItems[indexOf(BombCanvas.pauseMenuIds, 7)] = new StringBuffer()
                        .append(Strings.texts[7])
                        .append(Strings.texts[9])
                        .toString();
                else BombCanvas.menuItems[indexOf(BombCanvas.pauseMenuIds, 7)] = new StringBuffer()
                        .append(Strings.texts[7])
                        .append(Strings.texts[8])
                        .toString();
            }
            showMenu(true, 11, -1);
            if (BombCanvas.confirmHeld) {
                // In the pause menu, id 16 quits to the loading screen, id 7 toggles sound and id
                // 15 resumes.
                if ((BombCanvas.selected == 16)) BombCanvas.gameState = 7;
                else if ((BombCanvas.selected == 7)) {
                    BombCanvas.sound ^= 1;
                }
                else if ((BombCanvas.selected == 15)) BombCanvas.gameState = 1;
                clearKeys();
                return;
            }
        }
        else if (BombCanvas.gameState == 7) {
            drawGame();
            // Resetting stateTimer makes showLoading start with its drawing frame.
            BombCanvas.stateTimer = 0;
            setScreen(6);
        }
    }

    /**
     * Dropping these references before a System.gc call lets their memory be reclaimed before the
     * next large load.
     */
    private static void releaseImages() {
        BombCanvas.gameBack = null;
        BombCanvas.bonusSheet = null;
        BombCanvas.objectSheet = null;
    }

    /**
     * Two frames again: the first draws the clock while no font is loaded, or the title box once
     * it is. The second releases the game images, loads the font the first time, and finds the
     * first high-score slot the score beats. For example, with 50000 and 40000 in the top slots,
     * 45000 gives insertIndex 1. It then restarts the menu at menuState 0.
     */
    private void showLoading() {
        if (stateTimer == 0) {
            drawSoftKeys(-1, -1);
            if (fontSheet == null) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(clockImage, (screenWidth - clockImage.getWidth()) / 2, (screenHeight - clockImage.getHeight()) / 2, 20);
            }
            else drawTitle();
            BombCanvas.stateTimer = 2;
            return;
        }
        releaseImages();
        System.gc();
        if (BombCanvas.fontSheet == null) {
            BombCanvas.clockImage = null;
            BombCanvas.fontSheet = new PackedImageSet("font", true, false);
        }
        BombCanvas.insertIndex = -1;
        newHighScore = false;
        int scoreIndex = 0;
        while (scoreIndex < 5) {
            if (BombCanvas.score > BombCanvas.highScores[scoreIndex * 2]) {
                BombCanvas.insertIndex = scoreIndex;
                newHighScore = true;
                break;
            }
            scoreIndex++;
        }
        BombCanvas.stateTimer = 0;
        BombCanvas.menuState = 0;
        setScreen(2);
    }

    private void drawTitle() {
        drawText(0, 0, Strings.texts[17], 3);
    }

    /**
     * Synchronized so that notifyAll is allowed and paint cannot overlap the waiting thread.
     * Paints arriving within 25 ms of the last frame do nothing except release run, which then
     * asks again. A key release noticed during a frame clears all held keys after that frame.
     */
    public final synchronized void paint(Graphics g) {
        if (skipPaints != 0) {
            BombCanvas.screenHeight = this.getHeight();
            BombCanvas.screenWidth = this.getWidth();
            g.setColor(16777215);
            g.setClip(0, 0, BombCanvas.screenWidth, BombCanvas.screenHeight);
            g.fillRect(0, 0, BombCanvas.screenWidth, BombCanvas.screenHeight);
            skipPaints--;
        }
        else if (!paused && (System.currentTimeMillis() - lastFrameTime >= 25L)) {
            graphics = g;
            Player.graphics = g;
            lastFrameTime = System.currentTimeMillis();
            dispatchScreen();
            BombCanvas.frameCount++;
            if ((keyReleasePending)) clearKeys();
        }
        waitingForPaint = false;
        this.notifyAll();
    }

    /**
     * Little-endian: the byte at offset is the lowest. For example, bytes 16, 39, 0, 0 give 16 +
     * 39 * 256 = 10000.
     */
    private static int readInt(byte[] buffer, int offset) {
        return (buffer[offset] & 255) + ((buffer[offset + 1] & 255) << 8) + ((buffer[offset + 2] & 255) << 16)
            + ((buffer[offset + 3] & 255) << 24);
    }

    /**
     * Inverse of readInt: stores the lowest byte first.
     */
    private static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value & 255);
        buffer[offset + 1] = (byte) (value >> 8 & 255);
        buffer[offset + 2] = (byte) (value >> 16 & 255);
        buffer[offset + 3] = (byte) (value >> 24 & 255);
    }

    /**
     * Opens or creates the record store. An existing record 1 supplies sound, maxStage, level and
     * the scores. Otherwise defaults are written: level 3 and scores 50000 down to 10000, each
     * with the same name code. Any exception leaves the fields as they were.
     */
    private void loadScores() {
        try {
            // Record layout: byte 0 sound, 1 maxStage, 2 level, then five 8-byte entries from
            // offset 7, each a score followed by a name code. The last one ends at byte 47, inside
            // the 64-byte buffer.
            byte[] buffer = new byte[64];
            RecordStore store = RecordStore.openRecordStore("VMBOMBIX", true);
            if (store.getNumRecords() > 0) {
                store.getRecord(1, buffer, 0);
                // The bytes are signed, which is enough for the small values stored in them.
                BombCanvas.sound = buffer[0];
                BombCanvas.maxStage = buffer[1];
                level = buffer[2];
            }
            else {
                level = 3;
                buffer[0] = (byte) BombCanvas.sound;
                buffer[1] = (byte) BombCanvas.maxStage;
                buffer[2] = (byte) level;
                for (int i = 0; i < 5; i++) {
                    writeInt(buffer, 7 + i * 8, (5 - i) * 10000);
                    writeInt(buffer, 7 + i * 8 + 4, 2960685);
                }
                store.addRecord(buffer, 0, buffer.length);
            }
            for (int i = 0; i < 5; i++) {
                BombCanvas.highScores[i * 2] = readInt(buffer, 7 + i * 8);
                BombCanvas.highScores[i * 2 + 1] = readInt(buffer, 7 + i * 8 + 4);
            }
            store.closeRecordStore();
        }
        catch (Exception ignored) {}
    }

    /**
     * Writes the same layout that loadScores reads. The store is opened without creating it, so if
     * it is missing the exception is swallowed and nothing is saved.
     */
    public final void saveScores() {
        try {
            byte[] buffer = new byte[64];
            buffer[0] = (byte) BombCanvas.sound;
            buffer[1] = (byte) BombCanvas.maxStage;
            buffer[2] = (byte) level;
            for (int i = 0; i < 5; i++) {
                writeInt(buffer, 7 + i * 8, BombCanvas.highScores[i * 2]);
                writeInt(buffer, 7 + i * 8 + 4, BombCanvas.highScores[i * 2 + 1]);
            }
            RecordStore store = RecordStore.openRecordStore("VMBOMBIX", false);
            if (store.getNumRecords() > 0) store.setRecord(1, buffer, 0, buffer.length);
            else store.addRecord(buffer, 0, buffer.length);
            store.closeRecordStore();
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Called after a frame consumes an input, so that one press triggers one action.
     */
    private void clearKeys() {
        BombCanvas.upHeld = false;
        BombCanvas.downHeld = false;
        BombCanvas.leftHeld = false;
        BombCanvas.rightHeld = false;
        BombCanvas.fireHeld = false;
        BombCanvas.cancelHeld = false;
        BombCanvas.confirmHeld = false;
        keyReleasePending = false;
    }

    /**
     * Maps a key press to held flags. Star and key code -6 confirm, and pound and -7 cancel.
     * Digits 2, 4, 6 and 8 give the directions, 5 gives fire plus confirm, and 1, 3 and 0 are
     * ignored. Any other key falls back to its game action; an exception from getGameAction leaves
     * the action at 0.
     */
    public final void keyPressed(int keyCode) {
        int action;
        if ((keyReleasePending)) return;
        action = 0;
        BombCanvas.lastKey = keyCode;
        if ((BombCanvas.lastKey == KEY_STAR)) {
            BombCanvas.confirmHeld = true;
            return;
        }
        if ((BombCanvas.lastKey == KEY_POUND)) {
            BombCanvas.cancelHeld = true;
            return;
        }
        if ((BombCanvas.lastKey == -6)) {
            BombCanvas.confirmHeld = true;
            return;
        }
        if ((BombCanvas.lastKey == -7)) {
            BombCanvas.cancelHeld = true;
            return;
        }
        try {
            action = getGameAction(keyCode);
        }
        catch (Exception ignored) { }
        if ((BombCanvas.lastKey == KEY_NUM1)) {
            return;
        }
        if ((BombCanvas.lastKey == KEY_NUM2)) {
            BombCanvas.upHeld = true;
            return;
        }
        if ((BombCanvas.lastKey == KEY_NUM3)) {
            return;
        }
        if ((BombCanvas.lastKey == KEY_NUM4)) {
            BombCanvas.leftHeld = true;
            return;
        }
        if ((BombCanvas.lastKey == KEY_NUM5)) {
            BombCanvas.fireHeld = true;
            BombCanvas.confirmHeld = true;
            return;
        }
        if ((BombCanvas.lastKey == KEY_NUM6)) {
            BombCanvas.rightHeld = true;
            return;
        }
        if ((BombCanvas.lastKey == KEY_NUM8)) {
            BombCanvas.downHeld = true;
            return;
        }
        if ((BombCanvas.lastKey == KEY_NUM0)) {
            return;
        }
        // The game action is consulted only for keys not handled as digits above.
        if ((action == UP)) {
            BombCanvas.upHeld = true;
            return;
        }
        if ((action == DOWN)) {
            BombCanvas.downHeld = true;
            return;
        }
        if ((action == LEFT)) {
            BombCanvas.leftHeld = true;
            return;
        }
        if ((action == RIGHT)) {
            BombCanvas.rightHeld = true;
            return;
        }
        if ((action == FIRE)) {
            BombCanvas.fireHeld = true;
            BombCanvas.confirmHeld = true;
        }
    }

    /**
     * Held flags are not cleared here; paint clears them after the next frame it processes.
     */
    public final void keyReleased(int keyCode) {
        keyReleasePending = true;
    }

    public final void hideNotify() {
        paused = true;
    }

    public final void showNotify() {
        paused = false;
    }

    /**
     * Builds the wrapped summary text from text pieces joined with the MIDlet's message text,
     * phone number and price.
     */
    private static void showSummary() {
        String summary = Strings.texts[29];
        summary = new StringBuffer().append(summary).append(Main.midlet.sendText).toString();
        summary = new StringBuffer().append(summary).append(Strings.texts[30]).toString();
        summary = new StringBuffer().append(summary).append(Main.midlet.sendPhone).toString();
        summary = new StringBuffer().append(summary).append(Strings.texts[32]).toString();
        summary = new StringBuffer().append(summary).append(Main.midlet.sendPrice).toString();
        wrapText(summary);
    }

    private static void sendSms(String phone, String text) {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(phone).toString());
            TextMessage msg = (TextMessage) conn.newMessage("text");
            msg.setPayloadText(text);
            conn.send(msg);
        }
        catch (Exception ignored) { }
        finally {
            try {
                if (conn != null) conn.close();
            }
            catch (IOException ignored) { }
        }
    }
}
