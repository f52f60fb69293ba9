/*
 * Writes the game's data files under src/main/assets/. Run from the project root:
 *     java tools/DataGen.java
 *
 * data/strings.bin  25-byte header (multiplier 0, addend 0, shift 0, seed 0: the body is stored
 *                   plain), then short count, short length + charset name, count x (short length
 *                   + bytes). Short neutral texts, by index (see STRINGS).
 * data/levels.bin   short count (14), then one short[] record per scene (Display.readRecords):
 *                   [count, records...], record 0,type,0 | 2,variant,x,y,depth,flip,grid |
 *                   3,type,x,y,depth,flip,animation,grid (x, y in reference units).
 *                   Scenes 3..10 are levels 1..8 drawn from LEVELS; each is checked solvable
 *                   under the move rule before it is written.
 * data/data.bin     six sections, each a short count then records: spriteGroups (54 group lists),
 *                   intData (20: layer object kinds, colours, trigger masks [18], group flags
 *                   [19]), intGrids (41: layer records, backdrop, fonts, parts, animations,
 *                   menu-frame tile map, display table, sounds), intTableSets (9: glyphs, tile
 *                   layers), shortTables (7: animation part lists, sprite parts, sequences),
 *                   shortTableSets (6: texture rectangles, tile-set coordinates). Tables per display
 *                   size come in the order 480x800, 288x480, 192x320.
 * images/<id>.png   placeholders: image 4*t+v is graphic t in state v (one solid shape, the
 *                   state shown by its shade, a word on a control that shows no text of its
 *                   own); 300 is the menu frame (3 x 3 tiles).
 * fonts/<id>.png    DejaVu Sans glyphs (ASCII 33..126) for display size s and colour c: id 3*s+c.
 * sounds/<n>.bin    short generated WAV tones for sounds 0..5.
 */
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

public class DataGen {
    static final String OUT = "src/main/assets/";
    static final int[] WIDTHS = {480, 288, 192}, HEIGHTS = {800, 480, 320};
    /**
     * U is world units per reference unit. CELL is reference units per board cell, so the 12 x 16
     * board spans 240 x 320 reference units.
     */
    static final int ANIMS = 24, STATES = 4, U = 2880, CELL = 20;
    /**
     * EMPTY indexes the last entry of STRINGS, so it must stay below STRINGS.length.
     */
    static final int EMPTY = 139;

    static final String[] STRINGS = new String[140];
    static {
        String[] named = {
            "0", "Game", "1", "Play", "2", "Help", "3", "Levels", "4", "Loading", "5", "Level",
            "6", "Back", "7", "Paused", "8", "Choose a level", "9", "Well done", "10", "All levels are clear.",
            "11", "Tap to go on", "12", "Page", "13", "Select",
            "14", "Moving", "15", "The arrows move all your pieces one cell.",
            "16", "Walls", "17", "Grey walls stop every move.",
            "18", "Blocks", "19", "Touch a block to join its group to your pieces.",
            "20", "Goal", "21", "A level is clear when no block is left.",
            "22", "News", "23", "No news", "24", "More", "25", "More games",
            "36", "Restart", "37", "Restarting", "38", "Please wait",
            "41", "Paused", "42", "Choose an action",
            "43", "Resume", "45", "Restart", "46", "Start the level again", "47", "Levels",
            "48", "Choose another level", "49", "Help", "50", "Read the rules", "51", "Yes",
            "52", "Go ahead", "53", "No", "54", "Stay here",
            "72", "OK", "74", "Select", "86", "High scores", "87", "Score", "92", "Clear table",
            "88", "Effects", "89", "Music", "90", "High scores", "91", "Reset progress",
            "103", "Confirm", "104", "Back",
            "125", "Error: list is in use", "129", "Error: bad text alignment",
            "130", "Error: bad anchor", "131", "Error: image not found", "135", "Error: bad score entry",
            "139", ""};
        // Every index gets a default text first, so a slot the pairs leave out is never null.
        // named must hold an even number of entries, and a repeated index keeps its later text.
        for (int i = 0; i < STRINGS.length; i++)
            STRINGS[i] = "Text " + i;
        for (int i = 0; i < named.length; i += 2)
            STRINGS[Integer.parseInt(named[i])] = named[i + 1];
    }

