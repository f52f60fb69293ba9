/*
 * Static conversions between position units and screen pixels, all derived from the Display size.
 * updateScales must run before the scale-based conversions, because until then the scales are 0
 * and those results are 0. toContent and toSurfaceRoundRect return their results through the
 * shared converted array, which the next conversion overwrites.
 */
package app.core;

import app.engine.Display;
import platforms.Android.DrawSurface;

public final class TimeScale {
  private static int scaleX = 0;

  private static int scaleY = 0;

  public static int ignoredKeys = 0;

  public static int nextIgnoredKeys = 0;

  public static long pixelScaleX = 0L;

  public static long pixelScaleY = 0L;

  public static boolean enabled = true;

  private static boolean ready = false;

  public static DrawSurface anchor = null;

  public static int baseX = 0;

  public static final int[] converted = new int[6];

  public static int consoleConnected = 0;

  public static int useConsole = 0;

  public static int consoleSupported = 0;

  public static String appId = "YOUR_APP_ID";

  public static final int toScaledX(int x) {
    return scaleX * x;
  }

  public static final int toScaledY(int y) {
    return scaleY * y;
  }

  public static final void updateScales() {
    // For example, a width of 480 gives scaleX 1440 and a height of 800 gives scaleY 1440.
    scaleX = 691200 / Display.width;
    scaleY = 1152000 / Display.height;
    // Pixels per 8294400 units (2880 x 2880), so 2880 units span 2880 * width / 691200
    // pixels.
    pixelScaleX = Display.width * 8294400L / 691200L;
    // For a height of 800 this is 800 * 8294400 / 1152000 = 5760.
    pixelScaleY = Display.height * 8294400L / 1152000L;
  }

  public static final int toInt(long value) {
    // Adds or subtracts half of 2880 so the division rounds to the nearest whole number either way.
    value = (value > 0L) ? (value + 1440L) : (value - 1440L);
    return (int)(value / 2880L);
  }

  public static final int toPixelsX(int units, boolean roundUp) {
    if (roundUp)
      units += 2879;
    // The long scale keeps the product from overflowing int. With pixelScaleX 5760, 2880 units
    // give 2880 * 5760 / 8294400 = 2 pixels.
    return (int)(units * pixelScaleX / 8294400L);
  }

  public static int toDp(int pixels) {
    // Rounds up the division, e.g. 3 pixels at density 240 give (480 + 239) / 240 = 2.
    return (pixels * 160 + Display.density - 1) /
      Display.density;
  }

  public static final int toPixelsY(int units, boolean roundUp) {
    if (roundUp)
      units += 2879;
    return (int)(units * pixelScaleY / 8294400L);
  }

  public static final void toContent(int x, int y) {
    if (anchor == null) {
      // Without an anchor only the first two entries are zeroed.
      converted[0] = 0;
      converted[1] = 0;
    } else {
      converted[0] = x - anchor.x;
      converted[1] = y - anchor.y;
    }
  }

  private static void toSurfaceRect(int x, int y, int width, int height) {
    // Without an anchor the width and height slots keep whatever a previous call left there.
    if (anchor == null) {
      converted[0] = 0;
      converted[1] = 0;
    } else {
      converted[0] = x;
      converted[1] = y;
      converted[2] = width;
      converted[3] = height;
      // Bounds are stored in the anchor's frame, the reverse of toContent, which subtracts the
      // offset.
      converted[0] += anchor.x;
      converted[1] += anchor.y;
    }
  }

  public static final void toSurfaceRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    toSurfaceRect(x, y, width, height);
    // The arc sizes are written even when there is no anchor.
    converted[4] = arcWidth;
    converted[5] = arcHeight;
  }
}
