/*
 * Action that hides the dialog GameController is currently showing.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

final class MenuCloseAction implements Action {

	@Override
	public final void run() {
		GameController.hideDialog();
	}
}
