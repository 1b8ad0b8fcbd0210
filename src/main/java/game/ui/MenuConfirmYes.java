/*
 * Handler chosen when the current player is in state 5; it applies the confirmation, hides the
 * dialog and closes the menu with a 300 ms delay.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

final class MenuConfirmYes implements Action {

	MenuConfirmYes(MenuConfirmAction owner) {
		this.owner = owner;
	}

	final MenuConfirmAction owner;

	@Override
	public final void run() {
		GameScreen.applyConfirm();
		GameController.hideDialog();
		this.owner.game.menuOpen = false;
		this.owner.game.nextActionTime = System.currentTimeMillis() + 300L;
	}
}
