/*
 * Shows the second tutorial prompt with SetModeTwo, which sets tutorialStep to 2, as follow-up.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;
import app.net.Strings;

final class OpenSubOptions implements Action {

	@Override
	public final void run() {
		GameController.showMessageThen(Strings.tutorialPrompt2[0],
				new SetModeTwo());
	}
}
