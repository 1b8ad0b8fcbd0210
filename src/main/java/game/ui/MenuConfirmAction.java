/*
 * Action that either leaves auto mode at once or asks a yes/no question whose positive handler is
 * a MenuConfirmNo or MenuConfirmYes bound to this action.
 */
package game.ui;

import app.game2.Action;
import app.net.GameClient;
import app.state.GameController;
import app.net.Strings;
import entity.EntityTable;

final class MenuConfirmAction implements Action {

	MenuConfirmAction(GameScreen game) {
		this.game = game;
	}

	final GameScreen game;

	@Override
	public final void run() {
		// Leaving auto mode sends value 1, closes the menu, sets nextActionTime 300 ms ahead and
		// flags the background for clearing.
		if (GameScreen.autoMode) {
			GameClient.getInstance().sendAutoMode((byte) 1);
			GameScreen.autoMode = false;
			this.game.menuOpen = false;
			this.game.nextActionTime = System.currentTimeMillis() + 300L;
			BaseScreen.clearBackground = true;
		} else {
			String confirmText = Strings.promptNormal[0];
			Action posAction = new MenuConfirmNo(this);

			// A current player in state 5 gets the special prompt text and the Yes handler.
			if (EntityTable.entities[GameScreen.currentPlayer].state == 5) {
				confirmText = Strings.promptSpecial[0];
				posAction = new MenuConfirmYes(this);
			}
			GameController.showYesNo(confirmText, posAction);
		}
	}
}
