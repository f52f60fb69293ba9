/*
 * Single-method callback that receives the Label that triggered an event.
 */
package app.core;

public interface ActionHandler {
    void handleEvent(Label trigger);
}
