/*
 * Six log severities, least to most severe; RemoteLogger maps each to an Android Log priority and
 * writes its name into each JSON entry.
 */
package norrolio.common.logger;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT;
}
