/*
 * Keeps the shop's item list and grid selection in static fields, draws the grid with the selected
 * item's prices and owned count, and turns trade choices into requests to the server. setItems
 * must run before the grid exists, and attach calls it with an empty list when needed. The button
 * actions and the key and pointer handlers all read the selection through getSelectedItem. trade
 * checks a request against the item's prices, owned count and clientState before sending it, and
 * restoreState writes counts and clientState back from given arrays.
 */
package shop;

import game.bullet.ScrollList;
import game.bullet.TileFont;
import app.game2.Action;
import app.game2.Rand;
import app.game2.TextRenderer;
import app.io.ConnectionManager;
import app.io.NamedAction;
import app.io.NetBase;
import app.io.Packet;
import app.net.GameClient;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.state.GameController;
import game.ui.BasePanel;
import game.ui.BaseScreen;
import game.ui.TeamScreen;

import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

public final class ShopScreen extends BasePanel {

	/**
	 * Builds the per-cell numbers passed to carousel.draw from each item's state, in list order,
	 * then forces the first two entries to -1. Example: states [5, 0, 2] give [-1, -1, 2].
	 */
	public static int[] getItemCounts() {
		final Vector list = items;
		final int size = list.size();
		final int[] counts = new int[size];
		for (int i = 0; i < items.size(); ++i) {
			final TileFont item = getItem(i);
			counts[i] = item.state;
		}

		if (size > 0) {
			counts[0] = -1;
		}

		if (size > 1) {
			counts[1] = -1;
		}

		return counts;
	}

	public static TileFont getItem(final int index) {
		return (TileFont) items.elementAt(index);
	}

	/**
	 * Shared by every ShopScreen and by the listener classes. setItems replaces it as a whole, and
	 * its order matches the kinds array given to carousel.
	 */
	public static Vector items=new Vector<>();

	/**
	 * Null until setItems runs. Its selected index is used directly as an index into items.
	 */
	public static ScrollList carousel;

	/**
	 * Does nothing if the item is no longer in items. width serves as the price for payment type 0
	 * and height as the price for type 1, with a negative value meaning that side is not offered.
	 * If both are negative, nothing happens.
	 */
	public static void showTradeMenu(final ShopScreen shop, final TileFont item, final int quantity) {

		if (items.contains(item)) {
			final Action buyCommand = new BuyCommand(shop, item, quantity);
			final Action sellCommand = new SellCommand(shop, item, quantity);
			final NamedAction buyOption = new NamedAction(Strings.buyOption[0], buyCommand);
			final NamedAction sellOption = new NamedAction(Strings.sellOption[0], sellCommand);
			final int width = item.width;
			final int height = item.height;
			// both prices set: let the player pick, otherwise run the only available one
			if (width >= 0 && height >= 0) {
				final Vector options = new Vector<>();
				options.addElement(buyOption);
				options.addElement(sellOption);
				GameController.menuList.layout(2, options);
				return;
			}

			if (width >= 0) {
				buyCommand.run();
				return;
			}

			if (height >= 0) {
				sellCommand.run();
				return;
			}
		}
	}

	public String label;

	/**
	 * Returns null when there is no grid or when the selected index falls outside items, so
	 * callers must check the result.
	 */
	public static TileFont getSelectedItem() {
		TileFont selectedItem = null;
		if (carousel != null) {
			final int selected = carousel.selected;
			if (selected >= 0 && selected < items.size()) {
				selectedItem = (TileFont) items.elementAt(carousel.selected);
			}
		}

		return selectedItem;
	}

	public ShopScreen() {
		title = Strings.shopTitle[0];
		initActions();
	}

	/**
	 * Runs in the constructor and again on every attach, so the buy button reflects the selection
	 * at that moment.
	 */
	public final void initActions() {
		upperButton = new NamedAction(Strings.buyButton[0], new BuyAction(this));
		lowerButton = new NamedAction(Strings.closeButton[0], new Action() {
			@Override
			public final void run() {
				final BasePanel panel = ShopScreen.this;
				// The close button only sets the closing flag instead of removing the panel
				// itself.
				panel.closing = true;
			}
		});
		if (getSelectedItem() == null) {
			upperButton = null;
		}
	}

