package app.engine;

import app.ui.Widget;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * The screen: its size in pixels and density (dots per inch), the record reader of the data files,
 * and the widget shown over the game.
 */
public abstract class Display {
    public static int width;
    public static int height;
    public static int density;

    public abstract void show(Widget widget);

    public abstract void goBack();

    /**
     * Reads one record of the tag's component type (tag short[][] reads a short[], int[][][] an
     * int[][]). A record is an int count n (-1 for null), then n elements: short, int, byte,
     * String (writeUTF), or a nested record of the same form.
     */
    public static <T> T readRecords(DataInputStream in, T[] tag) throws IOException {
        // The tag carries only the type, so an empty new short[0][] reads a short[]. The cast is
        // unchecked.
        return (T) readRecord(in, tag.getClass().getComponentType());
    }

    private static Object readRecord(DataInputStream in, Class type) throws IOException {
        int n = in.readInt();
        // Only -1 gives null; a count of 0 gives an empty array.
        if (n == -1)
            return null;
        Class element = type.getComponentType();
        if (element == short.class) {
            short[] values = new short[n];
            for (int i = 0; i < n; i++)
                values[i] = in.readShort();
            return values;
        }
        if (element == int.class) {
            int[] values = new int[n];
            for (int i = 0; i < n; i++)
                values[i] = in.readInt();
            return values;
        }
        if (element == byte.class) {
            byte[] values = new byte[n];
            // readFully throws EOFException when fewer than n bytes remain.
            in.readFully(values);
            return values;
        }
        // The array has the real element type, so the result can be cast to String[] or int[][].
        Object[] values = (Object[]) Array.newInstance(element, n);
        // A String element carries no count of its own; writeUTF's length prefix serves.
        for (int i = 0; i < n; i++)
            values[i] = element == String.class ? in.readUTF() : readRecord(in, element);
        return values;
    }
}
