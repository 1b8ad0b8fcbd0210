/*
 * Action that shows the first error message string through GameController.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;
import app.net.Strings;

final class ShowInfoAction implements Action {

	@Override
	public final void run() {
		GameController.showMessage(Strings.errorMessage[0]);
	}
}
