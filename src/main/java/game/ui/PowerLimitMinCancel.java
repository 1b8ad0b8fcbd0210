/*
 * Cancel handler for the maxCharge input; it only hides the dialog.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

final class PowerLimitMinCancel implements Action {

	@Override
	public final void run() {
		GameController.hideDialog();
	}
}
