/*
 * Dialog handler that applies the confirmation, hides the dialog and closes the owner's menu,
 * setting nextActionTime 300 ms after now.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

final class MenuConfirmNo implements Action {

	MenuConfirmNo(MenuConfirmAction owner) {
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
