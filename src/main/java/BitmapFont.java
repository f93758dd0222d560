/*
 * Draws text from three glyph-sheet images into GameCanvas.bufferGraphics, with one clipped
 * drawImage per character. Font codes 1, 2 and 3 select the small, medium and large sheet and its
 * cell size. charWidth gives the variable advance that both measures the string and steps the pen,
 * and charIndex gives the glyph's cell. Each sheet row holds ten cells, so a glyph index splits
 * into a column and a row, and the whole sheet is shifted behind a one-cell clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	public static Image smallFont;
	public static Image mediumFont;
	public static Image largeFont;
	/**
	 * These are the cell sizes of each sheet; drawText uses them for the clip and the sheet
	 * offsets, never for the pen advance.
	 */
	public static int smallCharWidth = 9;
	public static int smallCharHeight = 7;
	public static int mediumCharWidth = 16;
	public static int mediumCharHeight = 13;
	public static int largeCharWidth = 12;
	public static int largeCharHeight = 11;

	static {
		// If a load fails the exception is swallowed, and that image and any after it stay null.
		try {
			smallFont = Image.createImage("/SmallChars.png");
			mediumFont = Image.createImage("/MediumChars.png");
			largeFont = Image.createImage("/LargeChars.png");
		} catch (Exception ex) {
		}
	}

	/**
	 * Sums charWidth over every character using the same 1/2/3 font codes; any other code or an
	 * empty string gives 0.
	 */
	public static int stringWidth(String text, int size) {
		int output = 0;
		for (int i = 0; i < text.length(); i++) {
			output += charWidth(text.charAt(i), size);
		}
		return output;
	}

	public static void drawText(String text, int x, int y, int font, int align) {
		// For right alignment the anchor moves one pixel left, so the whole string ends one pixel
		// further left.
		if (align == 2) {
			x--;
		}
		int start = x;
		int glyphIndex = 0;
		int advance = 0;
		// This first pass only measures, leaving x at start plus the total advance, so x - start
		// is the string width.
		for (int i = 0; i < text.length(); i++) {
			x += charWidth(text.charAt(i), font);
		}
		// align 0: left, 1: centred, otherwise right-aligned at the given x
		int drawn;
		if (align == 0) {
			drawn = start;
		} else if (align == 1) {
			// Example: width 30 at start 100 gives drawn 85, so the text spans 85 to 115.
			drawn = start - ((x - start) / 2);
		} else {
			drawn = start - (x - start);
		}
		for (int i = 0; i < text.length(); i++) {
			glyphIndex = charIndex(text.charAt(i));
			advance = charWidth(text.charAt(i), font);
			if (font == 1) {
				GameCanvas.bufferGraphics.setClip(drawn, y, smallCharWidth,
						smallCharHeight);
				// The sheet is shifted left by the column (glyphIndex mod 10) and up by the row
				// (glyphIndex / 10) so the wanted cell lands under the clip. Example: 'M' is index
				// 12, column 2, row 1, so the small sheet is drawn at drawn - 18, y - 7.
				GameCanvas.bufferGraphics.drawImage(smallFont, drawn
						- ((glyphIndex - ((glyphIndex / 10) * 10)) * smallCharWidth),
						y - (smallCharHeight * (glyphIndex / 10)), Graphics.TOP
								| Graphics.LEFT);
			} else if (font == 2) {
				GameCanvas.bufferGraphics.setClip(drawn, y, mediumCharWidth,
						mediumCharHeight);
				GameCanvas.bufferGraphics.drawImage(mediumFont, drawn
						- ((glyphIndex - ((glyphIndex / 10) * 10)) * mediumCharWidth),
						y - (mediumCharHeight * (glyphIndex / 10)),
						Graphics.TOP | Graphics.LEFT);
			} else {
				GameCanvas.bufferGraphics.setClip(drawn, y, largeCharWidth,
						largeCharHeight);
				GameCanvas.bufferGraphics.drawImage(largeFont, drawn
						- ((glyphIndex - ((glyphIndex / 10) * 10)) * largeCharWidth),
						y - (largeCharHeight * (glyphIndex / 10)),
						Graphics.TOP | Graphics.LEFT);
			}
			// The pen moves by the glyph's own width rather than the cell width, so narrow glyphs
			// sit closer than the grid.
			drawn += advance;
		}
		GameCanvas.bufferGraphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Tests run in order and the first match wins. Unlisted characters get 7, 14 or 11 for fonts
	 * 1, 2 and 3, and any other font code gives 0.
	 */
	private static int charWidth(char c, int font) {
		if (font == 1) {
			if (((c == 'V') || (c == 'v') || (c == 'M') || (c == 'm')
					|| (c == 'N') || (c == 'n')
					|| (c == 'O') || (c == 'o') || (c == 'Y') || (c == 'y')
					|| (c == '&') || (c == 'Q') || (c == 'q') || (c == 'T')
					|| (c == 't') || (c == '4') || (c == '#') || (c == '*'))) {
				return 8;
			}
			if ((c == 'X') || (c == 'x')) {
				return 9;
			}
			if ((c == 'W') || (c == 'w')) {
				return 10;
			}
			if ((c == '.') || (c == '!') || (c == ':') || (c == 'I')
					|| (c == 'i') || (c == '\'')) {
				return 4;
			}
			if ((c == '/') || (c == '(') || (c == ')') || (c == '1')
					|| (c == ' ')) {
				return 5;
			}
			if (c == '-') {
				return 6;
			}
			return 7;
		}
		if (font == 3) {
			if ((c == 'I') || (c == 'i') || (c == '.') || (c == ',')
					|| (c == '\'')) {
				return 5;
			}
			if ((c == '/') || (c == ':') || (c == '!') || (c == ' ')) {
				return 6;
			}
			if ((c == '1') || (c == '(') || (c == ')')) {
				return 7;
			}
			if ((c == 'L') || (c == 'l') || (c == '-') || (c == '*')) {
				return 8;
			}
			if ((c == 'C') || (c == 'c') || (c == 'E') || (c == 'e')
					|| (c == 'F') || (c == 'f') || (c == 'T') || (c == 't')) {
				return 9;
			}
			if ((c == 'D') || (c == 'd') || (c == 'V') || (c == 'v')
					|| (c == 'G') || (c == 'g') || (c == 'J') || (c == 'j')
					|| (c == 'K') || (c == 'k') || (c == 'N') || (c == 'n')
					|| (c == 'P') || (c == 'p') || (c == 'R') || (c == 'r')
					|| (c == 'S') || (c == 's') || (c == 'U') || (c == 'u')
					|| (c == '3') || (c == '4') || (c == '7') || (c == '8')) {
				return 10;
			}
			if ((c == '&') || (c == 'X') || (c == 'x') || (c == '#')) {
				return 12;
			}
			if ((c == '@') || (c == 'M') || (c == 'm') || (c == 'W')
					|| (c == 'w')) {
				return 13;
			}
			return 11;
		}
		if (font == 2) {
			if ((c == 'I') || (c == 'i') || (c == '.') || (c == '\'')
					|| (c == ':')) {
				return 6;
			}
			if ((c == '.') || (c == ' ')) {
				return 7;
			}
			if ((c == '!') || (c == '1') || (c == '(') || (c == ')')) {
				return 8;
			}
			if ((c == '-')) {
				return 9;
			}
			if ((c == 'L') || (c == 'l') || (c == '/')) {
				return 10;
			}
			if ((c == 'C') || (c == 'c') || (c == 'G') || (c == 'g')
					|| (c == 'U') || (c == 'u') || (c == 'T') || (c == 't')
					|| (c == '5') || (c == 'J') || (c == 'j') || (c == '?')
					|| (c == '*')) {
				return 11;
			}
			if ((c == 'E') || (c == 'e') || (c == 'F') || (c == 'f')
					|| (c == 'N') || (c == 'n') || (c == 'Y') || (c == 'y')
					|| (c == 'T') || (c == 't') || (c == '4') || (c == '6')
					|| (c == '7')) {
				return 12;
			}
			if ((c == 'B') || (c == 'b') || (c == 'D') || (c == 'd')
					|| (c == 'P') || (c == 'p') || (c == 'S') || (c == 's')
					|| (c == 'W') || (c == 'w') || (c == 'Q') || (c == 'q')
					|| (c == 'X') || (c == 'x') || (c == 'O') || (c == 'o')
					|| (c == 'Z') || (c == 'z') || (c == '0') || (c == '2')
					|| (c == '3')) {
				return 13;
			}
			if ((c == 'H') || (c == 'h') || (c == 'V') || (c == 'v')
					|| (c == '&')) {
				return 15;
			}
			if ((c == 'M') || (c == 'm') || (c == '#')) {
				return 16;
			}
			if ((c == 'W') || (c == 'w')) {
				return 17;
			}
			if (c == '@') {
				return 18;
			}
			return 14;
		}
		return 0;
	}

	/**
	 * Letters map case-insensitively to 0 to 25, digits 1 to 9 to 26 to 34, and 0 to 35. Listed
	 * punctuation maps to 36 to 49, with both quote marks sharing 43. Anything else, including
	 * space, gets 50, which is column 0 of row 5.
	 */
	private static int charIndex(char c) {
		if ((c >= 'A') && (c <= 'Z')) {
			return c - 'A';
		}
		if ((c >= 'a') && (c <= 'z')) {
			return c - 'a';
		}
		if ((c >= '1') && (c <= '9')) {
			return (c - '1') + 26;
		}
		if (c == '0') {
			return 35;
		}
		if (c == ':') {
			return 36;
		}
		if (c == '-') {
			return 37;
		}
		if (c == '(') {
			return 38;
		}
		if (c == ')') {
			return 39;
		}
		if (c == '.') {
			return 40;
		}
		if (c == '/') {
			return 41;
		}
		if (c == '&') {
			return 42;
		}
		if ((c == '"') || (c == '\'')) {
			return 43;
		}
		if (c == '@') {
			return 44;
		}
		if (c == '!') {
			return 45;
		}
		if (c == ',') {
			return 46;
		}
		if (c == '?') {
			return 47;
		}
		if (c == '*') {
			return 48;
		}
		if (c == '#') {
			return 49;
		}
		return 50;
	}
}
