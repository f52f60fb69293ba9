/*
 * Contract for sending one dump file somewhere, returning true on success.
 */
package norrolio.common.logger;

import java.io.File;

public interface LogUploader {
	public boolean upload(File dumpFile);
}