    // Graphic types (sequence id = type): type, w, h, shape (0 rect, 1 round, 2 oval, 3 diamond,
    // 4 none), colour, word (null: none), the states (bits) that show the word.
    static final Object[][] GRAPHICS = {
        {5, 138, 53, 1, 0x3a9d3a, null, 0}, {6, 138, 53, 1, 0x3a6dd0, null, 0},
        {9, 20, 20, 0, 0x808080, null, 0}, {10, 20, 20, 2, 0xf08c1e, null, 0}, {11, 20, 20, 3, 0x9b3fc9, null, 0},
        {16, 40, 40, 1, 0x2aa39a, STRINGS[6], 15}, {19, 57, 57, 1, 0x3a6dd0, null, 0},
        {22, 164, 60, 1, 0xd8c89a, null, 0}, {23, 95, 125, 1, 0xc8d89a, null, 0},
        {24, 167, 60, 1, 0x9ac8d8, null, 0}, {25, 164, 93, 1, 0xd89ac8, null, 0},
        {27, 92, 43, 1, 0xe0c030, null, 0}, {28, 50, 50, 1, 0xe08030, "Page", 15}, {30, 29, 28, 2, 0x40c040, "Done", 15},
        {34, 40, 40, 2, 0xffffff, null, 0}, {35, 40, 40, 1, 0x284878, "Pause", 5},
        {37, 189, 262, 1, 0x404850, null, 0}, {38, 120, 46, 1, 0x5070a0, null, 0}, {40, 100, 100, 2, 0xffd700, null, 0},
        {49, 21, 12, 0, 0x707070, null, 0}, {50, 21, 12, 0, 0x40c040, null, 0}, {51, 207, 12, 0, 0x303030, null, 0},
        {52, 206, 60, 1, 0x202840, null, 0},
        {55, 14, 14, 3, 0xffe080, null, 0}, {56, 23, 23, 3, 0xffe080, null, 0}, {57, 34, 34, 3, 0xffe080, null, 0},
        {58, 19, 19, 3, 0xffc060, null, 0}, {59, 31, 31, 3, 0xffc060, null, 0}, {60, 47, 47, 3, 0xffc060, null, 0},
        {61, 28, 28, 3, 0xffa040, null, 0}, {62, 47, 47, 3, 0xffa040, null, 0}, {63, 71, 71, 3, 0xffa040, null, 0},
        {64, 10, 10, 4, 0, null, 0},
        // layered types: the box under the layer's texts; 20, 33 and 39, the touch areas over a
        // drawn control, are a translucent tint (a colour with an alpha byte) that keeps its text readable
        {3, 232, 33, 0, 0x203060, null, 0}, {4, 10, 11, 0, 0x808080, null, 0}, {7, 20, 20, 0, 0x3a9d3a, null, 0},
        {13, 122, 36, 0, 0x203060, null, 0}, {15, 256, 90, 0, 0x203060, null, 0}, {17, 166, 213, 0, 0x203060, null, 0},
        {20, 35, 35, 0, 0x40000000, null, 0}, {21, 8, 8, 0, 0xffffff, null, 0}, {26, 205, 199, 0, 0xf0ecd8, null, 0},
        {29, 160, 120, 0, 0x404850, null, 0}, {33, 20, 20, 0, 0x40000000, null, 0}, {39, 100, 20, 0, 0x40000000, null, 0},
        {42, 107, 38, 0, 0x203060, null, 0}};
    /**
     * Image ids 4*t+v reach 259 for type 64, so graphic types must stay below 75 to keep clear of
     * FRAME_IMAGE.
     */
    static final int BOARD = 64, FRAME_IMAGE = 300;

    // Layered types: type, grid index, kinds table, w, h, fill, outline, font, text 0, text 1.
    // -1 colours draw nothing; -1 for text 1: text 0 alone.
    static final int[][] LAYERS = {
        {5, 9, 2, 138, 53, -1, -1, 0, 3, -1}, {6, 10, 2, 138, 53, -1, -1, 0, 2, -1},
        {19, 5, 1, 57, 57, -1, -1, 0, EMPTY, -1}, {27, 15, 1, 92, 43, -1, -1, 1, 12, -1},
        {37, 3, 1, 189, 262, -1, -1, 0, 7, EMPTY}, {38, 2, 1, 120, 46, -1, -1, 0, 43, -1},
        {3, 7, 1, 232, 33, -1, 0xffffff, 0, 1, -1}, {4, 8, 0, 10, 11, -1, -1, 0, EMPTY, -1},
        {7, 11, 0, 20, 20, -1, -1, 0, EMPTY, -1}, {13, 12, 9, 122, 36, -1, 0xffffff, 0, 12, EMPTY},
        {15, 13, 1, 256, 90, -1, 0xffffff, 0, 3, 8}, {17, 14, 1, 166, 213, -1, 0xffd700, 2, 9, 10},
        {20, 4, 0, 35, 35, -1, -1, 0, EMPTY, -1}, {21, 40, 0, 8, 8, -1, -1, 0, EMPTY, -1},
        {26, 16, 1, 205, 199, -1, 0x404040, 1, EMPTY, EMPTY}, {29, 1, 1, 160, 120, -1, 0xffffff, 0, 41, 42},
        {33, 6, 0, 20, 20, -1, -1, 0, EMPTY, -1}, {39, 0, 0, 100, 20, -1, -1, 0, EMPTY, EMPTY},
        {42, 17, 9, 107, 38, -1, 0xffffff, 0, 5, EMPTY}};

