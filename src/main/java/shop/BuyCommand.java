/*
 * Runs a fixed-quantity trade of one item by calling ShopScreen.trade with payment type 0 and the
 * item's kind.
 */
package shop;

import game.bullet.TileFont;
import app.game2.Action;

final class BuyCommand implements Action {

	private final TileFont item;

	private final int quantity;

	private final ShopScreen shop;

	public BuyCommand(final ShopScreen shop, final TileFont item, final int quantity) {
		this.shop = shop;
		this.item = item;
		this.quantity = quantity;
	}

	@Override
	public final void run() {
		shop.trade((byte) 0, item.kind, (byte) quantity);
	}
}
