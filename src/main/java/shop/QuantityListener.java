/*
 * Receives the number entered in the quantity prompt and opens the trade menu for the item with
 * that quantity.
 */
package shop;

import game.bullet.TileFont;
import app.game2.NumberPrompt;

final class QuantityListener implements NumberPrompt.NumberCallback {

	private final TileFont item;

	private final BuyAction buyAction;

	QuantityListener(final BuyAction buyAction, final TileFont item) {
		this.buyAction = buyAction;
		this.item = item;
	}

	@Override
	public final void accept(final int quantity) {
		ShopScreen.showTradeMenu(buyAction.shop, item, quantity);
	}
}
