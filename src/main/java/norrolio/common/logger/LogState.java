/*
 * Three states a logger can be in: inactive, active or dumping.
 */
package norrolio.common.logger;

enum LogState {
    INACTIVE,
    ACTIVE,
    DUMPING
}
