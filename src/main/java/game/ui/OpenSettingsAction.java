/*
 * Shows the hint message with SetModeOne, which sets tutorialStep to 1, as follow-up.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;
import app.net.Strings;

final class OpenSettingsAction implements Action {

	@Override
	public final void run() {
		GameController.showMessageThen(Strings.hintMessage[0],
				new SetModeOne());
	}
}
