/*
 * Shows the first tutorial prompt with OpenSubOptions as follow-up, which chains to the second
 * prompt and tutorial step 2.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;
import app.net.Strings;

final class OpenOptionsAction implements Action {

	@Override
	public final void run() {
		GameController.showMessageThen(Strings.tutorialPrompt1[0],
				new OpenSubOptions());
	}
}
