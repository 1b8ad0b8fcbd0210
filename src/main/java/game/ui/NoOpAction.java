/*
 * An Action whose run does nothing, for buttons that need an action but no effect.
 */
package game.ui;

import app.game2.Action;

public final class NoOpAction implements Action {
    public final void run() {
        // no-op
    }
}
