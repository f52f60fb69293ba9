/*
 * The host's part of starting the game on this machine, where Robolectric stands in for an Android
 * device: the launcher starts LauncherActivity (GameApplication is created first), its intent is
 * followed to SolonGame through create, start and resume, and the surface callbacks that
 * Robolectric's SurfaceView never fires are fired (surfaceCreated, then surfaceChanged with the
 * size given). The game's own loop then runs. Input comes one command a line from a file or from
 * standard input:
 *   tap X Y | back | menu | pause | resume | wait MS | show
 * "show" prints the scene, each sprite's type and place (pixels), the texts shown, and what a widget
 * shown lists (a menu's items, the high score table's rows).
 * Run it with stubs/host/launch.sh WIDTHxHEIGHT [FILE].
 */
package robohost;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import app.core.Actor;
import app.core.SceneLayer;
import app.engine.HeartsGameScreen;
import app.ui.HighscoreForm;
import app.ui.Item;
import app.ui.TileGrid;
import platforms.Android.GameView;
import platforms.Android.LauncherActivity;
import platforms.Android.SolonGame;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        // The run happens in Robolectric's sandbox, under another class loader: hand on by properties.
        System.setProperty("launch.size", args.length > 0 ? args[0] : "480x800");
        System.setProperty("launch.input", args.length > 1 ? args[1] : "-");
        Result result = new JUnitCore().run(Request.method(Launcher.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private ActivityController<SolonGame> game;
    private GameView view;

    @Test
    public void run() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
        System.out.println("launcher started " + started.getComponent().getClassName());
        game = Robolectric.buildActivity(SolonGame.class, started).setup();
        String input = System.getProperty("launch.input");
        attachView();
        BufferedReader reader = new BufferedReader(input.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(input));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            command(words);
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("the game has ended");
                return;
            }
        }
        HeartsGameScreen.getInstance().pause();
    }

    private void command(String[] words) throws Exception {
        String name = words[0];
        if (name.equals("tap")) {
            touch(MotionEvent.ACTION_DOWN, words);
            waitFrames(100);
            touch(MotionEvent.ACTION_UP, words);
        } else if (name.equals("back")) {
            key(KeyEvent.KEYCODE_BACK);
        } else if (name.equals("menu")) {
            key(KeyEvent.KEYCODE_MENU);
        } else if (name.equals("pause")) {
            game.pause();
            view.surfaceDestroyed(view.getHolder());
        } else if (name.equals("resume")) {
            game.resume();
            attachView();
        } else if (name.equals("wait")) {
            waitFrames(Long.parseLong(words[1]));
        } else if (name.equals("show")) {
            show();
        } else {
            System.out.println("unknown command: " + name);
        }
    }

    /** Fires the surface callbacks of the view the game shows now (each resume makes a new one). */
    private void attachView() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        view = (GameView) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        String[] size = System.getProperty("launch.size").split("x");
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
    }

    /** Lets the game's own thread run, while the main looper handles what it posts. */
    private void waitFrames(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private void touch(int action, String[] words) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(words[1]), Float.parseFloat(words[2]), 0));
    }

    private void key(int code) {
        view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void show() throws Exception {
        HeartsGameScreen screen = HeartsGameScreen.getInstance();
        System.out.println("scene " + screen.phase + (screen.getMenu() != null ? " (menu shown)" : "")
                + ", frames drawn " + ClassLoader.getSystemClassLoader().loadClass("robohost.EglDevice").getField("swaps").get(null));
        Field texts = field(SceneLayer.class, "texts");
        synchronized (screen) {
            for (int i = 0; i < screen.gameWorld.sortedSprites.size(); i++) {
                Actor actor = (Actor) screen.gameWorld.sortedSprites.elementAt(i);
                if (actor.destroyed || actor.groupIds == null) continue;
                StringBuilder line = new StringBuilder("  sprite type " + actor.groupIds[0]);
                if (actor.node != null) line.append(" at " + actor.node.x() + "," + actor.node.y());
                String[] shown = actor.layer == null ? null : (String[]) texts.get(actor.layer);
                for (int t = 0; shown != null && t < shown.length; t++) {
                    if (shown[t] != null && shown[t].length() > 0) line.append(" text \"" + shown[t] + "\"");
                }
                System.out.println(line);
            }
            if (screen.getMenu() != null) showItems(screen.getMenu());
        }
    }

    /** What the widget shown lists: a menu's items, or the high score table's rows (rank, name, score). */
    private void showItems(Object widget) throws Exception {
        if (widget instanceof HighscoreForm) {
            String[] names = (String[]) field(HighscoreForm.class, "names").get(widget);
            String[] scores = (String[]) field(HighscoreForm.class, "scores").get(widget);
            for (int row = 0; row < names.length; row++) {
                System.out.println("  row " + (row + 1) + ". \"" + names[row] + "\" " + scores[row]);
            }
        } else if (widget instanceof TileGrid) {
            Method text = Item.class.getDeclaredMethod("getText");
            text.setAccessible(true);
            for (Object item : (Vector<?>) field(TileGrid.class, "items").get(widget)) {
                System.out.println("  menu item \"" + text.invoke(item) + "\"");
            }
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