	@Override
	public final void activateButton(final int key) {
		// Direction keys move the grid selection and are released so they do not repeat. Any other
		// key goes to the base handler.
		final int direction = BaseScreen.keyToDirection(key);
		if (direction != 0) {
			BaseScreen.releaseKey(direction);
			if (carousel != null) {
				carousel.moveSelection(direction);
			}
		} else {
			super.activateButton(key);
		}
	}

	@Override
	public final void update() {
		if (carousel != null) {
			final int base = ScrollList.scrollBase;
			final int target = ScrollList.scrollOffset;
			if (base != target) {
				// move a quarter of the remaining distance, keeping the fraction in cursorX
				final int cursor = ScrollList.cursorX;
				// step carries a 4-bit fraction, so (distance * 4 + fraction) / 16 moves a quarter
				// of the way. Example: base 0, target 40 and fraction 0 give step 160, base += 10,
				// fraction 0. On the next frame a distance of 30 gives step 120, base += 7,
				// fraction 8. Because step == (step >> 4) * 16 + (step & 0xF) also holds for
				// negative steps, no fraction is lost when scrolling back.
				final int step = cursor + (target - base << 2);
				ScrollList.scrollBase += step >> 4;
				ScrollList.cursorX = step & 0xF;
			}
		}
	}

	@Override
	public final void updateHover(final int pointer, final int x, final int y) {
		super.updateHover(pointer, x, y);
		if (carousel != null) {
			carousel.onPress(x, y);
		}
	}

	@Override
	public final void updateHoverIdle(final int pointer, final int x, final int y) {
		super.updateHoverIdle(pointer, x, y);
		if (carousel != null) {
			final boolean[] keys = GameController.keyPressed;
			// Indices 2, 4, 6 and 8 act as up, left, right and down. Up and down move by one row
			// (columns cells) and left and right by one cell, and several held keys combine in one
			// pass.
			final boolean up = keys[2];
			if (up || keys[4] || keys[6] || keys[8]) {
				final int columns = carousel.columns;
				if (up) {
					final ScrollList list = carousel;
					list.selected -= columns;
				}

				if (keys[8]) {
					final ScrollList list = carousel;
					list.selected += columns;
				}

				if (keys[4]) {
					final ScrollList list = carousel;
					--list.selected;
				}

				if (keys[6]) {
					final ScrollList list = carousel;
					++list.selected;
				}

				// wrap the selection around both ends
				final ScrollList current = carousel;
				int[] itemIds = current.items;
				final int selected = carousel.selected;
				final int lastIndex = itemIds.length - 1;
				// Overshoot past the end goes to 0 and a negative index goes to the last cell, not
				// to the matching column. For example, with 14 cells and 6 columns, moving down
				// from 10 lands on 0.
				if (selected > lastIndex) {
					carousel.selected = 0;
				}

				final ScrollList checked = carousel;
				if (checked.selected < 0) {
					final ScrollList list = carousel;
					list.selected = list.items.length - 1;
				}

				final ScrollList rowList = carousel;
				final int row = rowList.selected / columns;
				final ScrollList scrollList = carousel;
				final int cellStride = scrollList.cellStride;
				// Scrolls so that the selected row sits one row below the top, clamped at 0.
				// Example: columns 6, selected 14 and cellStride 30 give row 2 and offset 30.
				scrollList.scrollOffset = row * cellStride - cellStride;
				if (carousel.scrollOffset < 0) {
					carousel.scrollOffset = 0;
				}

				// Keys are cleared after handling, so each press moves the selection only once.
				BaseScreen.resetKeys();
				return;
			}
		}
	}

	@Override
	public final void handleSelection(int pointer, int x, int y) {
		getSelectedItem();
		// Only releases above the bottom bar are passed to the grid. Every release still reaches
		// the base handler at the end.
		if (GameController.isPointerInside(0, 0, GameController.screenWidth, GameController.screenHeight - BaseScreen.bottomBarHeight, y)) {
			if (carousel != null) {
				carousel.onRelease(pointer, x, y);
			}

			// With pendingSave set, a press also runs the buy action. upperButton is null when
			// nothing is selected.
			if (GameController.pendingSave) {
				final NamedAction left = upperButton;
				if (left != null) {
					left.action.run();
				}
			}
		}

		super.handleSelection(pointer, x, y);
	}

