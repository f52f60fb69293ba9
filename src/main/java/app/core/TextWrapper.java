package app.core;

import app.engine.Display;

import java.util.Hashtable;
import java.util.Vector;

import platforms.engine.Font;

/**
 * Breaks a text into lines that fit a width given in reference pixels (the 240-wide logical
 * screen); the font's glyph widths are display pixels. Results are kept per font, width and text.
 */
public final class TextWrapper {
    private static Hashtable cache = new Hashtable();

    private TextWrapper() {
    }

    public static void init() {
        cache = new Hashtable();
    }

    /**
     * Lines break at spaces and at '\n'. A word wider than the width gets a line of its own, or,
     * with breakWords, is cut between characters.
     */
    public static Vector wrap(short font, String text, int width, boolean breakWords) {
        // The key holds every input that changes the result. The cached Vector is handed out
        // shared, so a change to it shows in later calls.
        String key = font + "/" + width + "/" + breakWords + "/" + text;
        Vector lines = (Vector) cache.get(key);
        if (lines != null)
            return lines;
        lines = new Vector();
        Font measure = Font.fonts[font];
        int limit = width * Display.width;
        int start = 0;
        // <= lets a text ending in '\n' end with an empty line. An empty text gives one empty
        // line.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            String line = "";
            // The -1 limit keeps empty words, so runs of spaces are kept in the lines.
            String[] words = text.substring(start, end).split(" ", -1);
            for (int i = 0; i < words.length; i++) {
                String candidate = i == 0 ? words[i] : line + " " + words[i];
                // The first word of a line is always taken, even when it is too wide.
                if (i == 0 || measure.getWidth(candidate) * 240 <= limit) {
                    line = candidate;
                } else {
                    lines.addElement(line);
                    line = words[i];
                }
                while (breakWords && line.length() > 1 && measure.getWidth(line) * 240 > limit) {
                    // cut never goes below 1, so each piece holds at least one character and the
                    // loop ends.
                    int cut = line.length() - 1;
                    while (cut > 1 && measure.getWidth(line.substring(0, cut)) * 240 > limit)
                        cut--;
                    lines.addElement(line.substring(0, cut));
                    line = line.substring(cut);
                }
            }
            lines.addElement(line);
            start = end + 1;
        }
        cache.put(key, lines);
        return lines;
    }
}