    // spriteGroups: the group ids of each sprite type (first = the type); 0 marks an unused entry.
    static final int[][] BANK = {
        {49}, {50, 44}, {51}, {39}, {29}, {38}, {37}, {20}, {30}, {28}, {22, 18}, {23, 18}, {24, 18}, {25, 18},
        {19}, {33}, {35}, {34}, {40}, {10}, {1}, {3}, {4}, {5}, {6}, {7}, {0}, {8}, {9}, {11}, {0}, {12}, {13},
        {0}, {14}, {15}, {16}, {0}, {17}, {55}, {56}, {57}, {58}, {59}, {60}, {61}, {62}, {63}, {52}, {27}, {26},
        {42, 32}, {0}, {21}};
    static final int[] STATE = {1, 5, 6, 8, 11, 12, 14, 19, 20, 21, 27, 28, 33, 34, 35, 37, 38, 39, 40, 44, 51};
    static final int[] SCRIPTS = {1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17, 20, 21, 32, 33, 34, 35, 37, 39, 40, 42, 52};
    static final int[] TOUCHED = {5, 6, 27, 28, 33, 39, 42};

    // Levels 1..8 on the 12 x 16 cell board: P piece, # wall, B block.
    static final String[][] LEVELS = {
        {"", "", "", "", "", "..P......B.."},
        {"", ".P", "", "", "......BB", "......B"},
        {"", ".P...#", ".....#", ".....#...B", ".....#", "", "...B"},
        {"B", "", "...######", "...#....#", "...#.P", "...#....#", "...######", "", "...........B"},
        {"", ".BB......BB", ".B........B", "", "", ".....PP", "", "....####", "", "..B......B", "..B......B"},
        {"P", ".#########", ".#.......#", ".#..BBB..#", ".#.......#", ".####.####", "", "..........B"},
        {"", "..B....B", "..B....B", "", "#####..#####", "", "", ".....P", "", "#####..#####", "",
            "..B......B", "..BB....BB"},
        {"P....#", ".##..#..B", ".#...#", ".#.###..##", ".#......#", ".####...#.B", "........#.B",
            "..B.....#", "..B..####", "", "....B", "...BBB", "....B"}};

    public static void main(String[] args) throws Exception {
        for (String dir : new String[] {"data", "images", "fonts", "sounds"})
            new File(OUT + dir).mkdirs();
        writeStrings();
        writeLevels();
        writeData();
        writeSounds();
        for (String dir : new String[] {"data", "images", "fonts", "sounds"}) {
            long total = 0;
            File[] files = new File(OUT + dir).listFiles();
            for (File f : files)
                total += f.length();
            System.out.println(dir + ": " + files.length + " files, " + total + " bytes");
        }
    }

    /** Reference units to display pixels, as TimeScale.toPixelsX(units * 2880, true). */
    static int px(int units, int size) {
        // The long cast keeps the product from overflowing int: 262 units * 2880 * 480 * 12 is
        // above 2^31. Example: px(20, 0) = 41 and px(16, 0) = 33.
        return (int) (((long) units * U + 2879) * WIDTHS[size] * 12 / 8294400L);
    }

    static void writeStrings() throws IOException {
        DataOutputStream out = open("data/strings.bin");
        // 8 + 8 + 1 + 8 bytes make the 25-byte header, all zero, so the body is stored plain.
        out.writeLong(0);
        out.writeLong(0);
        out.writeByte(0);
        out.writeLong(0);
        out.writeShort(STRINGS.length);
        // The charset name is stored as one byte per character. The texts themselves are UTF-8,
        // each length written as a short.
        byte[] charset = "UTF-8".getBytes("ISO8859_1");
        out.writeShort(charset.length);
        out.write(charset);
        for (String s : STRINGS) {
            byte[] b = s.getBytes("UTF-8");
            out.writeShort(b.length);
            out.write(b);
        }
        out.close();
    }

