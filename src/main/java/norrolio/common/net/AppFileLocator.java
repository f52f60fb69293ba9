/*
 * Maps a file name to a path in the app's external files folder when external storage is mounted,
 * creating that folder. Otherwise it uses the internal files directory. The file itself is never
 * created here.
 */
package norrolio.common.net;

import android.content.Context;

import java.io.File;

public final class AppFileLocator {
		public final static File resolveFile(Context context, String fileName) {
			File result = null;
			try {
				String currentState = android.os.Environment.getExternalStorageState();
				if (currentState.equals(android.os.Environment.MEDIA_MOUNTED)) {
					File externalDir = android.os.Environment.getExternalStorageDirectory();
					File externalAppFilesDir = new File(externalDir,
							String.format("Android/data/%s/files",
									context.getPackageName()));
					externalAppFilesDir.mkdirs();
					result = new File(externalAppFilesDir, fileName);
				} else {
					result = context.getFileStreamPath(fileName);
				}
			} catch (Throwable th) { }
			return result;
		}
	}
