/*
 * Action that shows GameController's level screen.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

final class ShowHelpAction implements Action {

	@Override
	public final void run() {
		GameController.levelScreen.show();
	}
}
