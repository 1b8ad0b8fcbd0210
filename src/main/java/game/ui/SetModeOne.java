/*
 * Action that sets the static GameScreen.tutorialStep to 1.
 */
package game.ui;

import app.game2.Action;

final class SetModeOne implements Action {

	@Override
	public final void run() {
		GameScreen.tutorialStep = 1;
	}
}
