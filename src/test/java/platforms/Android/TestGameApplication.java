package platforms.Android;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ExecutorService;

import app.engine.ServiceHost;
import norrolio.common.logger.RemoteLogger;

/**
 * The test host's application (robolectric.properties): each test stands for a fresh process, so the
 * per-process logger is put back to its first state (inactive) and the service thread stopped, as on
 * a device after a restart; then GameApplication starts as written.
 */
public class TestGameApplication extends GameApplication {
	@Override
	public void onCreate() {
		try {
			RemoteLogger logger = RemoteLogger.getInstance();
			Constructor<RemoteLogger> constructor = RemoteLogger.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			RemoteLogger fresh = constructor.newInstance();
			for (Field field : RemoteLogger.class.getDeclaredFields()) {
				// Static and final fields are left alone. Every other field takes the value of a
				// newly built logger.
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()))
					continue;
				field.setAccessible(true);
				// A running executor is shut down before its field is replaced, so its threads do
				// not carry over.
				if (field.getName().equals("executor") && field.get(logger) != null)
					((ExecutorService) field.get(logger)).shutdownNow();
				field.set(logger, field.get(fresh));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Services left by an earlier test are destroyed before GameApplication.onCreate runs.
		if (ServiceHost.isInitialized())
			ServiceHost.destroyServices();
		super.onCreate();
	}
}
