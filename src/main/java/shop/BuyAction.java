/*
 * Starts a purchase of the selected visible item: at 99 owned it shows a message, kinds 36 and 37
 * get a yes/no dialog, and other kinds get a quantity prompt. The prompt and the confirmation both
 * lead to ShopScreen.showTradeMenu.
 */
package shop;

import game.bullet.TileFont;
import app.game2.Action;
import app.game2.NumberPrompt;
import app.net.Strings;
import app.state.GameController;

final class BuyAction implements Action {

	final ShopScreen shop;

	BuyAction(final ShopScreen shop) {
		this.shop = shop;
	}

	@Override
	public final void run() {
		final TileFont item = ShopScreen.getSelectedItem();
		if (item != null && !item.hidden) {
			final byte owned = item.state;
			if (owned >= 99) {
				GameController.showMessage(Strings.maxQuantityMessage[0]);
				return;
			}

			// kinds 36 and 37 are confirmed and bought one at a time
			if (item.kind != 36 && item.kind != 37) {
				// The prompt's maximum keeps the total under the cap, for example 4 when 95 are
				// owned.
				NumberPrompt.askNumber("mua", 99 - owned, new QuantityListener(this, item));
			} else {
				GameController.showChoice(Strings.confirmBuyMessage[0], new ConfirmBuyListener(this, item), new CancelBuyListener());
			}
		}
	}
}
