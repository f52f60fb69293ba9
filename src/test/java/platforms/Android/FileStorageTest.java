/*
 * Checks FileStorage's private-file round trip in the Robolectric application context. An absent
 * record reads as null, a second write replaces the first instead of appending, and delete removes
 * the record.
 */
package platforms.Android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {

	@Test
	public void privateRecordIsReplacedReadBackAndDeleted() throws Exception {
		// The context is set first, because every later FileStorage call here relies on it.
		FileStorage.setContext(RuntimeEnvironment.getApplication());
		assertFalse(FileStorage.fileExists("HighscoresRecord"));
		assertNull(FileStorage.readFile("HighscoresRecord"));
		FileStorage.writeFile("HighscoresRecord", new byte[] {1, 2, 3});
		FileStorage.writeFile("HighscoresRecord", new byte[] {4, 5});
		assertArrayEquals(new byte[] {4, 5}, FileStorage.readFile("HighscoresRecord"));
		FileStorage.deleteFile("HighscoresRecord");
		assertFalse(FileStorage.fileExists("HighscoresRecord"));
	}
}
