/*
 * Builds the display text of one chat entry together with a color for every character, then wraps
 * it into lines at two widths. layout() reads the public fields, which must be set first: unless
 * kind is 9 or 10, it prefixes the tab label and title from ChatPanel for that kind and a colon,
 * then copies the text, replacing each "*" plus digit with that argument in brackets. The colors
 * are built in step with the characters, so charStyles[n] belongs to the nth character before
 * wrapping. The narrow wrap is kept as laidOutLines and laidOutStyles and the full-screen-width
 * wrap as secondLines and secondStyles.
 */
package unnamed;

import view.canvas.GameCanvas;

public final class TextLayout {
    public int      width;
    public String   title;
    public String   text;
    public byte     kind;
    /**
     * Reassigned inside layout(), which leaves it at the full screen width afterwards.
     */
    private int     lineWidth = GameCanvas.screenWidth - 30;
    public byte     flags;
    public byte     style;
    public String[] argValues;
    public long[]   argTimestamps;
    public byte[]   argFlags;
    public int[]    argColors;
    
    private String wrappedText = "";
    private int[] charStyles = new int[0];
    private String[] lines = new String[0];
    private int[][] lineStyles = new int[0][];
    private String[] laidOutLines = new String[0];
    private int[][] laidOutStyles = new int[0][];
    private String[] secondLines = new String[0];
    private int[][] secondStyles = new int[0][];

    public final void layout() {
        if (this.text == null) {
            return;
        }

        StringBuffer tmpBuffer = new StringBuffer();
        if (this.kind != 9 && this.kind != 10) {
            tmpBuffer.append(ChatPanel.tabLabels[this.kind]);
            tmpBuffer.append(this.title);
            tmpBuffer.append(':');
        }

        // The prefix gets the kind's tab color; the array grows through appendStyles as text is
        // added.
        this.charStyles = appendStyles(new int[0], tmpBuffer.length(), ChatPanel.tabColors[this.kind]);
        char[] textChars = this.text.toCharArray();
        for (int i = 0; i < textChars.length; i++) {
            // '*' followed by a digit is replaced by the bracketed argument of that index
            if (textChars[i] == '*' && i + 1 < textChars.length) {
                // A digit gives 0 to 9; a "*" before anything else, or before an index with no
                // value or color, is copied as a plain character.
                int idx = textChars[i + 1] - 48;
                if (idx >= 0 && idx <= 9 && this.argValues != null && this.argColors != null
                        && idx < this.argValues.length && idx < this.argColors.length
                        && this.argValues[idx] != null) {
                    i++;
                    tmpBuffer.append('[');
                    tmpBuffer.append(this.argValues[idx]);
                    tmpBuffer.append(']');
                    // Two extra entries color the brackets; with argValues[0] = "Sword", "*0"
                    // becomes "[Sword]" with 7 entries of argColors[0].
                    this.charStyles = appendStyles(this.charStyles, this.argValues[idx].length() + 2, this.argColors[idx]);
                    continue;
                }
            }
            tmpBuffer.append(textChars[i]);
            this.charStyles = appendStyles(this.charStyles, 1, ChatPanel.tabColors[this.kind]);
        }

        this.wrappedText = tmpBuffer.toString();
        // The width is chosen before the pre-wrap below, so both wraps use the same width.
        if (this.kind == 9 || this.kind == 10) {
            // Kinds 9 and 10 wrap at half the screen width, the others at the screen width minus
            // 30.
            this.lineWidth = GameCanvas.screenWidth >> 1;
        }
        else {
            this.lineWidth = GameCanvas.screenWidth - 30;
        }
        this.wrappedText = wrapText(this.wrappedText, this.lineWidth);
        this.lines = new String[0];
        this.lines = Utils.wrapText(this.wrappedText, this.lineWidth, GameCanvas.font);
        this.lineStyles = new int[this.lines.length][];
        // The style offset runs across all lines, so the characters of every line together take
        // consecutive entries of charStyles.
        int styleOffset = 0;
        for (int i = 0; i < this.lines.length; i++) {
            char[] lineChars = this.lines[i].toCharArray();
            this.lineStyles[i] = new int[lineChars.length];
            for (int j = 0; j < lineChars.length; j++) {
                this.lineStyles[i][j] = this.charStyles[styleOffset];
                styleOffset++;
            }
        }
        this.laidOutLines = this.lines;
        this.laidOutStyles = this.lineStyles;
        // Second pass over the same pre-wrapped text at the full screen width, giving the
        // alternative line set.
        this.lineWidth = GameCanvas.screenWidth;
        this.lines = Utils.wrapText(this.wrappedText, this.lineWidth, GameCanvas.font);
        this.lineStyles = new int[this.lines.length][];
        styleOffset = 0;
        for (int i = 0; i < this.lines.length; i++) {
            char[] lineChars = this.lines[i].toCharArray();
            this.lineStyles[i] = new int[lineChars.length];
            for (int j = 0; j < lineChars.length; j++) {
                this.lineStyles[i][j] = this.charStyles[styleOffset];
                styleOffset++;
            }
        }
        this.secondLines = this.lines;
        this.secondStyles = this.lineStyles;
    }

    // Breaks the text at the given pixel width, keeping "#dd" codes together on one line
    private static String wrapText(String text, int maxWidth) {
        char[] chars = text.toCharArray();
        StringBuffer result = new StringBuffer();
        int width = 0;
        for (int i = 0; i < chars.length; i++) {
            // Sums character widths until the running total passes maxWidth.
            width += GameCanvas.font.charWidth(chars[i]);
            if (width > maxWidth) {
                // The three checks look for a "#" and two digits that the break would split,
                // whichever of the three positions the overflowing character holds, and put the
                // newline before the "#"; otherwise no newline is inserted and only the width
                // count restarts.
                if (i - 1 <= chars.length - 1 && chars[i - 3] == '#' && chars[i - 2] >= '0' && chars[i - 2] <= '9' && chars[i - 1] >= '0' && chars[i - 1] <= '9') {
                    result.insert(i - 3, '\n');
                }
                if (i <= chars.length - 1 && chars[i - 2] == '#' && chars[i - 1] >= '0' && chars[i - 1] <= '9' && chars[i] >= '0' && chars[i] <= '9') {
                    result.insert(i - 2, '\n');
                }
                if (i + 1 <= chars.length - 1 && chars[i - 1] == '#' && chars[i] >= '0' && chars[i] <= '9' && chars[i + 1] >= '0' && chars[i + 1] <= '9') {
                    result.insert(i - 1, '\n');
                }
                // Steps back so the overflowing character is measured again from a zero width and
                // then appended.
                i--;
                width = 0;
                continue;
            }
            result.append(chars[i]);
        }
        return result.toString();
    }

    /**
     * Returns a new array len + count long with the old entries first and the new tail set to
     * color; length 3 with count 2 gives 5.
     */
    private static int[] appendStyles(int[] oldStyles, int count, int color) {
        int len = oldStyles.length;
        int[] newStyles = new int[len + count];
        System.arraycopy(oldStyles, 0, newStyles, 0, len);
        for (int i = len; i < len + count; i++) {
            newStyles[i] = color;
        }
        return newStyles;
    }
    
    public final String getWrappedText() {
        return this.wrappedText;
    }
    
    public final String[] getLaidOutLines() {
        return this.laidOutLines;
    }
    
    public final int[][] getLaidOutStyles() {
        return this.laidOutStyles;
    }
    
    public final String[] getSecondLines() {
        return this.secondLines;
    }
    
    public final int[][] getSecondStyles() {
        return this.secondStyles;
    }
}
