/*
 * Runs robohost.Launcher in its own JVM at 480x800 with a temporary input script, collects its
 * merged output, and checks for a clean exit, a type 5 sprite in scene 2, a later type 10 sprite
 * in scene 3, and an ending right after back.
 */
package robohost;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import org.junit.Test;

/** The README's start (after its build step), in a process of its own, with a short input script. */
public class LaunchTest {

	@Test
	public void startReachesTheMainMenuThenALevelAndBackEndsIt() throws Exception {
		File script = File.createTempFile("input", ".txt");
		FileWriter writer = new FileWriter(script);
		// The last show is never run: Launcher stops reading once the process was killed, so
		// output ends with "> back" and the ended line.
		writer.write("wait 6000\nshow\ntap 150 330\nwait 2000\ntap 150 220\nwait 2000\nshow\nback\nshow\n");
		writer.close();
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Drobolectric.usePreinstrumentedJars=false", "-cp", System.getProperty("java.class.path"),
				"robohost.Launcher", "480x800", script.getPath()).redirectErrorStream(true).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		// Draining output before waitFor keeps the child from blocking on a full pipe.
		for (int b; (b = in.read()) != -1; )
			output.write(b);
		assertEquals(0, process.waitFor());
		String text = output.toString("UTF-8");
		int menu = text.indexOf("scene 2,");
		assertTrue(text, menu > 0 && text.indexOf("sprite type 5 at", menu) > 0);
		// Searching from the menu's position means scene 3 must come after scene 2.
		int level = text.indexOf("scene 3,", menu);
		assertTrue(text, level > 0 && text.indexOf("sprite type 10 at", level) > 0);
		assertTrue(text, text.endsWith("> back\nthe game has ended\n"));
	}
}