	@Override
	public final void render(final SpriteCanvas canvas) {
		super.render(canvas);
		TextRenderer plain = TextRenderer.plain;
		plain.drawString(canvas, "  ", 0, 0, 0, true);
		plain.drawString(canvas, "  ", 0, 0, 0, true);
		final ScrollList list = carousel;
		int dx = offsetX;
		int dy = panelY;
		if (list != null) {
			dy += 25;
			// The grid draws each cell with its number from getItemCounts, and the first two cells
			// always get -1.
			final int[] counts = getItemCounts();
			carousel.draw(dx, dy, canvas, counts);
		}

		TextRenderer frame = TextRenderer.frame;
		frame.drawString(canvas, " ", offsetX, panelY, 2, false);

		canvas.setColorRgb(2509680);
		// This uses carousel directly, so render expects attach or setItems to have created it.
		final int moneyY = panelY + carousel.viewHeight + 28;
		// Shows clientState.vx with the first currency and clientState.vy with the second, joined
		// by a dash.
		final StringBuilder money = new StringBuilder().append(Strings.clientState.vx).append(Strings.firstCurrency[0]).append("-");
		final int secondAmount = Strings.clientState.vy;
		final String moneyText = money.append(secondAmount).append(Strings.secondCurrency[0]).toString();
		TextRenderer.centered.drawText(GameController.screenWidth / 2, moneyY + 2, 3, canvas, moneyText);

		frame.drawString(canvas, " ", offsetX, panelY - 5, 2, false);

		int rowWidth = carousel == null ? 170 : carousel.rowWidth;
		int viewHeight = carousel == null ? 80 : carousel.viewHeight;
		if (getSelectedItem() == null) {
			label = "";
			plain.drawText(offsetX + 5, panelY + viewHeight + 47, 0, canvas, "Cửa hàng hiện chưa có vật phẩm");
		} else {
			String priceText;
			String secondPrice;
			String ownedText;
			if (!getSelectedItem().hidden) {
				final StringBuilder builder = new StringBuilder();
				// Price line example: width 100 and height 5 give "100" + firstCurrency + "-5 " +
				// secondCurrency. A side equal to -1 is left out, along with the dash.
				final StringBuilder firstPrice = new StringBuilder().append(getSelectedItem().width != -1 ? getSelectedItem().width + Strings.firstCurrency[0] : "");
				if (getSelectedItem().height != -1) {
					secondPrice = (getSelectedItem().width == -1 ? "" : "-") + getSelectedItem().height + " " + Strings.secondCurrency[0];
				} else {
					secondPrice = "";
				}

				priceText = builder.append(firstPrice.append(secondPrice).toString()).toString();
			} else {
				priceText = Strings.hiddenItemLabel[0] + ": " + Strings.hiddenItemText[0];
			}

			label = priceText;
			canvas.fillRect(offsetX + 2, panelY + viewHeight + 45, rowWidth - 6, 45 + 1, false);

			// getSelectedItem returned non-null, so carousel.selected is a valid items index here.
			final String name = getItem(carousel.selected).name;
			plain.drawText(offsetX + 5, panelY + viewHeight + 47, 0, canvas, name);
			plain.drawText(offsetX + 4, panelY + viewHeight + 61, 0, canvas, label);
			// The owned line is left blank when the count is 0.
			if (getSelectedItem().state > 0) {
				ownedText = Strings.ownedLabel[0] + ": " + getSelectedItem().state + " " + Strings.countUnit[0];
			} else {
				ownedText = "";
			}

			plain.drawText(offsetX + 4, panelY + viewHeight + 75, 0, canvas, ownedText);
		}

		frame.drawString(canvas, " ", offsetX, panelY + 2, 2, false);
		frame.drawString(canvas, " ", offsetX, panelY + 5, 2, false);
		frame.drawString(canvas, " ", offsetX, panelY + 10, 2, false);
		drawSelf(canvas);
	}

	@Override
	public final void onHide() {
		super.onHide();
	}

