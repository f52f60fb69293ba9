/*
 * Holds the program's shared static data. loadAll allocates fixed-size tables, fills them from two
 * bundled binary resources, sets starting variables and then restores saved level scores. The
 * eight level scores persist as a key-to-int table in one stored record: a 12-byte header with a
 * version number and a timestamp, then entries masked by a keystream that the timestamp seeds.
 * saveVariables writes that format and loadVariables reads it, and both run the same static random
 * state through setSeed and nextRandomByte. loadAll must run before any save or delete, because
 * those use levelScores.
 */
package app.core;

import app.engine.Display;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import platforms.Android.FileStorage;
import platforms.Android.SolonGame;

public final class GameData {

    public static Actor currentEntity = null;
    private static int index = 0;
    public static int targetId = 0, parentId = 0, currentId = 0, otherId = 0;

    public static IntList activeGroup = null;
    private static IntList scoreBuffer = null;
    /**
     * Raised by requestSave, which writes nothing itself; the stored record changes only through
     * saveVariables or deleteVariables.
     */
    public static boolean saveRequested = false;

    public static IntHashMap primaryData, secondaryData, tertiaryData, values;
    private static IntHashMap tempData;
    public static int[] levelScores = null, vars = null;
    public static short[][] levels, spriteGroups;
    public static int[][] intData;
    public static int[][][] intGrids;
    public static int[][][][] intTableSets;
    public static short[][][] shortTables;
    public static short[][][][] shortTableSets;
    /**
     * Shared state of the masking keystream. setSeed must run before the first nextRandomByte of
     * each read or write, so that both sides produce the same byte sequence.
     */
    private static long randomSeed;

