package app.engine;

import app.LoadingScreen;
import app.core.ActionHandler;
import app.core.Actor;
import app.core.GameData;
import app.core.Label;
import app.core.RecordStore;
import app.core.TimeScale;
import app.timer.TimerEvent;
import app.timer.TimerManager;
import app.ui.HighscoreForm;
import app.ui.Item;
import app.ui.ItemListener;
import app.ui.OptionItem;
import app.ui.TileGrid;
import app.ui.Widget;

import java.util.Vector;

import platforms.Android.DrawSurface;
import platforms.Android.GameView;
import platforms.Android.SolonGame;
import platforms.engine.Font;
import platforms.engine.ResourceManager;

/**
 * The main screen: it builds the world and its controllers once, runs the frame loop on its own
 * thread, follows the surface size, hands touch on, and shows the menu widgets over the game.
 */
public final class HeartsGameScreen extends Display implements Runnable {
    public static HeartsGameScreen instance = null;
    /**
     * instance and current always name the same one screen.
     */
    public static HeartsGameScreen current = null;

    /** The pixel origin of the content inside the surface (the content is centred). */
    public static int originX = 0;
    public static int originY = 0;
    /** The content height in pixels; text below it is not drawn. */
    public static int screenHeight = 0;

    /** stateId while no widget is shown; 0 while the menu is shown, 1 while a page opened from it. */
    public static final int stateGame = 2;

    /** The three layouts the data tables exist for, the largest first. */
    private static final int[][] SIZES = { { 480, 800 }, { 288, 480 }, { 192, 320 } };
    /**
     * 20 ms a frame, about 50 frames a second. A longer frame is followed at once by the next.
     */
    private static final long FRAME_TIME = 20L;

    public SpriteWorld gameWorld;
    public int stateId = stateGame;
    public int storedMode = 0;
    public int previousState = 0;
    /** The scene now shown. */
    public int phase = -1;
    /** The scene size in world units, set by each scene. */
    public int sceneWidth = 0;
    public int sceneHeight = 0;
    /** The fill colour behind the scene. */
    public int backgroundColor = 0;
    public boolean levelComplete = false;
    /** Timer events queued during a frame, handed to the TimerManager at the next one. */
    public Vector pendingTasks = new Vector();
    /** Cancel requests for queued timer events, matched by kind, owner and serial. */
    public Vector cancelledTimers = new Vector();

    private GameView view;
    private KeyRepeatMonitor keyRepeatMonitor;
    private BoardController boardController;
    private ThreatTracker threatTracker;
    private TimeoutTrigger timeoutTrigger;
    private TimerManager timerManager;
    /**
     * Starts at 0, so the first frame loads scene 0. -1 means no scene change is waiting.
     */
    private int pendingState = 0;
    private boolean resourcesReady = false;
    private boolean sizeChanged = false;
    private int keyMask = 0;
    private Thread loop = null;
    private boolean running = false;
    private long lastFrameTime;

    /** The widgets shown over the game, the last one on top. */
    private final Vector screens = new Vector();
    private TileGrid menu = null;
    private OptionItem effectsItem;
    private OptionItem musicItem;
    private Item highscoresItem;
    private Item resetItem;

    private HeartsGameScreen() {
        instance = this;
        current = this;
        // The world comes first, since every controller is given it. SceneController and
        // SpriteLoader are built without being kept here.
        gameWorld = SpriteWorld.getInstance();
        new SceneController(this, gameWorld);
        new SpriteLoader(this, gameWorld);
        threatTracker = new ThreatTracker(this, gameWorld);
        timeoutTrigger = new TimeoutTrigger(this, gameWorld);
        keyRepeatMonitor = new KeyRepeatMonitor(this, gameWorld);
        boardController = new BoardController(this, gameWorld);
        timerManager = TimerManager.getInstance(gameWorld, this);
    }

    public static HeartsGameScreen getInstance() {
        return instance;
    }

