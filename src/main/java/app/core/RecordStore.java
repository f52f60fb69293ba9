package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import platforms.Android.FileStorage;

/**
 * The player's options: the sound effects and music volumes, 0 to 100 (0 is muted), kept in a
 * private file.
 */
public final class RecordStore {
    private static final String FILE_NAME = "OptionsRecord";
    private static int effectsVolume = 100;
    private static int musicVolume = 100;

    private RecordStore() {
    }

    /** Reads the stored options; without a stored record the defaults stay. */
    public static void load() throws IOException {
        // No stored file leaves both volumes at 100.
        byte[] data = FileStorage.readFile(FILE_NAME);
        if (data == null)
            return;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // The order must match save: effects then music, two ints, 8 bytes.
        effectsVolume = in.readInt();
        musicVolume = in.readInt();
    }

    /** Effects volume. */
    public static int getEffectsVolume() {
        return effectsVolume;
    }

    /** Music volume. */
    public static int getMusicVolume() {
        return musicVolume;
    }

    /** Sets both volumes and stores them; a failed write keeps them for this run only. */
    public static void save(int effects, int music) {
        effectsVolume = effects;
        musicVolume = music;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(effects);
            out.writeInt(music);
            FileStorage.writeFile(FILE_NAME, bytes.toByteArray());
        } catch (IOException e) {
        }
    }
}
