/*
 * Action that sets the static GameScreen.tutorialStep to 2.
 */
package game.ui;

import app.game2.Action;

final class SetModeTwo implements Action {

	@Override
	public final void run() {
		GameScreen.tutorialStep = 2;
	}
}