    /**
     * The screen is built once; a later view (the activity makes a new one on each resume) only
     * replaces the one drawn to.
     */
    public static void init(GameView view) {
        if (instance == null)
            new HeartsGameScreen();
        instance.view = view;
        // A new LoadingScreen for each view, so the progress bar draws to the view now shown.
        new LoadingScreen(view);
    }

    public static void setState(int state) {
        instance.loadScreen(state);
    }

    /**
     * Called when a sprite's play-once animation has ended and its looping one resumed. No scene
     * of this game reacts to it.
     */
    public static void animationFinished(Actor owner) {
    }

    /**
     * Called when sprite pid's number (kind 1) or state (kind 2) has changed. No scene of this
     * game reacts to it.
     */
    public final void applyRecordEffects(int kind, int pid) {
    }

    /** stateGame closes the widgets; any other state opens the menu. */
    public final void loadScreen(int state) {
        if (state == stateGame)
            startPlay();
        else
            showMenu();
    }

    /** The scene change is made at the start of the next frame. */
    public final void setPendingState(int state) {
        // The world is cleared and the scene built only at the top of a frame, never while the
        // updates run over it.
        pendingState = state;
    }

    public final void resetState() {
        keyMask = 0;
    }

    /**
     * GameView hands on only BACK and MENU, which act through their own roles, so no key is held.
     */
    public final int getKeyMask() {
        return keyMask;
    }

    /** The widget now shown, or null while the game is. */
    public final synchronized Widget getMenu() {
        return screens.isEmpty() ? null : (Widget) screens.lastElement();
    }

    public final synchronized void show(Widget widget) {
        screens.addElement(widget);
        // stateId is 0 only when the menu itself is on top.
        stateId = widget == menu ? 0 : 1;
    }

    public final synchronized void goBack() {
        if (!screens.isEmpty())
            screens.removeElementAt(screens.size() - 1);
        // stateId follows the widget now on top, or stateGame once none is left.
        stateId = screens.isEmpty() ? stateGame : screens.lastElement() == menu ? 0 : 1;
    }

    public final boolean isInGame() {
        return stateId == stateGame;
    }

    public final boolean isMenuShowing() {
        // False while a page opened from the menu covers it.
        return menu != null && getMenu() == menu;
    }

    /** Closes every widget, back to the game. */
    public final synchronized void startPlay() {
        screens.removeAllElements();
        stateId = stateGame;
    }

    /** Shows the menu alone, built at its first use. */
    public final synchronized void showMenu() {
        if (menu == null)
            createMenu();
        // Anything shown before is dropped, so back from the menu returns to the game.
        screens.removeAllElements();
        show(menu);
    }

    public final void requestExit() {
        SolonGame.instance.exitApp();
    }

    /**
     * The options (effects and music volume), the highscore table and the reset of the level
     * progress, with a command back to the game.
     */
    private void createMenu() {
        MenuListener listener = new MenuListener();
        menu = new TileGrid(0, 0, Display.width, Display.height, 2, 1, 7, this, Font.fonts[0]);
        effectsItem = createVolumeItem(ResourceManager.strings[88], RecordStore.getEffectsVolume(), listener);
        musicItem = createVolumeItem(ResourceManager.strings[89], RecordStore.getMusicVolume(), listener);
        highscoresItem = new Item(ResourceManager.strings[90], true, Font.fonts[0], null);
        highscoresItem.setListener(listener);
        menu.addItem(highscoresItem);
        resetItem = new Item(ResourceManager.strings[91], true, Font.fonts[0], null);
        resetItem.setListener(listener);
        menu.addItem(resetItem);
        menu.setPrimaryCommand(new Label(ResourceManager.strings[104], 2));
        menu.setActionHandler(listener);
        // The tiled frame fits the items; the menu is centred on the screen.
        menu.enableFrame();
        // Display.height 480 and a menu 200 high give y 140.
        menu.setY((Display.height - menu.getHeight()) / 2);
    }

