/*
 * Wraps the app's private internal file storage in static calls on one shared Context, which
 * setContext must supply before any other method runs, since each one calls through that field.
 * Reads return null instead of throwing, writes pass IOException on, and deleteFile discards
 * whether anything was removed.
 */
package platforms.Android;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileStorage {
    private static Context context = null;

    public static void setContext(Context context) {
        FileStorage.context = context;
    }

    /**
     * The private mode replaces any existing file. The stream is closed even if write throws.
     */
    public static void writeFile(String fileName, byte[] data) throws IOException {
        try (FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            outputStream.write(data);
        }
    }

    public static byte[] readFile(String fileName) {
        byte[] data;

        // Any IOException, including a missing file, makes the method return null rather than
        // throw; the buffer is sized from available() on the freshly opened stream.
        try (FileInputStream inputStream = context.openFileInput(fileName)) {
            int length = inputStream.available();
            data = new byte[length];
            inputStream.read(data);
        } catch (IOException e) {
            data = null;
        }

        return data;
    }

    public static void deleteFile(String fileName) {
        context.deleteFile(fileName);
    }

    /**
     * Existence is tested by opening the file for reading and closing it again; only
     * FileNotFoundException means absent, and a failed close is ignored.
     */
    public static boolean fileExists(String fileName) {
        try {
            FileInputStream inputStream = context.openFileInput(fileName);

            try {
                inputStream.close();
            } catch (IOException e) {
            }

            return true;
        } catch (FileNotFoundException e) {
            return false;
        }
    }
}
