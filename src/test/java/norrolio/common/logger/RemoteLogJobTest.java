/*
 * Drives the remote-log pipeline under Robolectric. A line is logged, dumpDeferred schedules an
 * alarm, and shipAfter fires that alarm and runs the LoggingService it starts until the service
 * stops itself. A successful upload shows up as a file the log server received and as a deleted
 * shippable log. A failed one keeps the file, stores a grown delay in shared preferences and
 * leaves a second alarm. Two more tests check that a repeated service start releases the first
 * wake lock, and that the size check schedules an alarm only past its threshold.
 */
package norrolio.common.logger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import logserver.LogServer;
import norrolio.common.net.AppFileLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/** The remote-log job from log() to the log server stand-in (see the README for the JVM settings). */
@RunWith(RobolectricTestRunner.class)
public class RemoteLogJobTest {

	private final Application application = RuntimeEnvironment.getApplication();
	private final RemoteLogger logger = RemoteLogger.getInstance();
	/**
	 * Robolectric's view of the alarm service, used to read and fire the alarm that the logger
	 * schedules.
	 */
	private final ShadowAlarmManager alarms = shadowOf(application.getSystemService(AlarmManager.class));

	/** Fires the deferred-dump alarm, due after delayMs, and runs the LoggingService it starts. */
	private void shipAfter(long delayMs) throws Exception {
		// Takes the earliest pending alarm. The trigger check ties it to this dump: for example,
		// 10000 ms after the current elapsed time on the first attempt.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(SystemClock.elapsedRealtime() + delayMs, alarm.getTriggerAtMs());
		alarms.fireAlarm(alarm);
		// Idling runs whatever the fired alarm posted on the main looper, so the service start is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The service is built from the intent that was actually started, and startCommand begins
		// its work, which finishes off this thread.
		LoggingService service = Robolectric.buildService(LoggingService.class, shadowOf(application).getNextStartedService())
				.create().startCommand(0, 1).get();
		// Polls up to 300 times at 50 ms, about 15 seconds, for the work to stop the service. The
		// assert after the loop fails if it never did.
		for (int wait = 0; wait < 300 && !shadowOf(service).isStoppedBySelf(); wait++)
			Thread.sleep(50);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void loggedLineIsUploadedAndTheShippableLogDeleted() throws Exception {
		// The settings -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore name files in the server's folder.
		LogServer server = new LogServer(new File(System.getProperty("jdk.net.hosts.file")).getParentFile(), "server.example");
		try {
			logger.log(LogLevel.INFO, null, "track:/game_Android/Launches/1", true);
			logger.dumpDeferred();
			shipAfter(10000);
			// The last received file is read, and the assert shows its whole content when the
			// Message field is missing.
			File[] received = server.receivedLogs();
			String log = new String(Files.readAllBytes(received[received.length - 1].toPath()), StandardCharsets.UTF_8);
			assertTrue(log, log.contains("\"Message\":\"track:/game_Android/Launches/1\""));
			assertFalse(AppFileLocator.resolveFile(application, "shippableLog.txt").exists());
		} finally {
			// Stopping in finally releases the server even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void failedUploadKeepsTheLogAndRetriesAfterAGrownDelay() throws Exception {
		// No LogServer runs in this test, so the upload fails.
		logger.log(LogLevel.INFO, null, "no server", true);
		logger.dumpDeferred();
		shipAfter(10000);
		assertTrue(AppFileLocator.resolveFile(application, "shippableLog.txt").length() > 0);
		// The retry delay grows from 10000 to 100000 ms and is kept under deferredDumpDelayMs.
		assertEquals(100000, application.getSharedPreferences(RemoteLogger.SHARED_PREFS, Context.MODE_PRIVATE)
				.getInt("deferredDumpDelayMs", 0));
		// the failed upload sets the retry's alarm itself
		shipAfter(100000);
	}

	@Test
	public void secondStartBeforeTheWorkLeavesNoWakeLockHeld() throws Exception {
		// Only create() is called, so onStart can be called directly twice before any work
		// completes.
		LoggingService service = Robolectric.buildService(LoggingService.class).create().get();
		service.onStart(new Intent(), 1);
		// Keeps the wake lock of the first start so the test can check afterwards that it was
		// released.
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		service.onStart(new Intent(), 2);
		// A stopSelf with start id 2 means the work for the latest start has finished.
		for (int wait = 0; wait < 300 && shadowOf(service).getStopSelfId() != 2; wait++)
			Thread.sleep(50);
		assertEquals(2, shadowOf(service).getStopSelfId());
		assertFalse(first.isHeld());
	}

	@Test
	public void sizeCheckSetsTheAlarmOnlyPastTheThreshold() {
		// The task is run by hand, so each run checks the log size at that moment.
		Runnable sizeCheck = new SizeCheckTask(logger);
		logger.log(LogLevel.INFO, null, "short", true);
		sizeCheck.run();
		assertNull(alarms.peekNextScheduledAlarm());
		// 2048 characters of x push the log past the threshold, so the next check schedules the
		// dump alarm.
		logger.log(LogLevel.INFO, null, new String(new char[2048]).replace('\0', 'x'), true);
		sizeCheck.run();
		assertNotNull(alarms.peekNextScheduledAlarm());
	}
}