	@Override
	public final void attach(BaseScreen view) {
		super.attach(view);
		if (carousel == null) {
			setItems(new Vector<>());
		}

		// Shift binds after subtraction, so this is (width - rowWidth) / 2. For example, width 240
		// and rowWidth 170 give 35, which centres the grid.
		offsetX = BaseScreen.width - carousel.rowWidth >> 1;
		panelY = 5;
		// The first-run layout uses a wider panel and a faster slide than later runs.
		if (GameController.firstRun) {
			panelWidth = 350;
			slideSpeed = 6;
		} else {
			panelWidth = 157;
			slideSpeed = 3;
		}

		title = Strings.shopTitle[0];
		initActions();
	}

	/**
	 * Applies count (index, value) pairs to item states, and each indices[i] must be a valid items
	 * index. It then overwrites clientState.vx with length and vy with secondAmount and shows the
	 * done message.
	 */
	public static void restoreState(final byte count, final byte[] indices, final byte[] values, final int length, final int secondAmount) {
		int i = 0;
		while (i < count) {
			getItem(indices[i]).state = values[i];
			i++;
		}

		Strings.clientState.vx = length;
		Strings.clientState.vy = secondAmount;
		GameController.showMessage(Strings.tradeDoneMessage[0]);
	}

	public final void trade(final byte payment, final byte kind, final byte quantity) {

		// Finds the first item with the given kind. item stays null if none matches, and the
		// method then ends without doing anything.
		int index = 0;
		TileFont item;
		while (true) {
			if (index >= items.size()) {
				item = null;
				break;
			}

			item = getItem(index);
			if (item.kind == kind) {
				break;
			}

			++index;
		}

		// The byte quantity is read unsigned, so -56 becomes 200 and fails the range check. The
		// amount must also fit under the 99 cap: with state 97, only 1 or 2 pass.
		final int amount = quantity & 255;
		if (item != null && !item.hidden && amount >= 1 && amount <= 99 - item.state && (payment == 0 || payment == 1)) {
			int price;
			if (payment == 0) {
				price = item.width;
			} else {
				price = item.height;
			}

			if (price < 0) {
				return;
			}

			// The product is taken in long so that price times amount cannot wrap before the
			// comparison. Payment 0 is compared with clientState.vx and payment 1 with vy.
			final long total = (long) price * amount;
			final long firstAmount = Strings.clientState.vx;
			final long secondAmount = Strings.clientState.vy;
			if (total > (payment == 0 ? firstAmount : secondAmount)) {
				GameController.showMessage(Strings.notEnoughMoneyMessage[0]);
				return;
			}

			// The request changes no local counts or balances; in this code those are written only
			// by restoreState.
			final GameClient client = GameClient.getInstance();
			if ((payment == 0 || payment == 1) && amount >= 1 && amount <= 99) {
				// request 72: payment type, item kind, quantity
				final Packet packet = new Packet((byte) 72);
				final DataOutputStream output = packet.dataOut;
				try {
					output.writeByte(payment);
					output.writeByte(kind);
					output.writeByte(quantity);
				} catch (Exception e) {}
				((ConnectionManager) (NetBase) client.handle).send(packet);
			}

		}
	}

	/**
	 * Replaces the shared list and rebuilds both grids from the items' kinds in list order:
	 * carousel for this screen and TeamScreen.battleBoard. Both are new ScrollList objects, so the
	 * old carousel and its selection are replaced.
	 */
	public static void setItems(final Vector list) {
		items = list;
		final int size = items.size();
		final Random random = Rand.random;
		final int[] kinds = new int[size];
		int index = 0;
		for (int i = 0; i < size; ++i) {
			TileFont item = getItem(i);
			kinds[i] = item.kind;
		}

		if (GameController.firstRun) {
			carousel = new ScrollList(kinds, 6, 6);
		} else {
			carousel = new ScrollList(kinds, 6, 6);
		}

		final int[] boardKinds = new int[size];
		for (; index < size; ++index) {
			TileFont item = getItem(index);
			boardKinds[index] = item.kind;
		}

		if (GameController.firstRun) {
			TeamScreen.battleBoard = new ScrollList(boardKinds, 5, 3);
		} else {
			TeamScreen.battleBoard = new ScrollList(boardKinds, 5, 3);
		}
	}
}
