package norrolio.common.logger;

import java.io.IOException;

/**
 * Task that checks the size of the log file throughout time and issues a dump operation if the size of it surpasses the dump size threshold
 *
 */
final class SizeCheckTask implements Runnable {

    private RemoteLogger logger;

    SizeCheckTask(RemoteLogger logger) {
        this.logger = logger;
    }

    @Override
    public final synchronized void run() {

        if (this.logger.writer == null || this.logger.activeLogFile == null)
            return;

        try {
            this.logger.writer.flush();
        } catch (IOException ignored) {
        }

        // Measured right after the flush so buffered entries are counted.
        long fileSize = this.logger.activeLogFile.length();

        if (fileSize > this.logger.sizeThreshold) {

            if (!this.logger.alarmScheduled) {
                this.logger.debug("Trigger: size threshold reached! (size: %d bytes, threshold: %d bytes)", fileSize, this.logger.sizeThreshold);
            }

            // Called on every 5-second check while the file stays over the threshold; once an
            // alarm is set these calls only mark the dump pending.
            this.logger.dumpDeferred();
        }
    }
}
