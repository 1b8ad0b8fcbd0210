/*
 * Closes the open dialog when a buy confirmation is declined.
 */
package shop;

import app.game2.Action;
import app.state.GameController;

final class CancelBuyListener implements Action {

	@Override
	public final void run() {
		GameController.hideDialog();
	}
}