    /** Volumes step by 25 from 0 (muted) to 100; the stored volume picks the step shown. */
    private OptionItem createVolumeItem(String label, int volume, ItemListener listener) {
        OptionItem item = new OptionItem(label, Font.fonts[0]);
        for (int step = 0; step <= 100; step += 25)
            item.addOption(Integer.toString(step));
        // Volume 50 shows index 2. A volume that is not a multiple of 25 rounds down: 60 shows 50.
        item.setSelectedIndex(volume / 25);
        item.setListener(listener);
        menu.addItem(item);
        return item;
    }

    private final class MenuListener implements ItemListener, ActionHandler {
        public final void onItemAction(Item item, int keys) {
            if (item == effectsItem || item == musicItem) {
                // The index maps back to a volume: index 3 is 75. Both volumes are applied and
                // stored whenever either changes.
                int effects = effectsItem.getSelectedIndex() * 25;
                int music = musicItem.getSelectedIndex() * 25;
                // Channel 0 is the effects, channel 1 the music; the change is heard at once.
                ResourceManager.setChannelLimit(0, effects);
                ResourceManager.setChannelLimit(1, music);
                RecordStore.save(effects, music);
            } else if (item == highscoresItem) {
                show(new HighscoreForm(Display.width, Display.height, HeartsGameScreen.this, Font.fonts[0]));
            } else if (item == resetItem) {
                // The level progress is deleted, then the game is shown with no widget.
                GameData.deleteVariables();
                startPlay();
            }
        }

        /** The menu's one command leads back to the game. */
        public final void handleEvent(Label command) {
            startPlay();
        }
    }

    /**
     * Picks the largest layout that fits the surface (the smallest when none does), centres it and
     * scales to it; the resources are read at the first size. The loop lays out the board, as its
     * images need the GL context.
     */
    public final synchronized void onSizeChanged(int width, int height) {
        int size = 0;
        // A 540 x 960 surface takes 480 x 800. A 320 x 480 one takes 288 x 480 with originX 16. A
        // 200 x 300 one fits none and takes 192 x 320, with originY -10.
        while (size < SIZES.length - 1 && (SIZES[size][0] > width || SIZES[size][1] > height))
            size++;
        Display.width = SIZES[size][0];
        Display.height = SIZES[size][1];
        originX = (width - Display.width) / 2;
        originY = (height - Display.height) / 2;
        screenHeight = Display.height;
        view.setSize(width, height);
        view.syncOrigin();
        TimeScale.updateScales();
        // Resources are read once, after the first layout size is known.
        if (!resourcesReady) {
            ResourceManager.initResources();
            resourcesReady = true;
        }
        // Only flagged here; the board is refreshed on the loop's thread.
        sizeChanged = true;
    }

    /** The end of each scene's setup: loads what it asked for, showing the progress. */
    public final void refreshScreen() {
        // Draws the empty bar before the load starts; the load moves it on.
        LoadingScreen.instance.setProgress(0);
        ResourceManager.updateAnimations();
    }

    public final synchronized void onPointerDown(int x, int y, int pointer) {
        onPointer(x, y, 1, pointer);
    }

    public final synchronized void onPointerMove(int x, int y, int pointer) {
        onPointer(x, y, 2, pointer);
    }

    public final synchronized void onPointerUp(int x, int y, int pointer) {
        onPointer(x, y, 4, pointer);
    }

    /** Touch goes to the widget shown; without one, to the board. */
    private void onPointer(int x, int y, int state, int pointer) {
        Widget widget = getMenu();
        // state 4 (up) is passed as the release flag.
        if (widget != null)
            widget.onPointerEvent(x, y, state == 4);
        else
            boardController.updateSlot(x, y, state, pointer);
    }

    /** Starts the frame loop; its thread is made at the first start. */
    public final synchronized void start() {
        // The clock is reset only from a stop, so paused time is not counted as elapsed. A start
        // while running keeps it.
        if (!running)
            lastFrameTime = System.currentTimeMillis();
        running = true;
        if (loop == null) {
            loop = new Thread(this, "HeartsGameScreen");
            // A daemon thread does not keep the process alive.
            loop.setDaemon(true);
            loop.start();
        }
    }

