/*
 * Runs the game itself. onCreate sets up fullscreen display, density, storage, assets, analytics
 * and saved data, and takes the wake lock. Each onResume builds a new ConsoleServices and then
 * either initializes through GameApplication, when the console is used, or calls startGame
 * directly. startGame binds the console social service, whose callback shows the view later, or a
 * null listener followed by showing the view at once. onPause pauses the view and tears services
 * down, and exitApp posts ExitRunnable to end the process.
 */
package platforms.Android;

import app.engine.Display;
import app.engine.HeartsGameScreen;
import app.engine.ServiceHost;
import app.core.GameData;
import app.core.RecordStore;
import app.core.TimeScale;
import norrolio.common.logger.LogLevel;
import norrolio.common.logger.RemoteLogger;
import norrolio.gameconsole.services.ConsoleConnectionException;
import norrolio.gameconsole.services.ConsoleServiceException;
import norrolio.gameconsole.services.ConsoleServices;
import norrolio.gameconsole.services.ServiceUtils;
import norrolio.gameconsole.services.SocialService;
import norrolio.gameconsole.services.SocialServiceException;
import platforms.engine.ResourceManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SolonGame extends Activity {

	/**
	 * Set in onCreate; CrashHandler and exitApp read it, and it stays null until then.
	 */
	public static SolonGame instance = null;
	GameView gameView;
	/**
	 * Set by ShowViewRunnable; onActivityResult shows the view only while this is false.
	 */
	boolean contentReady = false;
	private GameApplication gameApplication = null;
	SocialService socialService = null;
	private ConsoleServices gameServices = null;
	private com.google.android.apps.analytics.d tracker;
	
	RemoteLogger logger = RemoteLogger.getInstance();
	private StringBuilder logBuilder = new StringBuilder();
	
	/**
	 * Builds "track:/game_<id>/<event>" plus "/<param>" per parameter, e.g. event "Launches" with
	 * 3 gives "track:/game_<id>/Launches/3". The shared builder is cleared first, and the entry is
	 * logged at INFO.
	 */
	private void logEvent(String event, Object... params) {
		logBuilder.setLength(0);
		logBuilder.append("track:/game_");
		logBuilder.append(ServiceUtils.getGameId(getPackageName()));
		logBuilder.append("/");
		logBuilder.append(event);
		for (int i = 0; i < params.length; i++) {
			logBuilder.append("/");
			logBuilder.append(params[i]);
		}
		logger.log(LogLevel.INFO, null, logBuilder.toString(), true);
		// Flush logs after each user event
		logger.dumpDeferred();
	}
	
	/**
	 * The stored launch count read before the increment, so it is 1 on the first launch.
	 */
	private static int launchCount;
	/**
	 * Keeps first-run time, a launch counter and a UUID in the "installation" preferences. The
	 * first-run default is a second clock read taken after now, so a fresh install satisfies now
	 * <= firstRun, stores now and counts as new. A stored time later than now is also reset.
	 */
	private void initAnalytics() {
		SharedPreferences prefs = getSharedPreferences("installation", Context.MODE_PRIVATE);
		boolean newInstall = false;
		long firstRun;
		long now = System.currentTimeMillis();
		if (now <= (firstRun = prefs.getLong("installation.first_run", System.currentTimeMillis()))) {
			prefs.edit().putLong("installation.first_run", now).commit();
			newInstall = true;
			firstRun = now;
		}
		// Total days since first run (e.g. between 0-n)
		int daysSinceFirstRun = (int)((now - firstRun) / (1000*60*60*24));
		launchCount = prefs.getInt("installation.launches", 1);
		prefs.edit().putInt("installation.launches", launchCount + 1).commit();
		// The random UUID is only a default; once written, later launches read the stored one
		// back.
		String uuid = prefs.getString("installation.uuid", UUID.randomUUID().toString());
		prefs.edit().putString("installation.uuid", uuid).commit();
		tracker = com.google.android.apps.analytics.d.a();
		tracker.a("UA-XXXXXXXX-X", this);
		tracker.d();
		tracker.f();
		String installReferrer = prefs.getString("market.referrer", null);
		if (((installReferrer != null) && tracker.b(installReferrer)) || tracker.b("utm_campaign=organic&utm_source=organic&utm_medium=organic&utm_term=organic&utm_content=organic")) {
            tracker.a(1, "installationUuid", uuid);
            tracker.a(2, "gameLaunches", Integer.toString(launchCount));
            tracker.a(3, "daysSinceFirstLaunch", Integer.toString(daysSinceFirstRun));
        } else {
            throw new RuntimeException("Badly formatted referrer missing campaign, medium and source or click ID");
        }
		// Sent only on a fresh install or after a first-run reset.
		if (newInstall) {
			// New install events
			trackPage("/activation");
			logEvent("activation");
		}
	}
	
	/**
	 * Strips every leading slash, e.g. "//activation" becomes "activation", then prefixes
	 * "/game_<id>/". Null pages or pages made only of slashes are skipped.
	 */
	public final void trackPage(String page) {
		if (page != null) {
			// Remove leading '/'s
			while (page.indexOf('/') == 0)
				page = page.substring(1);
			if (page.length() != 0)
				tracker.a((page = String.format("/game_%s/%s", ServiceUtils.getGameId(getPackageName()), page)));
		}
	}

	private static AssetManager assetManager;
	/**
	 * Sizes the buffer from available() and loops because read may return fewer bytes than asked;
	 * it stops when the buffer is full or read returns -1.
	 */
	public static final byte[] readAsset(String resourceName) throws IOException {
		InputStream resourceStream = openAsset(resourceName);
		// Assumption: available() reports the whole size of the asset
		byte[] resourceData = new byte[resourceStream.available()];
		for (int index = 0, byteRead = 0; byteRead != -1 && index < resourceData.length; index += byteRead)
			byteRead = resourceStream.read(resourceData, index, resourceData.length - index);
		resourceStream.close();
		return resourceData;
	}
	
	/**
	 * Drops one leading slash, e.g. "/images/a.png" opens "images/a.png".
	 */
	public static final InputStream openAsset(String resourceName) throws IOException {
		if (resourceName.startsWith("/"))
			resourceName = resourceName.substring(1);
		return assetManager.open(resourceName);
	}
	
	/**
	 * Acts only when a social service connected; a SocialServiceException skips the exit event
	 * intent.
	 */
	final void exitGame() {
		if (socialService != null) {
			try {
				socialService.endSession();
				Intent intent = ServiceUtils.createEventIntent(getPackageName(), "launchEvent_exitGame");
				startActivity(intent);
			} catch (SocialServiceException e) {
			}
		}
	}
	
	/**
	 * Posts through the static instance, so onCreate must have run; CrashHandler may call it from
	 * any thread.
	 */
	public final void exitApp() {
		instance.runOnUiThread(new ExitRunnable(this));
	}

	/**
	 * Each Integer value becomes value / 2880 as a Float, e.g. 5760 gives 2.0f. Keys must be
	 * Strings and values Integers or the casts throw.
	 */
	public final void updateInput(Hashtable hashtable, boolean flush) {
		Map map = new HashMap();
		for (Map.Entry entry : (Set<Map.Entry>) hashtable.entrySet()) {
			Object key = entry.getKey();
			Integer value = (Integer)entry.getValue();			
			map.put((String)key, new Float((float)value/2880f));
		}
		try {
			// Keeps the checked exception reachable for the catch clause
			if (false)
				throw (ConsoleServiceException) null;
			gameServices.submitValues(map, flush);
		} catch (ConsoleServiceException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// OK shows the view if it isn't up yet; any other result exits the app.
		if (resultCode == Activity.RESULT_OK) {
			if (!contentReady)
				showGameView();
		} else {
			exitApp();
		}
	}

	final void startGame() {
		// When useConsole is set and binding starts, SocialServiceCallback finishes startup;
		// otherwise the null listener is bound and the view shown at once.
		if (TimeScale.useConsole != 0 && ServiceUtils.bindSocialService(this, new SocialServiceCallback(this))) return;
	
		ServiceHost.initServices();
		ServiceHost.bindService(new NullServiceListener(this), getIntent());
	
		showGameView();
	}

	final void showGameView() {
		this.runOnUiThread(new ShowViewRunnable(this));
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Work out DPI
		gameApplication = (GameApplication)getApplication();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Nominal screen density in dots per inch
		Display.density = (int)(metrics.density * 160f);
		FileStorage.setContext(this);

		// Set before the steps below, so a crash in them can still exit through CrashHandler.
		instance = this;
		assetManager = getAssets();
		initAnalytics();
		trackPage(Integer.toString(launchCount));
		logEvent("Launches", launchCount);
		GameData.loadAll();
		try {
			// A failed load is ignored and startup continues.
			RecordStore.load();
		} catch (Exception e) {
		}
		ResourceManager.init(this);
		ResourceManager.acquireWakeLock();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ResourceManager.releaseWakeLock();
		exitGame();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (gameView != null)
			gameView.onPause();
		if(HeartsGameScreen.getInstance()!= null)
			HeartsGameScreen.getInstance().pause();
		// Services are torn down on each pause and rebound on the startGame path after the next
		// resume.
		if(ServiceHost.isInitialized()) {
			ServiceUtils.unbindSocialService(this);
			ServiceHost.destroyServices();
		}
	}

	@Override
	protected void onResume() {
		gameServices = new ConsoleServices(this);
		// A useConsole of zero means startGame directly; a nonzero value goes through the
		// initialization dialog first.
		if (gameServices.isSupported())
			TimeScale.consoleSupported = 2880;
		if (gameServices.getApiLevel() >= 8)
			TimeScale.useConsole = 2880;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		try {
			if (TimeScale.useConsole != 0)
				initializeApp();
			else
				startGame();
		} catch(Exception e) {
			// As in LauncherActivity, a failed initialization starts the game directly.
			if (TimeScale.useConsole != 0)
				startGame();
		}
		if (gameView != null)
			gameView.onResume();
		if(HeartsGameScreen.getInstance()!= null) {
			HeartsGameScreen.getInstance().resume();
		}
		super.onResume();
	}
	
	/**
	 * When ready, StartGameRunnable runs startGame; on timeout or cancel, FinishRunnable closes
	 * the activity.
	 */
	private void initializeApp() throws ConsoleServiceException, ConsoleConnectionException {
		gameApplication.initialize(this, gameServices, new StartGameRunnable(this), new FinishRunnable(this));
	}
}
