/*
 * Reads a whole stream as UTF-8 text, line by line, and closes the stream in every case.
 */
package norrolio.common.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class StreamUtils {
	public static String readStream(InputStream inputStream) {
		return readStreamWithCharset(inputStream, "utf-8");
	}

	private static String readStreamWithCharset(InputStream inputStream, String charSetName) {
		BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream,
				Charset.forName(charSetName)), 8192);

		String line = null;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = rd.readLine()) != null) {
				// readLine strips line endings, so input "a\r\nb" becomes "a\nb\n", and an empty
				// stream gives "".
				sb.append(line + "\n");
			}

		} catch (IOException e) {
			// An IOException mid-read is printed and swallowed, and the text read so far is
			// returned.
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