    // Bytes after the 12-byte header are masked with a keystream seeded by the stored timestamp.
    private static Hashtable readVariables(byte[] data) throws IOException {
        Hashtable<String, Integer> vars = new Hashtable<String, Integer>();
        // A null input, or a header version other than 1, yields an empty table, so callers keep
        // their current values.
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int version = dis.readInt();
            if (version == 1) {
                // The seed is the timestamp that writeVariables stored, so the keystream restarts
                // exactly where the writer's did, and XOR with the same bytes undoes the mask.
                GameData.setSeed(dis.readLong());
                int headerSize = 12;
                // Unmasks in place, so the caller's array is changed.
                for (int i = headerSize; i < data.length; i++)
                    data[i] ^= GameData.nextRandomByte();
                // Re-reads the unmasked array from offset 12, past the version int and timestamp
                // long already consumed.
                bais = new ByteArrayInputStream(data);
                bais.skip(headerSize);
                dis = new DataInputStream(bais);
                // Entries are read until the buffer is empty. A truncated entry throws
                // EOFException out of this method, and loadVariables then drops the whole table.
                while (dis.available() > 0) {
                    String key = dis.readUTF();
                    int value = dis.readInt();
                    vars.put(key, new Integer(value));
                }
            }
        }
        return vars;
    }

    public static void loadAll() {
        try {
            // The array sizes set the capacity of each section. A count in the resources larger
            // than its array makes the indexed store throw, which ends in the RuntimeException
            // below.
            levels = new short[14][];
            spriteGroups = new short[54][];
            intData = new int[20][];
            intGrids = new int[41][][];
            intTableSets = new int[9][][][];
            shortTables = new short[7][][];
            shortTableSets = new short[6][][][];
            primaryData = new IntHashMap();
            tempData = new IntHashMap();
            secondaryData = new IntHashMap();
            tertiaryData = new IntHashMap();
            values = new IntHashMap();
            GameData.levelScores = new int[8];
            GameData.vars = new int[6];
            // readResource returns null when an asset cannot be read, and wrapping null fails
            // here, so a missing resource also ends in that RuntimeException.
            DataInputStream levIs = new DataInputStream(new ByteArrayInputStream(readResource("/data/levels.bin")));
            DataInputStream assetsIs = new DataInputStream(new ByteArrayInputStream(readResource("/data/data.bin")));
            int levelCount = levIs.readShort();
            for (int idx = 0; idx < levelCount; idx++)
                levels[idx] = Display.readRecords(levIs, levels);
            // data.bin is one sequential stream of six count-prefixed sections read in this fixed
            // order. Reordering these loops would misread every later section.
            int spriteGroupCount = assetsIs.readShort();
            for (int idx = 0; idx < spriteGroupCount; idx++)
                spriteGroups[idx] = Display.readRecords(assetsIs, spriteGroups);
            int intDataCount = assetsIs.readShort();
            for (int idx = 0; idx < intDataCount; idx++)
                intData[idx] = Display.readRecords(assetsIs, intData);
            int intGridCount = assetsIs.readShort();
            for (int idx = 0; idx < intGridCount; idx++)
                intGrids[idx] = Display.readRecords(assetsIs, intGrids);
            int intTableSetCount = assetsIs.readShort();
            for (int idx = 0; idx < intTableSetCount; idx++)
                intTableSets[idx] = Display.readRecords(assetsIs, intTableSets);
            int shortTableCount = assetsIs.readShort();
            for (int idx = 0; idx < shortTableCount; idx++)
                shortTables[idx] = Display.readRecords(assetsIs, shortTables);
            int shortTableSetCount = assetsIs.readShort();
            for (int idx = 0; idx < shortTableSetCount; idx++)
                shortTableSets[idx] = Display.readRecords(assetsIs, shortTableSets);
            levIs.close();
            assetsIs.close();
        } catch (Exception ex) {
            throw new RuntimeException();
        }
        // Order matters: vars and scores get their defaults first, and only then does
        // loadVariables overwrite the scores it finds stored. All three need the arrays allocated
        // above.
        initVars();
        resetLevelScores();
        loadVariables();
    }

    // Linear congruential step; the top byte of the new state is the mask byte.
    private static final byte nextRandomByte() {
        GameData.randomSeed = GameData.randomSeed * 6364136223846793005L + 1442695040888963407L;
        // Only bits 56 to 63 are used, and the cast keeps them as a signed byte, which XOR treats
        // the same as the unsigned value.
        return (byte) ((GameData.randomSeed >> 56) & 0xFF);
    }

    private static final void setSeed(long seed) {
        GameData.randomSeed = seed;
    }

    private static byte[] readResource(String file) {
        byte[] bytes = null;
        // Any read failure is swallowed and reported as null.
        try { bytes = SolonGame.readAsset(file); } catch (Exception ex) { }
        return bytes;
    }

    private static byte[] writeVariables(Hashtable vars) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] data;
        // The header is a 4-byte version 1 and an 8-byte timestamp, 12 bytes in all, matching
        // headerSize in readVariables.
        dos.writeInt(1);
        long time = System.currentTimeMillis();
        dos.writeLong(time);
        // With a null table only the header is written, unmasked, and readVariables then finds no
        // entries.
        if (vars == null) {
            data = baos.toByteArray();
        } else {
            // Entries are written in the table's own enumeration order; the reader rebuilds a
            // table, so it does not depend on that order.
            Enumeration keys = vars.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                dos.writeUTF(key);
                dos.writeInt(((Integer) vars.get(key)).intValue());
            }
            data = baos.toByteArray();
            // Seeding with the stored timestamp lets readVariables rebuild the keystream from the
            // header alone.
            GameData.setSeed(time);
            int headerSize = 12, i;
            for (i = headerSize; i < data.length; i++)
                data[i] ^= GameData.nextRandomByte();
        }
        return data;
    }

    public static void requestSave() {
        try {
            GameData.saveRequested = true;
        } catch (Exception ex) { }
    }

    public static void saveVariables() {
        Hashtable vars = null;
        Hashtable inputVars = null;
        Hashtable emptyVars = null;
        try {
            vars = new Hashtable();
            inputVars = new Hashtable();
            emptyVars = new Hashtable();
            // vars and inputVars get the same eight entries, one per levelScores slot from index 7
            // down to 0. The keys must match those in loadVariables exactly, and emptyVars is sent
            // as is.
            vars.put("lvl8$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[7]));
            inputVars.put("lvl8$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[7]));
            vars.put("lvl7$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[6]));
            inputVars.put("lvl7$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[6]));
            vars.put("lvl6$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[5]));
            inputVars.put("lvl6$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[5]));
            vars.put("lvl5$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[4]));
            inputVars.put("lvl5$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[4]));
            vars.put("lvl4$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[3]));
            inputVars.put("lvl4$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[3]));
            vars.put("lvl3$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[2]));
            inputVars.put("lvl3$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[2]));
            vars.put("lvl2$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[1]));
            inputVars.put("lvl2$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[1]));
            vars.put("lvl1$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[0]));
            inputVars.put("lvl1$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", new Integer(GameData.levelScores[0]));
        } catch (Exception ex) { return; }
        // Each of the three steps has its own try, so a failing update does not stop the file
        // write. If building the tables failed, for example because loadAll has not allocated
        // levelScores, the method has already returned without writing.
        try { SolonGame.instance.updateInput(inputVars, false); } catch (Exception ex) { }
        try { SolonGame.instance.updateInput(emptyVars, true); } catch (Exception ex) { }
        try { FileStorage.writeFile("PersistentVariablesRecord", writeVariables(vars)); } catch (Exception ex) { }
    }

    public static void deleteVariables() {
        // Removes the stored record and zeroes the scores in memory. Nothing new is written, so
        // the next loadVariables finds no record and keeps zeros.
        FileStorage.deleteFile("PersistentVariablesRecord");
        resetLevelScores();
    }

    private static void resetLevelScores() {
        GameData.levelScores[7] = 0;
        GameData.levelScores[6] = 0;
        GameData.levelScores[5] = 0;
        GameData.levelScores[4] = 0;
        GameData.levelScores[3] = 0;
        GameData.levelScores[2] = 0;
        GameData.levelScores[1] = 0;
        GameData.levelScores[0] = 0;
    }

    private static void loadVariables() {
        try {
            // A missing record gives an empty table, and only keys that are present overwrite a
            // score, so absent scores keep the values set before this call. An exception inside
            // readVariables is swallowed before any score is assigned, leaving all of them
            // unchanged.
            byte[] data = FileStorage.readFile("PersistentVariablesRecord");
            Hashtable vars;
            if (data != null)
                vars = GameData.readVariables(data);
            else
                vars = new Hashtable();
            if (vars.containsKey("lvl8$dc1795c8-e74e-4add-b0c5-0f0578a51682@1"))
                GameData.levelScores[7] = ((Integer) vars.get("lvl8$dc1795c8-e74e-4add-b0c5-0f0578a51682@1")).intValue();
            if (vars.containsKey("lvl7$dc1795c8-e74e-4add-b0c5-0f0578a51682@1"))
                GameData.levelScores[6] = ((Integer) vars.get("lvl7$dc1795c8-e74e-4add-b0c5-0f0578a51682@1")).intValue();
            if (vars.containsKey("lvl6$dc1795c8-e74e-4add-b0c5-0f0578a51682@1"))
                GameData.levelScores[5] = ((Integer) vars.get("lvl6$dc1795c8-e74e-4add-b0c5-0f0578a51682@1")).intValue();
            if (vars.containsKey("lvl5$dc1795c8-e74e-4add-b0c5-0f0578a51682@1"))
                GameData.levelScores[4] = ((Integer) vars.get("lvl5$dc1795c8-e74e-4add-b0c5-0f0578a51682@1")).intValue();
            if (vars.containsKey("lvl4$dc1795c8-e74e-4add-b0c5-0f0578a51682@1"))
                GameData.levelScores[3] = ((Integer) vars.get("lvl4$dc1795c8-e74e-4add-b0c5-0f0578a51682@1")).intValue();
            if (vars.containsKey("lvl3$dc1795c8-e74e-4add-b0c5-0f0578a51682@1"))
                GameData.levelScores[2] = ((Integer) vars.get("lvl3$dc1795c8-e74e-4add-b0c5-0f0578a51682@1")).intValue();
            if (vars.containsKey("lvl2$dc1795c8-e74e-4add-b0c5-0f0578a51682@1"))
                GameData.levelScores[1] = ((Integer) vars.get("lvl2$dc1795c8-e74e-4add-b0c5-0f0578a51682@1")).intValue();
            if (vars.containsKey("lvl1$dc1795c8-e74e-4add-b0c5-0f0578a51682@1"))
                GameData.levelScores[0] = ((Integer) vars.get("lvl1$dc1795c8-e74e-4add-b0c5-0f0578a51682@1")).intValue();
        } catch (Exception ex) { }
    }

    private static void initVars() {
        GameData.vars[5] = 0;
        // 60 * 96 = 5760 and 60 * 48 = 2880. All other vars start at 0.
        GameData.vars[4] = 60 * 96;
        GameData.vars[3] = 60 * 48;
        GameData.vars[2] = 0;
        GameData.vars[1] = 0;
        GameData.vars[0] = 0;
    }
}