    static void writeLevels() throws IOException {
        List<short[]> scenes = new ArrayList<>();
        // Scene order is the index the game reads: scenes 0..2 here, levels at 3..10, then 11..13,
        // 14 in all.
        scenes.add(scene(2, 4, 115, 195, 1, 0, 1, 2, 3, 4, 150, 1, 0, 1));
        scenes.add(scene(2, 4, 115, 195, 1, 0, 1, 2, 3, 4, 150, 1, 0, 1));
        scenes.add(scene(3, 5, 51, 150, 1, 0, 7, 0, 3, 6, 51, 220, 1, 0, 7, 0, 2, 7, 110, 300, 1, 0, 0,
            2, 3, 4, 60, 1, 0, 1));
        for (int n = 0; n < LEVELS.length; n++) {
            // Each level opens with the type-0 record 0,8,0 before its cell records.
            List<Integer> r = new ArrayList<>(Arrays.asList(0, 8, 0));
            // solve throws before levels.bin is opened, so an unsolvable level stops the run and
            // leaves the old levels.bin as it was.
            solve(n);
            String[] rows = LEVELS[n];
            for (int y = 0; y < rows.length; y++)
                for (int x = 0; x < rows[y].length(); x++) {
                    // '#', 'P' and 'B' become types 9, 10 and 11, the wall, piece and block
                    // graphics. Any other character is an empty cell, and a short row leaves the
                    // rest of its cells empty.
                    int type = "#PB".indexOf(rows[y].charAt(x));
                    if (type >= 0)
                        r.addAll(Arrays.asList(3, 9 + type, x * CELL, y * CELL, 1, 0, 0, 0));
                }
            int[] values = new int[r.size()];
            for (int i = 0; i < values.length; i++)
                values[i] = r.get(i);
            scenes.add(scene(values));
        }
        scenes.add(scene(0, 12, 0, 2, 13, 59, 20, 1, 0, 0));
        scenes.add(scene(0, 14, 0, 2, 15, -8, 10, 1, 0, 0, 3, 16, 8, 350, 1, 0, 0, 0));
        scenes.add(scene(2, 17, 37, 90, 1, 0, 0));
        DataOutputStream out = open("data/levels.bin");
        out.writeShort(scenes.size());
        for (short[] s : scenes)
            write(out, s);
        out.close();
    }

    /** A scene layout: the record count, then the records (each begins with 0, 2 or 3). */
    static short[] scene(int... records) {
        int count = 0;
        // The step follows the record's first value: 0 takes 3 values, 2 takes 7, anything else 8.
        // Example: scene(2, 17, 37, 90, 1, 0, 0) gives {1, 2, 17, 37, 90, 1, 0, 0}.
        for (int i = 0; i < records.length; i += records[i] == 0 ? 3 : records[i] == 2 ? 7 : 8)
            count++;
        short[] s = new short[records.length + 1];
        s[0] = (short) count;
        for (int i = 0; i < records.length; i++)
            s[i + 1] = (short) records[i];
        return s;
    }

