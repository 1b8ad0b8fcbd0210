/*
 * Action for the max-power input dialog: it parses the text into the player's maxPower, clamps it
 * to 1..30, hides the dialog and, for kinds 6 and 8, opens a second input for maxCharge.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;
import entity.EntityTable;

final class PowerLimitMaxApply implements Action {

	@Override
	public final void run() {
		try {
			EntityTable.getPlayer().maxPower = Integer
					.parseInt(GameController.battleScreen.input.text);
		} catch (Exception ex) {
			// A parse failure sets 30; the dialog still closes and kinds 6 and 8 still get the minimum prompt.
			EntityTable.getPlayer().maxPower = 30;
		}
		// Clamping runs after the parse, so input "0" gives 1 and "45" gives 30.
		if (EntityTable.getPlayer().maxPower < 1) {
			EntityTable.getPlayer().maxPower = 1;
		}
		if (EntityTable.getPlayer().maxPower > 30) {
			EntityTable.getPlayer().maxPower = 30;
		}

		GameController.hideDialog();
		if (EntityTable.getPlayer().kind == 6
				|| EntityTable.getPlayer().kind == 8) {
			GameController.battleScreen.showInput("L\u1ef1c max 2 1-30",
					new PowerLimitMinApply(), new PowerLimitMinCancel(), 1);
			// The second input is prefilled with the current maxCharge, and the battle screen
			// becomes GameController.currentDialog.
			GameController.battleScreen.input
					.setText("" + EntityTable.getPlayer().maxCharge);
			GameController.currentDialog = GameController.battleScreen;
		}
	}
}
