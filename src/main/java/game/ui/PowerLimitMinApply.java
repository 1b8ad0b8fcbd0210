/*
 * Applies the second input dialog's text as the player's maxCharge, clamped to 1..30, then hides
 * the dialog.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;
import entity.EntityTable;

final class PowerLimitMinApply implements Action {

	@Override
	public final void run() {
		try {
			EntityTable.getPlayer().maxCharge = Integer
					.parseInt(GameController.battleScreen.input.text);
			if (EntityTable.getPlayer().maxCharge < 1) {
				EntityTable.getPlayer().maxCharge = 1;
			}
			if (EntityTable.getPlayer().maxCharge > 30) {
				EntityTable.getPlayer().maxCharge = 30;
			}
		} catch (Exception ex) {
			// Unparsable text, such as an empty field, falls back to 30, the upper bound.
			EntityTable.getPlayer().maxCharge = 30;
		}
		GameController.hideDialog();
	}
}
