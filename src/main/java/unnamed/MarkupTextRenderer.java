/*
 * Turns markup text into a list of glyph items, then measures, wraps or rasterises them. parseText
 * scans the text once. At each position it tries, in turn, a "</#hex>" colour tag, a "</@code>"
 * palette tag, a "</&" sprite tag, a newline and a plain character, and appends each glyph with
 * the colour in force to the static effects queue. buildBlock, wrapToWidth and renderImage read
 * that queue together with the source and length fields, so each must follow the parseText call
 * for the text it is meant to show. stripMarkup overwrites the same fields, so calling it in
 * between changes what the others see.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import view.canvas.GameCanvas;

public final class MarkupTextRenderer {
	private static MarkupTextRenderer instance;

	/**
	 * Text being parsed, the read cursor into it and its length; every parser reads and advances
	 * pos.
	 */
	private StringBuffer source;
	private int pos;
	private int length;

	/**
	 * Fill colour of the offscreen image in renderImage; pixels still in this colour at the end
	 * become transparent.
	 */
	private int backgroundColor;

	/**
	 * Palette chosen by the characters of a "</@...>" tag: '0' to '9' select entries 0 to 9, 'a'
	 * to 'e' select 10 to 14, and 'f' selects 16.
	 */
	private int colorTable[];

	/**
	 * Glyph items from the most recent parseText; static, so every renderer shares them.
	 */
	private static EffectQueue effects = new EffectQueue();

	static {
		new EffectQueue();
	}

	public MarkupTextRenderer() {
		source = new StringBuffer();
		backgroundColor = 100;
		colorTable = new int[]{
			 0x969595, 0xF1F1F1, 0x6AF700, 0x00C0EE, 
			 0x9800EE, 0xF56C00, 0xF50000, 0xFACE8A, 
			 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 
			 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 
			 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 
			 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 
			 0xFFFFFF, 
		};
	}
	
	/**
	 * Creates the renderer on first use and hands the same one to every caller, so all callers
	 * share its parse state.
	 */
	public static MarkupTextRenderer getInstance() {
		if(instance == null) {
			instance = new MarkupTextRenderer();
		}
		return instance;
	}

	/**
	 * A null text returns at once and leaves the previous queue and fields untouched.
	 */
	public final void parseText(String source) {
		if (source == null)
			return;
		pos = 0;
		effects.clear();

		this.source.delete(0, this.source.length());
		this.source.append(source);
		length = this.source.length();

		// Glyphs before any colour tag are white; a colour tag sets the colour of every glyph
		// after it until the next tag.
		int color = 0xffffff;
		do {
			// The tag parsers leave pos unchanged when their tag does not start at pos, so the
			// next parser can try the same position.
			int newColor = parseHashTag(this.source);
			if (newColor != -1) {
				color = newColor;
			} else {
				int state = parseColor(this.source);
				if (state != -1) {
					color = state;
				} else {
					GlyphItem glyph = parseImageTag(this.source);
					if (glyph == null) {
						glyph = parseNewLine(this.source);
						if (glyph == null) {
							glyph = parseChar(this.source);
						}
					}

					if (glyph != null) {
						glyph.color = color;
						effects.addLast(glyph);
					}

					// Only checked after a non-tag step; when the text ends with a tag, the next
					// pass finds nothing, parseChar returns null and this check ends the loop.
					if (pos >= length)
						break;
				}
			}
		} while (true);
	}

	/**
	 * Draws the parsed glyphs into an image as wide as the sum of all item widths and as high as
	 * the tallest item, then keys out the background. Returns null when nothing was parsed.
	 */
	public final Image renderImage() {
		if (length == 0 || effects.getSize() == 0)
			return null;

		int totalWidth = 0;
		int maximumHeight = 1;
		int count = effects.getSize();
		int index = 0;
		do {
			GlyphItem item = (GlyphItem) effects.getAt(index);
			int nextItemWidth = item.getWidth2();
			if (item.getHeight2() > maximumHeight)
				maximumHeight = item.getHeight2();
			totalWidth += nextItemWidth;
		} while (++index < count);

		Image image = Image.createImage(totalWidth, maximumHeight);
		Graphics graphics = image.getGraphics();
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());

		int x = 0;
		int y = 0;
		int trueHeight = 0;
		// Each item records its drawing position in xPos and yPos; a line break sends x back to 0
		// and moves y down by the tallest item met so far, because trueHeight is never reset
		// between rows.
		for (int i = 0, n = effects.getSize(); i < n; i++) {
			GlyphItem item = (GlyphItem) effects.getAt(i);
			int itemWidth = item.getWidth2();
			if (item.getHeight2() > trueHeight)
				trueHeight = item.getHeight2();
			item.xPos = x;
			item.yPos = y;
			x += itemWidth;
			if (item.kind == 2) { // line break
				x = 0;
				y += trueHeight;
			} else {
				item.draw(graphics);
			}
		}

		int w = image.getWidth();
		int h = image.getHeight();
		int dst[] = new int[w * h];
		image.getRGB(dst, 0, w, 0, 0, w, h);

		// background pixels become fully transparent
		for (int i = 0; i < dst.length; i++) {
			int rgb = dst[i] & 0xffffff;
			// Matching pixels become 0xffffff, whose alpha byte is zero, so createRGBImage with
			// processAlpha true shows them as transparent.
			if (rgb == backgroundColor || rgb == 99) {
				dst[i] = 0xffffff;
			}
		}

		return Image.createRGBImage(dst, w, h, true);
	}

	/**
	 * Measures the parsed glyphs without wrapping. The width is the widest row, summed item by
	 * item up to each line break; the height adds the running tallest item once per break, plus
	 * the tallest item for the last row. Returns null for empty text.
	 */
	public final ItemLayout buildBlock() {
		if (length == 0)
			return null;

		ItemLayout result = new ItemLayout(effects, source.toString());
		int maxWidth = 0;
		int totalHeight = 0;
		int rowSumWidth = 0;
		int maximumHeight = 0;
		result.items.resetCursor();
		for (GlyphItem item = (GlyphItem) result.items.peekFirst(); item != null; item = (GlyphItem) result.items
				.next()) {
			int nextItemWidth = item.getWidth2();
			rowSumWidth += nextItemWidth;
			if (maxWidth < rowSumWidth)
				maxWidth = rowSumWidth;

			if (item.getHeight2() > maximumHeight)
				maximumHeight = item.getHeight2();
			if (totalHeight < maximumHeight)
				totalHeight = maximumHeight;

			// For two rows of 12 pixel glyphs, the first row sets totalHeight to 12, the break
			// adds 12, and the second row keeps 24, provided the break item reports no more than
			// 12. maximumHeight is never reset, so a tall sprite raises the amount added at every
			// later break.
			if (item.kind == 2) { // line break
				totalHeight += maximumHeight;
				rowSumWidth = 0;
			}
		}

		result.width = maxWidth;
		result.height = totalHeight;

		return result;
	}

	/**
	 * Wraps the parsed glyphs to wrapWidth by putting line-break items into the queue, then
	 * measures the height as buildBlock does; the reported width is always wrapWidth, not the
	 * widest row.
	 */
	public final ItemLayout wrapToWidth(int wrapWidth) {
		if (length == 0)
			return null;

		int rowSumWidth = 0;
		{
			for (int i = 0; i < effects.getSize();) {
				GlyphItem item = (GlyphItem) effects.getAt(i);
				int nextItemWidth = item.getWidth2();
				// An item wider than wrapWidth ends the wrapping pass, so it and every item after
				// it are left unwrapped.
				if (nextItemWidth > wrapWidth)
					break;

				if (item.kind == 2) { // line break
					rowSumWidth = 0;
					i++;
					continue;
				}

				rowSumWidth += nextItemWidth;
				// With wrapWidth 20 and 8 pixel glyphs, the third glyph brings the sum to 24, so
				// slot i receives the break.
				if (rowSumWidth > wrapWidth) {
					// break the line before this item; the item is examined again after the break
					item = new GlyphItem(this, 2);
					effects.setAt(i, item);
					rowSumWidth = 0;
				}
				i++;
			}
		}

		ItemLayout result = new ItemLayout(effects, source.toString());
		int rowMaxHeight = 0;
		int rowHeight = 0;
		result.items.resetCursor();
		for (GlyphItem item = (GlyphItem) result.items.peekFirst(); item != null; item = (GlyphItem) result.items
				.next()) {
			if (item.getHeight2() > rowMaxHeight)
				rowMaxHeight = item.getHeight2();
			if (rowHeight < rowMaxHeight)
				rowHeight = rowMaxHeight;
			if (item.kind == 2) // line break
				rowHeight += rowMaxHeight;
		}
		result.height = rowHeight;
		result.width = wrapWidth;
		return result;
	}

	private int parseColor(StringBuffer src) {
		char c = '\uFFFF';
		if (!matchColorStart(src))
			return -1;

		c = src.charAt(pos);
		int color = 0xffffff;
		do {
			if (isTagEnd(src)) {
				break;
			}

			c = src.charAt(pos);
			switch (c) {
			case 48: // '0'
				color = colorTable[0];
				break;

			case 49: // '1'
				color = colorTable[1];
				break;

			case 50: // '2'
				color = colorTable[2];
				break;

			case 51: // '3'
				color = colorTable[3];
				break;

			case 52: // '4'
				color = colorTable[4];
				break;

			case 53: // '5'
				color = colorTable[5];
				break;

			case 54: // '6'
				color = colorTable[6];
				break;

			case 55: // '7'
				color = colorTable[7];
				break;

			case 56: // '8'
				color = colorTable[8];
				break;

			case 57: // '9'
				color = colorTable[9];
				break;

			case 97: // 'a'
				color = colorTable[10];
				break;

			case 98: // 'b'
				color = colorTable[11];
				break;

			case 99: // 'c'
				color = colorTable[12];
				break;

			case 100: // 'd'
				color = colorTable[13];
				break;

			case 101: // 'e'
				color = colorTable[14];
				break;

			case 102: // 'f'
				color = colorTable[16];
				break;

			default:
				color = colorTable[0];
				break;
			}
			pos++;
		} while (true);
		return color;
	}

	/**
	 * Matches '<', '/', '@' at pos and moves pos past them only on a full match.
	 */
	private boolean matchColorStart(StringBuffer src) {
		int index = pos;
		if (index >= length)
			return false;
		char c = src.charAt(index);
		if (c != 60)
			return false;
		if (++index >= length)
			return false;
		c = src.charAt(index);
		if (c != 47)
			return false;
		if (++index >= length)
			return false;
		c = src.charAt(index);
		if (c != 64)
			return false;
		pos = ++index;
		return true;
	}

	/**
	 * Collects the characters after "</#" up to '>' and converts them with parseHex; returns -1
	 * when no such tag starts at pos.
	 */
	private int parseHashTag(StringBuffer src) {
		if (!matchHashTag(src))
			return -1;

		StringBuffer temp = new StringBuffer();
		do {
			if (isTagEnd(src))
				break;
			char c = src.charAt(pos);
			temp.append(c);
			pos++;
		} while (true);

		return parseHex(temp.toString());
	}

	/**
	 * Reads the digits from the right and adds each digit value times ImageLoader2.power(16, i)
	 * for its place i; in "1f", 'f' takes i = 0 and '1' takes i = 1. Characters that are not hex
	 * digits count as 0.
	 */
	private int parseHex(String source) {
		int result = 0;
		for (int i = 0, n = source.length(); i < n; i++) {
			char ch = source.charAt(source.length() - i - 1);
			int shift = 0;

			switch (ch) {
			case '0':
				shift = 0;
				break;
			case '1':
				shift = 1;
				break;
			case '2':
				shift = 2;
				break;
			case '3':
				shift = 3;
				break;
			case '4':
				shift = 4;
				break;
			case '5':
				shift = 5;
				break;
			case '6':
				shift = 6;
				break;
			case '7':
				shift = 7;
				break;
			case '8':
				shift = 8;
				break;
			case '9':
				shift = 9;
				break;
			case 'a':
			case 'A':
				shift = 10;
				break;
			case 'b':
			case 'B':
				shift = 11;
				break;
			case 'c':
			case 'C':
				shift = 12;
				break;
			case 'd':
			case 'D':
				shift = 13;
				break;
			case 'e':
			case 'E':
				shift = 14;
				break;
			case 'f':
			case 'F':
				shift = 15;
				break;
			}
			result += shift * ImageLoader2.power(16, i);
		}
		return result;
	}

	/**
	 * Parses a sprite tag such as "</&<16><12>3>": the bracketed numbers become width 16 and
	 * height 12, and the digits before the closing '>' become imageIndex 3. Integer.parseInt
	 * throws NumberFormatException when the index is empty or not a number.
	 */
	private GlyphItem parseImageTag(StringBuffer src) {
		if (!matchAmpTag(src))
			return null;
		char ch = src.charAt(pos);
		int width = parseBracketInt(src);
		int height = parseBracketInt(src);
		StringBuffer temp = new StringBuffer();
		do {
			if (isAmpTagEnd(src))
				break;
			char next = src.charAt(pos);
			temp.append(next);
			pos++;
		} while (true);
		int imageIndex = Integer.parseInt(temp.toString());
		GlyphItem item = new GlyphItem(this, 1); // sprite
		item.width = width;
		item.height = height;
		item.imageIndex = imageIndex;
		return item;
	}

	/**
	 * Returns -1 without moving pos when the character at pos is not '<', so a missing size leaves
	 * width or height at -1; otherwise it reads up to '>' and leaves pos just past it.
	 */
	private int parseBracketInt(StringBuffer src) {
		char ch = src.charAt(pos);
		if (ch != '<')
			return -1;
		pos++;
		StringBuffer temp = new StringBuffer();
		do {
			ch = src.charAt(pos);
			if (ch == '>')
				break;
			temp.append(ch);
			pos++;
		} while (true);
		pos++;
		return Integer.parseInt(temp.toString());
	}

	private boolean matchHashTag(StringBuffer src) {
		int index = pos;
		if (index >= length)
			return false;
		char c = src.charAt(index);
		if (c != '<')
			return false;
		if (++index >= length)
			return false;
		c = src.charAt(index);
		if (c != '/')
			return false;
		if (++index >= length)
			return false;
		c = src.charAt(index);
		if (c != '#')
			return false;
		pos = ++index;
		return true;
	}

	/**
	 * Reads charAt(pos) with no bounds check, so every tag must be closed by '>' before the text
	 * ends.
	 */
	private boolean isTagEnd(StringBuffer src) {
		int index = pos;
		char c = src.charAt(index);
		if (c != '>')
			return false;
		pos = ++index;
		return true;
	}

	/**
	 * Consumes a single '\n' and yields a break item; any other character is handled by parseChar
	 * as a glyph.
	 */
	private GlyphItem parseNewLine(StringBuffer src) {
		if (pos >= length)
			return null;
		char ch = src.charAt(pos);
		if (ch != '\n')
			return null;
		pos++;
		GlyphItem item = new GlyphItem(this, 2); // line break
		return item;
	}

	/**
	 * Sizes the glyph with the shared GameCanvas font: the character's own width and the common
	 * font height.
	 */
	private GlyphItem parseChar(StringBuffer src) {
		if (pos >= length)
			return null;
		char ch = src.charAt(pos);
		int width = GameCanvas.font.charWidth(ch);
		int height = GameCanvas.fontHeight;
		pos++;
		GlyphItem item = new GlyphItem(this, 0); // character
		item.character = ch;
		item.width = width;
		item.height = height;
		return item;
	}

	/**
	 * Leaves pos on the character after '&', as the other matchers do, but also fails when '&' is
	 * the last character.
	 */
	private boolean matchAmpTag(StringBuffer src) {
		int index = pos;
		if (index >= length)
			return false;
		char c = src.charAt(index);
		if (c != '<')
			return false;
		if (++index >= length)
			return false;
		c = src.charAt(index);
		if (c != '/')
			return false;
		if (++index >= length)
			return false;
		c = src.charAt(index);
		if (c != '&')
			return false;
		if (++index >= length)
			return false;
		pos = index;
		return true;
	}

	private boolean isAmpTagEnd(StringBuffer src) {
		int index = pos;
		char c = src.charAt(index);
		if (c != '>')
			return false;
		pos = ++index;
		return true;
	}

	public final String stripMarkup(String source) {
		pos = 0;
		length = source.length();
		this.source.delete(0, this.source.length());
		this.source.append(source);

		// After a tag is deleted, pos returns to 0 and the scan starts over; pos only advances
		// when no stripper matched, and the loop ends at the end of the text.
		do {
			boolean exit = true;
			StringBuffer stripped = parseSharpTag(this.source);
			if (stripped != null) {
				pos = 0;
				length = stripped.length();
				this.source = stripped;
				exit = false;
			}

			stripped = parseStripColorTag(this.source);
			if (stripped != null) {
				pos = 0;
				length = stripped.length();
				this.source = stripped;
				exit = false;
			}

			stripped = parseStripAmpTag(this.source);
			if (stripped != null) {
				pos = 0;
				length = stripped.length();
				this.source = stripped;
				exit = false;
			}

			if (exit) {
				if (pos >= length)
					break;
				pos++;
			}
		} while (true);
		return this.source.toString();
	}

	private StringBuffer parseSharpTag(StringBuffer src) {
		int start = pos;
		if (!matchHashTag(src))
			return null;
		for (; !isTagEnd(src); pos++)
			;
		src.delete(start, pos);
		return src;
	}

	private StringBuffer parseStripColorTag(StringBuffer src) {
		int start = pos;
		if (!matchColorStart(src))
			return null;
		for (; !isTagEnd(src); pos++)
			;
		// pos now sits just past '>', so the delete removes the whole tag; in "a</@2>b" the range
		// is 1 to 6.
		src.delete(start, pos);
		return src;
	}

	private StringBuffer parseStripAmpTag(StringBuffer src) {
		int start = pos;
		if (!matchAmpTag(src))
			return null;
		// The size brackets are consumed first, so their '>' characters are not taken as the end
		// of the tag.
		parseBracketInt(src);
		parseBracketInt(src);
		for (; !isAmpTagEnd(src); pos++)
			;
		src.delete(start, pos);
		return src;
	}
}
