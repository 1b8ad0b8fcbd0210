/*
 * Sends the payment-type-1 trade for a fixed quantity of one item through ShopScreen.trade, which
 * prices it by the item's height.
 */
package shop;

import game.bullet.TileFont;
import app.game2.Action;

final class SellCommand implements Action {

	private final TileFont item;

	private final int quantity;

	private final ShopScreen shop;

	public SellCommand(final ShopScreen shop, final TileFont item, final int quantity) {
		this.shop = shop;
		this.item = item;
		this.quantity = quantity;
	}

	@Override
	public final void run() {
		shop.trade((byte) 1, item.kind, (byte) quantity);
	}
}
