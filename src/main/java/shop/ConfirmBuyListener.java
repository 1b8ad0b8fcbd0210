/*
 * When a one-at-a-time purchase is confirmed, closes the dialog and opens the trade menu for the
 * item with quantity 1.
 */
package shop;

import game.bullet.TileFont;
import app.game2.Action;
import app.state.GameController;

final class ConfirmBuyListener implements Action {

	private final BuyAction buyAction;

	private final TileFont item;

	ConfirmBuyListener(final BuyAction buyAction, final TileFont item) {
		this.buyAction = buyAction;
		this.item = item;
	}

	@Override
	public final void run() {
		GameController.hideDialog();
		ShopScreen.showTradeMenu(buyAction.shop, item, 1);
	}
}