    /**
     * Breadth-first search under the move rule of SceneController: all pieces move one cell; a move
     * off the board or into a wall is blocked; a piece meeting a block turns that block's connected
     * group into pieces and the move is blocked. Solved when no block is left.
     */
    static void solve(int level) {
        Set<Long> walls = new HashSet<>(), blocks0 = new HashSet<>(), pieces0 = new HashSet<>();
        String[] rows = LEVELS[level];
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < rows[y].length(); x++) {
                char c = rows[y].charAt(x);
                (c == '#' ? walls : c == 'B' ? blocks0 : c == 'P' ? pieces0 : new HashSet<Long>()).add(cell(x, y));
            }
        // Queued states hold TreeSets, so the same cells always print in the same order and give
        // the same key. The stored value is the move count, which the breadth-first order keeps
        // minimal.
        Map<String, Integer> seen = new HashMap<>();
        Deque<Set<Long>[]> queue = new ArrayDeque<>();
        queue.add(new Set[] {pieces0, blocks0});
        seen.put(pieces0 + "|" + blocks0, 0);
        int[][] dirs = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
        while (!queue.isEmpty()) {
            Set<Long>[] state = queue.poll();
            int depth = seen.get(state[0] + "|" + state[1]);
            if (state[1].isEmpty()) {
                System.out.println("level " + (level + 1) + ": solved in " + depth + " moves");
                return;
            }
            for (int[] d : dirs) {
                // A move works on copies; state[0] stays untouched while blocks are absorbed.
                Set<Long> pieces = new TreeSet<>(state[0]), blocks = new TreeSet<>(state[1]);
                boolean blocked = false;
                // Every piece is tested before any moves, so either all pieces move or none do.
                // Pieces absorbed this turn stay where their blocks were.
                for (long p : state[0]) {
                    int x = (int) (p >> 16) + d[0], y = (int) (p & 0xFFFF) + d[1];
                    if (x < 0 || x > 11 || y < 0 || y > 15 || walls.contains(cell(x, y)))
                        blocked = true;
                    else if (blocks.contains(cell(x, y))) {
                        blocked = true;
                        absorb(cell(x, y), blocks, pieces);
                    }
                }
                // A blocked move that absorbed nothing repeats the current key and is dropped by
                // seen.
                if (!blocked) {
                    pieces.clear();
                    for (long p : state[0])
                        pieces.add(cell((int) (p >> 16) + d[0], (int) (p & 0xFFFF) + d[1]));
                }
                String key = pieces + "|" + blocks;
                if (!seen.containsKey(key)) {
                    seen.put(key, depth + 1);
                    queue.add(new Set[] {pieces, blocks});
                }
            }
        }
        throw new IllegalStateException("level " + (level + 1) + " cannot be solved");
    }

    static long cell(int x, int y) {
        // x sits in the high 16 bits and y in the low ones, so y must stay within 0..65535.
        return ((long) x << 16) | y;
    }

    static void absorb(long c, Set<Long> blocks, Set<Long> pieces) {
        if (blocks.remove(c)) {
            pieces.add(c);
            // At y = 0, c - 1 borrows from x and gives a key no block has, so the flood never
            // leaves the board.
            for (long n : new long[] {c + (1L << 16), c - (1L << 16), c + 1, c - 1})
                absorb(n, blocks, pieces);
        }
    }

    static void writeData() throws Exception {
        DataOutputStream out = open("data/data.bin");
        // spriteGroups
        out.writeShort(BANK.length);
        // Sections are written in the fixed order spriteGroups, intData, intGrids, intTableSets,
        // shortTables, shortTableSets.
        for (int[] groups : BANK) {
            short[] s = new short[groups.length];
            for (int i = 0; i < s.length; i++)
                s[i] = (short) groups[i];
            write(out, s);
        }
        // intData
        int[][] labels = new int[20][];
        // Entries 0, 1, 2 and 9 share this one array, so changing one changes all four.
        int[] fourWidgets = {4, 4, 4, 4};
        for (int i = 0; i < labels.length; i++)
            labels[i] = new int[] {0, 0, 0};
        labels[0] = labels[1] = labels[2] = labels[9] = fourWidgets;
        labels[3] = new int[] {255, 255, 255};
        labels[14] = new int[] {255, 200, 40};
        // The mask table is indexed by type - 5; the largest TOUCHED type, 42, lands at 37, inside
        // the 59 entries. Each entry packs 5 into both 16-bit halves.
        labels[18] = new int[59];
        for (int t : TOUCHED)
            labels[18][t - 5] = (5 << 16) | 5;
        // The flag table is indexed by group id, so every id in BANK, STATE and SCRIPTS must stay
        // below 71; the largest now is 63. Bit 2 marks every group listed in BANK, 1 the STATE
        // groups, 4 the SCRIPTS groups.
        labels[19] = new int[71];
        for (int[] groups : BANK)
            for (int g : groups)
                if (g != 0)
                    labels[19][g] |= 2;
        for (int g : STATE)
            labels[19][g] |= 1;
        for (int g : SCRIPTS)
            labels[19][g] |= 4;
        labels[19][37] |= 8;
        labels[19][16] |= 0x10;
        labels[19][20] |= 0x10;
        labels[19][21] |= 0x10;
        labels[19][8] |= 0x20;
        out.writeShort(labels.length);
        for (int[] l : labels)
            write(out, l);

        // intGrids slots: 0..17 and 40 layer records, 18 board, 19 empty, 20..22 font rows, 23..28
        // parts and animations per size, 29..37 menu frame, 38 displays, 39 sounds. A slot left
        // null is written with count -1.
        int[][][] t1 = new int[41][][];
        // intTableSets: 0..5 an empty set and the glyph rows per size, 6..8 menu-frame cells.
        // shortTables: 0..5 part lists and parts per size, 6 sequences. shortTableSets: 0..2
        // rectangles, 3..5 frame texture.
        int[][][][] t2 = new int[9][][][];
        short[][][] t3 = new short[7][][];
        short[][][][] t4 = new short[6][][][];
        for (int[] layer : LAYERS)
            t1[layer[1]] = grid(layer);
        t1[18] = new int[][] {{0, BOARD, 0, 10 * U, 10 * U}};
        t1[19] = new int[0][];
        // Sequences, animations and sprite parts: part 4*i+v is graphic i in state v; animation a
        // of every sequence shows state a % 4.
        int graphics = GRAPHICS.length;
        t3[6] = new short[graphics][];
        int[][] animations = new int[graphics * ANIMS][];
        short[][] partLists = new short[graphics * ANIMS][];
        for (int i = 0; i < graphics; i++) {
            Object[] g = GRAPHICS[i];
            t3[6][i] = new short[] {(short) (int) (Integer) g[0], (short) (int) (Integer) g[1], (short) (int) (Integer) g[2]};
            for (int a = 0; a < ANIMS; a++) {
                // Example: GRAPHICS[2] is type 9, and its animation 6 takes part 2*4 + 6 % 4 = 10,
                // which names image 4*9 + 2, i.e. images/38.png.
                animations[i * ANIMS + a] = new int[] {(a << 16) | (Integer) g[0], 100, 1};
                partLists[i * ANIMS + a] = new short[] {(short) (i * STATES + a % STATES)};
            }
            for (int v = 0; v < STATES; v++)
                drawGraphic(g, v);
        }
        drawFrame();
        for (int s = 0; s < 3; s++) {
            short[][] parts = new short[graphics * STATES][];
            int[][] coords = new int[parts.length][];
            short[][][] rects = new short[parts.length][][];
            for (int i = 0; i < parts.length; i++) {
                Object[] g = GRAPHICS[i / STATES];
                // Parts are indexed by position in GRAPHICS but name their image by type, as
                // drawGraphic does.
                parts[i] = new short[] {(short) (STATES * (Integer) g[0] + i % STATES),
                    (short) px((Integer) g[1], s), (short) px((Integer) g[2], s), 0, 0, 0, 0};
                coords[i] = new int[] {0};
                rects[i] = new short[][] {{0, 0, 512, 512}};
            }
            // The part lists and animations do not depend on size, so all three sizes share the
            // same arrays.
            t3[2 * s] = partLists;
            t3[2 * s + 1] = parts;
            t1[23 + 2 * s] = coords;
            t1[24 + 2 * s] = animations;
            t4[s] = rects;
            t1[20 + s] = new int[27][];
            t2[2 * s] = new int[0][][];
            t2[2 * s + 1] = new int[27][][];
            // The 27 font slots cycle the three colours, so each fonts/<3s+c>.png is drawn nine
            // times with the same result.
            for (int f = 0; f < 27; f++)
                drawFont(s, f % 3, t1[20 + s], t2[2 * s + 1], f);
            // Menu frame: one tile map of 9 one-segment tiles (corners, edges, fill) in a 3 x 3
            // image; tile n is cell value n + 1.
            int tile = px(12, s);
            t1[29 + 3 * s] = new int[][] {new int[9]};
            t1[30 + 3 * s] = new int[][] {{0, 9, FRAME_IMAGE}};
            t1[31 + 3 * s] = new int[][] {{16, 16, tile, tile, 1, tile, tile, 1}};
            // Texture coordinates are in 1/512, with cells at thirds: tile 0 takes cell 6 (cx 0,
            // cy 2), giving {0, 341, 170, 512}. At size 0 a tile is px(12, 0) = 25 pixels.
            int[] order = {6, 8, 0, 2, 3, 5, 1, 7, 4};
            short[][] tex = new short[9][];
            int[][] cells = new int[9][];
            for (int n = 0; n < 9; n++) {
                int cx = order[n] % 3, cy = order[n] / 3;
                tex[n] = new short[] {(short) (cx * 512 / 3), (short) (cy * 512 / 3),
                    (short) ((cx + 1) * 512 / 3), (short) ((cy + 1) * 512 / 3)};
                cells[n] = new int[] {n + 1};
            }
            t4[3 + s] = new short[][][] {tex};
            t2[6 + s] = new int[][][] {cells};
        }
        t1[38] = new int[][] {{480, 800, 0}, {288, 480, 0}, {192, 320, 0}};
        t1[39] = new int[6][];
        // The byte length must match what writeSounds writes. sound() is recomputed and gives the
        // same bytes each time, e.g. 284 for sound 2.
        for (int n = 0; n < 6; n++)
            t1[39][n] = new int[] {n == 5 ? 2 : 1, n, 0, 0, sound(n).length};
        out.writeShort(t1.length);
        for (int[][] r : t1)
            write(out, r);
        out.writeShort(t2.length);
        for (int[][][] r : t2)
            write(out, r);
        out.writeShort(t3.length);
        for (short[][] r : t3)
            write(out, r);
        out.writeShort(t4.length);
        for (short[][][] r : t4)
            write(out, r);
        out.close();
    }

    /**
     * The layer record of a layered type: row 0 names objects 0..3, then (field, value) pairs per
     * object: 1..4 x, y, w, h (world units), 9 alignment, 10 word breaks, 11 font, 12 string,
     * 6 fill and 5 outline colour (as 6,r,6,g,6,b or 6,-1).
     */
    static int[][] grid(int[] l) {
        // Example: type 5 has h = 53 and a fill of -1, so text 0 starts at (53 - 16) / 2 = 18
        // units and is 35 units high.
        int w = l[3] * U, h = l[4] * U, font = l[7];
        boolean single = l[9] < 0;
        // a lone text on an image is centred; on a drawn box it stays at the top
        int top = single && l[5] < 0 ? Math.max(0, (l[4] - 16) / 2) * U : 0;
        // Row 0 names objects 0..3, whose fields follow in rows 1..4.
        int[][] g = new int[5][];
        g[0] = new int[] {0, 1, 2, 3};
        g[1] = concat(new int[] {1, 0, 2, top, 3, w, 4, h - top, 9, 1, 10, 0, 11, font, 12, l[8]},
            colour(6, l[5]), colour(5, l[6]));
        // text 1 fills the lower half, where the node has room for two lines
        g[2] = concat(new int[] {1, 0, 2, h / 2, 3, w, 4, l[4] < 32 ? 0 : h - h / 2, 9, 1, 10, 0, 11, font, 12, single ? EMPTY : l[9]},
            colour(6, -1), colour(5, -1));
        // Objects 2 and 3 are zero-sized, and g[4] is the same array as g[3].
        g[3] = concat(new int[] {1, 0, 2, 0, 3, 0, 4, 0, 11, font, 12, EMPTY}, colour(6, -1), colour(5, -1));
        g[4] = g[3];
        return g;
    }

    static int[] colour(int field, int rgb) {
        // Only 24-bit colours are meant: rgb >> 16 would keep any higher byte in the red entry.
        return rgb < 0 ? new int[] {field, -1}
            : new int[] {field, rgb >> 16, field, (rgb >> 8) & 255, field, rgb & 255};
    }

    static int[] concat(int[]... parts) {
        int n = 0;
        for (int[] p : parts)
            n += p.length;
        int[] r = new int[n];
        n = 0;
        for (int[] p : parts) {
            System.arraycopy(p, 0, r, n, p.length);
            n += p.length;
        }
        return r;
    }

    /** A power of two of at least n pixels (at most 256): a pixel mask reads the part 1:1 from the image. */
    static int pow2(int n) {
        // The result stays between 8 and 256. Example: px(20, 0) = 41 becomes 64, while a 189-unit
        // width (379 px) is held at 256.
        int p = 8;
        while (p < 256 && p < n)
            p *= 2;
        return p;
    }

    /** One state of a graphic: its shape filled in the type's colour, lighter or darker by state. */
    static void drawGraphic(Object[] g, int state) throws IOException {
        // Images are drawn once, at size 0, and the part sizes scale them for the other displays.
        int w = pow2(px((Integer) g[1], 0)), h = pow2(px((Integer) g[2], 0)), shape = (Integer) g[3];
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gr = image.createGraphics();
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int argb = (Integer) g[4];
        // A colour with no alpha byte is made opaque, and the 0x40 tints keep their alpha.
        // Example: grey 0x80 in state 2 gives 128 * 1.35 = 172.
        Color base = new Color(argb >>> 24 == 0 ? argb | 0xff000000 : argb, true);
        float[] shade = {1f, 0.75f, 1.35f, 0.55f};
        gr.setColor(new Color(Math.min(255, (int) (base.getRed() * shade[state])),
            Math.min(255, (int) (base.getGreen() * shade[state])), Math.min(255, (int) (base.getBlue() * shade[state])), base.getAlpha()));
        // Shape 4 is an empty rectangle, so it fills nothing and the image stays transparent.
        Shape[] shapes = {new Rectangle(0, 0, w, h), new RoundRectangle2D.Float(1, 1, w - 2, h - 2, w / 4f, h / 4f),
            new Ellipse2D.Float(1, 1, w - 2, h - 2),
            new Polygon(new int[] {w / 2, w - 1, w / 2, 1}, new int[] {1, h / 2, h - 1, h / 2}, 4), new Rectangle()};
        gr.fill(shapes[shape]);
        // Bit v of the mask picks the states that show the word: 15 shows all four, 5 only states
        // 0 and 2.
        if (((1 << state) & (Integer) g[6]) != 0)
            drawWord(gr, (String) g[5], w, h);
        gr.dispose();
        ImageIO.write(image, "png", new File(OUT + "images/" + (STATES * (Integer) g[0] + state) + ".png"));
    }

    static void drawWord(Graphics2D gr, String word, int w, int h) {
        Font font = baseFont().deriveFont(Font.BOLD, h / 2f);
        FontMetrics m = gr.getFontMetrics(font);
        // The font shrinks one point at a time until the word fits within w - 4, but never below 6
        // points.
        while (m.stringWidth(word) > w - 4 && font.getSize2D() > 6)
            m = gr.getFontMetrics(font = font.deriveFont(font.getSize2D() - 1));
        gr.setFont(font);
        gr.setColor(Color.WHITE);
        gr.drawString(word, (w - m.stringWidth(word)) / 2, (h - m.getHeight()) / 2 + m.getAscent());
    }

    static Font baseFont;

    static Font baseFont() {
        if (baseFont == null) {
            try {
                // If the DejaVu file cannot be read, the logical sans-serif font is used and the
                // glyph widths change with it.
                baseFont = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
            } catch (Exception e) {
                baseFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
            }
        }
        return baseFont;
    }

    /** The menu frame: a light border round a dark fill, cut in 3 x 3 cells by the tile map. */
    static void drawFrame() throws IOException {
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gr = image.createGraphics();
        gr.setColor(new Color(0xd0d8e8));
        gr.fillRect(0, 0, 128, 128);
        gr.setColor(new Color(0x203060));
        // The 8 px border sits only on the outer sides of the roughly 42 px edge and corner cells.
        gr.fillRect(8, 8, 112, 112);
        gr.dispose();
        ImageIO.write(image, "png", new File(OUT + "images/" + FRAME_IMAGE + ".png"));
    }

    /**
     * Font f at display size s in colour c (0 white, 1 black, 2 yellow): the row
     * [image, space, tab, lineHeight] and one glyph row per character
     * [char, kerning, width, offsetX, advance, height, u0, v0, u1, v1] (texture in 1/512).
     */
    static void drawFont(int s, int c, int[][] sets, int[][][] glyphs, int f) throws IOException {
        int lineHeight = px(16, s), image = 3 * s + c;
        Font font = baseFont().deriveFont(c == 2 ? Font.BOLD : Font.PLAIN, lineHeight * 0.72f);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics m = probe.createGraphics().getFontMetrics(font);
        // The atlas holds 16 glyphs per row, each in a 'W'-wide cell plus 2 px. Characters 33..126
        // fall in rows ch / 16 - 2 = 0..5, hence six lines.
        int cellW = m.charWidth('W') + 2, w = 16 * cellW, h = 6 * lineHeight;
        int iw = 16, ih = 16;
        while (iw < w)
            iw *= 2;
        while (ih < h)
            ih *= 2;
        sets[f] = new int[] {image, m.charWidth(' '), 4 * m.charWidth(' '), lineHeight};
        glyphs[f] = new int[94][];
        BufferedImage img = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gr = img.createGraphics();
        gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        gr.setFont(font);
        gr.setColor(new Color[] {Color.WHITE, Color.BLACK, new Color(0xffd700)}[c]);
        // This centres the glyph vertically in its line. Example: at size 0, lineHeight is px(16,
        // 0) = 33 and the font is 33 * 0.72 = 23.76 pt.
        int baseline = (lineHeight - m.getHeight()) / 2 + m.getAscent();
        for (char ch = 33; ch < 127; ch++) {
            int x = (ch % 16) * cellW, y = (ch / 16 - 2) * lineHeight, adv = m.charWidth(ch);
            gr.drawString(String.valueOf(ch), x, y + baseline);
            glyphs[f][ch - 33] = new int[] {ch, 0, adv, 0, adv, lineHeight,
                x * 512 / iw, y * 512 / ih, (x + adv) * 512 / iw, (y + lineHeight) * 512 / ih};
        }
        gr.dispose();
        ImageIO.write(img, "png", new File(OUT + "fonts/" + image + ".png"));
    }

    /** Sound n as an 8 kHz 8-bit mono WAV: 0/1 celebration, 2 click, 3 bump, 4 clear, 5 music. */
    static byte[] sound(int n) {
        int[][] notes = {{523, 659, 784, 1047}, {784, 659, 784, 1047}, {1200}, {110}, {440, 660, 880},
            {262, 330, 392, 330, 294, 349, 440, 349}};
        // Example: sound 5 has 8 notes of 2000 samples, giving 16000 bytes of data plus a 44-byte
        // header.
        int noteLength = n == 2 ? 240 : n == 5 ? 2000 : 800, count = notes[n].length * noteLength;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeBytes("RIFF");
            // WAV fields are little-endian, so each value is byte-reversed for the big-endian
            // DataOutputStream. The RIFF size is the file length minus 8.
            out.writeInt(Integer.reverseBytes(36 + count));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            // The byte rate equals the sample rate: one channel, one byte per sample.
            out.writeInt(Integer.reverseBytes(8000));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(count));
            for (int i = 0; i < count; i++) {
                double fade = 1 - (i % noteLength) / (double) noteLength;
                // 8-bit WAV samples are unsigned around 128, and an amplitude of at most 60 keeps
                // them within 68..188. The fade starts again with each note.
                out.writeByte((int) (128 + 60 * fade * Math.sin(2 * Math.PI * notes[n][i / noteLength] * i / 8000.0)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    static void writeSounds() throws IOException {
        for (int n = 0; n < 6; n++)
            try (FileOutputStream out = new FileOutputStream(OUT + "sounds/" + n + ".bin")) {
                out.write(sound(n));
            }
    }

    static DataOutputStream open(String name) throws IOException {
        return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(OUT + name)));
    }

    /** One record in the format of Display.readRecords: int count (-1 for null), then elements. */
    static void write(DataOutputStream out, Object array) throws IOException {
        if (array == null) {
            out.writeInt(-1);
            return;
        }
        // Nested arrays recurse. Short and Integer elements are written as 2 and 4 bytes. A null
        // element becomes -1, and any other element type makes Array.getLength throw.
        int n = java.lang.reflect.Array.getLength(array);
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            Object e = java.lang.reflect.Array.get(array, i);
            if (e instanceof Short)
                out.writeShort((Short) e);
            else if (e instanceof Integer)
                out.writeInt((Integer) e);
            else
                write(out, e);
        }
    }
}