    /**
     * Stops the frame loop once the frame now running has ended; the sounds are paused. The thread
     * goes on serving the surface only, since a view's onSurfaceDestroyed waits for it.
     */
    public final synchronized void pause() {
        running = false;
        ResourceManager.pauseAll();
    }

    /** Restarts a frame loop that was started before; the first start is the view's. */
    public final synchronized void resume() {
        ResourceManager.resumeAll();
        // Before the view's first start, loop is null and nothing starts.
        if (loop != null)
            start();
    }

    public final void run() {
        while (true) {
            long start = System.currentTimeMillis();
            frame();
            // A 12 ms frame then sleeps 8 ms; a 25 ms frame does not sleep.
            long rest = FRAME_TIME - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Synchronized like the touch, size and widget methods, so those fall between frames.
     */
    private synchronized void frame() {
        // The renderer makes and drops its GL context here, on the loop's thread, paused or not.
        view.onSurfaceReady();
        // Nothing runs before the surface can be drawn to and the first size has been given.
        if (!running || !view.isReady() || !resourcesReady)
            return;
        if (sizeChanged) {
            sizeChanged = false;
            // Run here, not in onSizeChanged, since the board's images need the GL context.
            boardController.refresh();
        }
        if (pendingState != -1) {
            int scene = pendingState;
            pendingState = -1;
            // Tables, timers and sprites of the old scene are cleared before the new one is built,
            // so none of them acts in it.
            ThreatTracker.clearTables();
            timerManager.clear();
            gameWorld.clearAll();
            initRegion(scene);
            phase = scene;
            // The time spent loading the scene is not game time.
            lastFrameTime = System.currentTimeMillis();
        }
        long now = System.currentTimeMillis();
        long elapsed = now - lastFrameTime;
        lastFrameTime = now;

        // Events queued during the last frame are handed over first. Those queued by this frame's
        // updates wait for the next one.
        for (int i = 0; i < pendingTasks.size(); i++)
            timerManager.add((TimerEvent) pendingTasks.elementAt(i));
        pendingTasks.removeAllElements();

        keyRepeatMonitor.update(elapsed);
        boardController.update(elapsed);
        threatTracker.update(elapsed);
        timeoutTrigger.update(elapsed);
        timerManager.update(elapsed);
        gameWorld.update(elapsed);
        // The removal handlers run before removeMarked, so they still see the marked sprites.
        gameWorld.runRemovalHandlers();
        gameWorld.removeMarked();
        // The view moves after the removals and before the paint, so the paint uses this frame's
        // view.
        gameWorld.updateView();
        Widget widget = getMenu();
        if (widget != null)
            widget.onTick(elapsed);

        // Save requests are made at most once a frame, however many come.
        if (GameData.saveRequested) {
            GameData.saveRequested = false;
            GameData.saveVariables();
        }

        DrawSurface g = view.getGraphics();
        // The world is drawn first and the widget over it.
        gameWorld.paint(g, backgroundColor);
        if (widget != null)
            widget.paint(g);
        view.present();
    }

    private static void initRegion(int scene) {
        // Scenes 0 to 13. Any other number builds nothing, yet phase still takes it.
        switch (scene) {
            case 0:
                SpriteLoader.initRegion0();
                break;
            case 1:
                SpriteLoader.initRegion1();
                break;
            case 2:
                SpriteLoader.initRegion2();
                break;
            case 3:
                SpriteLoader.initRegion3();
                break;
            case 4:
                SpriteLoader.initRegion4();
                break;
            case 5:
                SpriteLoader.initRegion5();
                break;
            case 6:
                SpriteLoader.initRegion6();
                break;
            case 7:
                SpriteLoader.initRegion7();
                break;
            case 8:
                SpriteLoader.initRegion8();
                break;
            case 9:
                SpriteLoader.initRegion9();
                break;
            case 10:
                SpriteLoader.initRegion10();
                break;
            case 11:
                SpriteLoader.initRegion11();
                break;
            case 12:
                SpriteLoader.initRegion12();
                break;
            case 13:
                SpriteLoader.initRegion13();
                break;
        }
    }
}
