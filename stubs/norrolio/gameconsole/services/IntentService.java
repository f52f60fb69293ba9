/*
 * Stand-in for the console SDK (norrolio.gameconsole.services), which no registry serves:
 * a Service that, for each start, runs handleWork() on its one worker thread (starts are taken
 * in turn), then stops itself.
 */
package norrolio.gameconsole.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class IntentService extends Service {
	private final String name;
	private ExecutorService worker;

	public IntentService(String name) {
		this.name = name;
	}

	protected abstract void handleWork();

	@Override
	public void onCreate() {
		super.onCreate();
		worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				return new Thread(runnable, name);
			}
		});
	}

	@Override
	public void onStart(Intent intent, final int startId) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					handleWork();
				} finally {
					stopSelf(startId);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		worker.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
