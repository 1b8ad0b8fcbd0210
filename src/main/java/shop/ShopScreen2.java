/*
 * Shop panel that shows the stock as a scrolling grid of icons, with a footer giving the player's
 * balance and the selected item's description, price and name. setItems loads the stock. Keys,
 * drags and taps move selectedIndex, and each move calls refreshSelection, which rebuilds the
 * footer text and, through updateCommands, the buttons. update eases the drawn scrollPos toward
 * the target scrollY5, and render draws the grid shifted by scrollPos. A buy command opens a
 * quantity prompt. QuantityListener then checks the total against the client's balance before it
 * sends the purchase. The grid geometry and the scroll state are static, so all instances share
 * them.
 */
package shop;

import app.game2.Action;
import app.game2.ClientState;
import app.game2.NumberPrompt;
import app.game2.Rect;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.GameClient;
import app.net.PixelTexture;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.state.GameController;
import game.ui.BasePanel;
import game.ui.BaseScreen;
import gear.Equipment;

import java.util.Vector;

public final class ShopScreen2 extends BasePanel {
	public static int pageCount;
	public static boolean scrollBaseSet;
	public static int scrollBase;
	public Equipment selectedItem;
	public int selectedIndex;
	public NamedAction selectCommand;
	public int itemCount;
	public final int width2;
	public final Vector visibleItems;
	public static Vector itemList = new Vector();
	public static int columns;
	public static int cellWidth;
	public static int gridOffsetX;
	public static int gridOffsetY;
	public final Rect scrollAnimator;
	public static int scrollY5;
	public static int scrollPos;
	public static int scrollRemainder;
	public static int maxScroll;
	public String itemName;
	public String itemDescription;
	public String itemPrice;
	public String countSuffix;

	/**
	 * The close button is rebuilt on every call. When no item is selected, the other three
	 * commands are cleared.
	 */
	public final void updateCommands() {
		final Equipment item = this.selectedItem = getSelectedItem();
		this.lowerButton = new NamedAction(Strings.closeLabel[0], new Action() {
			@Override
			public final void run() {
				closing = true;
			}
		});
		if (item == null) {
			this.selectCommand = null;
			this.upperButton = null;
			this.middleButton = null;
		} else {
			final NamedAction costBuyAction = new NamedAction(Strings.buyWithCostLabel[0], new Action() {
				@Override
				public final void run() {
					// The item is checked again when the button is pressed, because setItems may
					// have replaced the list since the command was built.
					if (visibleItems.contains(item)) {
						// Mode 0 makes QuantityListener charge the item's cost against the first
						// balance value. Mode 1 in the weight action charges its weight against
						// the second.
						NumberPrompt.askNumber("mua", item.locked ? 255 : 1, new QuantityListener(ShopScreen2.this, item, (byte) 0));
					}

				}
			});
			final NamedAction weightBuyAction = new NamedAction(Strings.buyWithWeightLabel[0], new Action() {
				@Override
				public final void run() {
					if (visibleItems.contains(item)) {
						NumberPrompt.askNumber("mua", item.locked ? 255 : 1, new QuantityListener(ShopScreen2.this, item, (byte) 1));
					}

				}
			});
			final NamedAction menuAction = new NamedAction("Menu", new ItemMenuAction(item, costBuyAction, weightBuyAction));
			// When both prices are usable, the upper button opens the menu that holds both buy
			// actions. Otherwise it is the single usable buy action, or null.
			if (item.cost >= 0 && item.weight >= 0) {
				this.upperButton = menuAction;
			} else if (item.cost >= 0) {
				this.upperButton = costBuyAction;
			} else if (item.weight >= 0) {
				this.upperButton = weightBuyAction;
			} else {
				this.upperButton = null;
			}

			this.middleButton = this.selectCommand = new NamedAction(Strings.selectLabel[0], new Action() {
				@Override
				public final void run() {
					// upperButton is read when the command runs, not when it is built. So it
					// follows any later call of updateCommands.
					if (upperButton != null) {
						upperButton.action.run();
					}

				}
			});
		}
	}

	/**
	 * Returns null for an empty list or an index out of range, so callers treat "no selection" and
	 * "empty shop" the same way.
	 */
	public final Equipment getSelectedItem() {
		return this.selectedIndex < this.visibleItems.size() && this.selectedIndex >= 0 ? (Equipment) this.visibleItems.elementAt(this.selectedIndex) : null;
	}

	public final void refreshSelection() {
		// Clears upgradeLevel and the selected flag on every visible item before the new selection
		// is read.
		for (int i = 0; i < this.visibleItems.size(); ++i) {
			((Equipment) this.visibleItems.elementAt(i)).upgradeLevel = 0;
			((Equipment) this.visibleItems.elementAt(i)).selected = false;
		}

		this.selectedItem = this.getSelectedItem();
		if (this.selectedItem == null) {
			this.itemName = "";
			this.itemDescription = "Cửa hàng hiện chưa có vật phẩm";
			this.itemPrice = "";
			this.updateCommands();
		} else {
			this.itemName = this.selectedItem.label == null ? "" : this.selectedItem.label;
			this.itemDescription = this.selectedItem.name;
			String weightText;
			// Price text for cost 100 and weight 5 is "100"+costUnit + "-5"+weightUnit. With cost
			// -1 the dash is dropped and only "5"+weightUnit stays. With weight -1 the weight part
			// is blank.
			if (this.selectedItem.cost == -1) {
				weightText = "";
			} else {
				weightText = "-";
			}

			weightText = weightText + this.selectedItem.weight + Strings.weightUnit[0];
			if (this.selectedItem.weight == -1) {
				weightText = "";
			}

			String costText = this.selectedItem.cost + Strings.costUnit[0];
			if (this.selectedItem.cost == -1) {
				costText = "";
			}

			String rankText = "";
			if (this.selectedItem.rank > 0) {
				rankText = "(" + this.selectedItem.rank + Strings.rankUnit[0] + ")";
			}

			this.countSuffix = rankText;
			costText = costText + weightText + rankText;
			this.itemPrice = Strings.priceLabel[0] + ": " + costText;
			this.updateCommands();
			// Puts the name swing back at zero so a new name starts unshifted.
			this.scrollAnimator.x = 0;
		}
	}

	/**
	 * Every visible item whose getPower equals id gets the icon, not only the first match.
	 */
	public final void setImageById(int id, PixelTexture pixels) {
		for (int i = 0; i < this.visibleItems.size(); ++i) {
			if (((Equipment) this.visibleItems.elementAt(i)).getPower() == id) {
				((Equipment) this.visibleItems.elementAt(i)).icon = new ImageRef(pixels);
			}
		}

	}

	/**
	 * The selection resets to the first item, and scrolling returns to the top.
	 */
	public final void setItems(Vector items) {
		selectedIndex = 0;
		itemList = new Vector(items);
		visibleItems.removeAllElements();

		for (int i = 0; i < itemList.size(); ++i) {
			visibleItems.addElement((Equipment) itemList.elementAt(i));
		}

		itemCount = visibleItems.size();
		// pageCount is the number of grid rows, rounded up. For example, 13 items in 6 columns
		// gives 2 with remainder 1, so 3 rows.
		pageCount = visibleItems.size() / columns;
		if (itemCount % columns != 0) {
			++pageCount;
		}

		// For 10 rows of 40-pixel cells the limit is 400 - 240 = 160. A grid that fits in the
		// 240-pixel window gives 0.
		maxScroll = Math.max(0, pageCount * cellWidth - 240);
		scrollY5 = 0;
		scrollPos = 0;
		refreshSelection();
	}

	@Override
	public final void activateButton(int keyCode) {
		int direction;
		if ((direction = BaseScreen.keyToDirection(keyCode)) != 0) {
			BaseScreen.releaseKey(direction);
			// Direction -1 moves back one row, -2 forward one row, -3 back one cell, and any other
			// nonzero value forward one cell.
			int index = direction == -1 ? -columns : (direction == -2 ? columns : (direction == -3 ? -1 : 1));
			selectedIndex = BaseScreen.wrapIndex(selectedIndex, index, visibleItems.size());
			scrollY5 = BaseScreen.clampScroll(selectedIndex / columns, cellWidth, 240, scrollY5, maxScroll);
			refreshSelection();
		} else if (keyCode != -5 && keyCode != 10) {
			super.activateButton(keyCode);
		} else {
			GameController.keyPressed[5] = false;
			Equipment item = getSelectedItem();
			Action action;
			// A locked item runs the select command. Otherwise the upper button's action runs, and
			// nothing happens when there is none.
			if (item == null || !item.locked || selectCommand == null) {
				if (upperButton == null) {
					return;
				}

				if ((action = upperButton.action) == null) {
					return;
				}
			} else {
				action = selectCommand.action;
			}

			action.run();
		}

	}

	@Override
	public final void update() {
		if (scrollPos != scrollY5) {
			// move a quarter of the remaining distance, carrying the fraction in sixteenths
			int step = scrollRemainder + (scrollY5 - scrollPos << 2);
			scrollPos += step >> 4;
			scrollRemainder = step & 0xf;
		}

		// The drawn position is held within 0..maxScroll even when a drag set the target outside
		// it.
		if (scrollPos > maxScroll) {
			scrollPos = maxScroll;
		}

		if (scrollPos < 0) {
			scrollPos = 0;
		}
	}

	@Override
	public final void updateHover(int x, int y, int pointerId) {
		super.updateHover(x, y, pointerId);
		// The base is taken once per drag and cleared again in handleSelection. For example, a
		// pointer that went down at y 200 and now sits at 150 makes the target scrollBase + 50.
		if (!scrollBaseSet) {
			scrollBase = scrollPos - 10;
			scrollBaseSet = true;
		}

		int lastY = GameController.pointerDownY[pointerId];
		scrollY5 = lastY - y + scrollBase;
		if (scrollY5 < 0) {
			scrollY5 = 0;
		}

		// With panelWidth 350 this bound is 13960. update still clamps the drawn position to
		// maxScroll.
		if (scrollY5 > panelWidth * 40 - 40) {
			scrollY5 = panelWidth * 40 - 40;
		}

	}

	@Override
	public final void updateHoverIdle(int x, int y, int pointerId) {
		super.updateHoverIdle(x, y, pointerId);
		// Keys 2 and 8 move a row, and keys 4 and 6 move a cell. When none is held, key 5 on a
		// locked item runs the select command.
		if (!GameController.keyPressed[2] && !GameController.keyPressed[4] && !GameController.keyPressed[6] && !GameController.keyPressed[8]) {
			if (GameController.keyPressed[5] && this.getSelectedItem() != null && this.getSelectedItem().locked) {
				this.selectCommand.action.run();
			}
		} else {
			if (GameController.keyPressed[2]) {
				this.selectedIndex -= columns;
			}

			if (GameController.keyPressed[8]) {
				this.selectedIndex += columns;
			}

			if (GameController.keyPressed[4]) {
				--this.selectedIndex;
			}

			if (GameController.keyPressed[6]) {
				++this.selectedIndex;
			}

			// Going past the last item wraps to the first, and going before the first wraps to the
			// last.
			if (this.selectedIndex > this.visibleItems.size() - 1) {
				this.selectedIndex = 0;
			}

			if (this.selectedIndex < 0) {
				this.selectedIndex = this.visibleItems.size() - 1;
			}

			// The target uses a fixed 40-pixel row, 20 pixels above the selected row. For example,
			// index 14 with 6 columns is row 2, so the target is 60 before clamping.
			this.scrollY5 = this.selectedIndex / columns * 40 - 20;
			if (this.scrollY5 > maxScroll) {
				this.scrollY5 = maxScroll;
			}

			if (this.scrollY5 < 0) {
				this.scrollY5 = 0;
			}

			this.refreshSelection();
			BaseScreen.resetKeys();
		}

	}

	@Override
	public final void handleSelection(int x, int y, int pointerId) {
		super.handleSelection(x, y, pointerId);
		scrollBaseSet = false;
		int index = -1;
		// Only taps inside the 240×240 grid window pick a cell. For example, with 40-pixel cells,
		// 6 columns and scroll 40, a tap at offsetX+100 and gridTop+50 gives column 92/40 = 2 and
		// row 90/40 = 2, so index 14.
		if (GameController.isPointerInside(offsetX, panelY + 20, 240, 240, pointerId)) {
			int scroll = scrollY5;
			int gridTop = panelY + 20;
			int column = (x - offsetX - 8) / cellWidth;
			if (column < columns) {
				index = (scroll + y - gridTop) / cellWidth * columns + column;
			}
		}

		// Tapping the cell that is already selected, while pendingSave is set, activates it the
		// same way confirm does.
		if (index == selectedIndex && GameController.pendingSave) {
			if (this.getSelectedItem() != null && this.getSelectedItem().locked) {
				this.selectCommand.action.run();
			} else if (this.upperButton != null) {
				this.upperButton.action.run();
			}
		}

		// A tap that gives an index outside the list leaves the selection unchanged.
		if (index >= 0 && index < this.visibleItems.size()) {
			this.selectedIndex = index;
			this.refreshSelection();
		}

		x = GameController.screenWidth / 2;
		y = GameController.screenHeight / 2;
	}

	public ShopScreen2() {
		this.width2 =GameController.screenWidth;
		this.visibleItems = new Vector();
		this.itemCount = 0;
		this.scrollAnimator = new Rect(0, 1);
		this.itemName = "";
		this.itemDescription = "";
		this.itemPrice = "";
		this.slideSpeed = 7;
		this.updateHeight();
		this.offsetX = (GameController.screenWidth - this.panelHeight) / 2;
		// This is the offset that stays, which centres the 240-pixel grid on the screen.
		this.offsetX = (GameController.screenWidth -240 ) / 2;
		this.panelY = 5;
		this.panelWidth = 350;
		this.slideSpeed = 6;
		this.title = Strings.shopTitle[0];
		this.updateHeight();
		// On first run the grid has 6 columns of 40-pixel cells, moved in by 9 and 5 pixels.
		// Otherwise it has 8 columns of 20-pixel cells with no offset.
		if (GameController.firstRun) {
			columns = 6;
			gridOffsetX = 9;
			gridOffsetY = 5;
			cellWidth = 40;
		} else {
			columns = 8;
			gridOffsetY = gridOffsetX = 0;
			cellWidth = 20;
		}

	}

	@Override
	public final void render(SpriteCanvas canvas) {
		super.render(canvas);
		canvas.setColorRgb(3832504);
		canvas.fillRect(offsetX, panelY + 23, 240, 248, false);
		int gridX = offsetX + 7;
		int gridY = panelY + 29;
		Vector items = visibleItems;
		int selected = selectedIndex;
		// Clipping to the grid window and shifting by -scrollPos makes rows slide as update eases
		// scrollPos.
		canvas.setScissor(gridX - 7, gridY - 2, 240, 240);
		canvas.translate(0, -scrollPos);
		canvas.setColorRgb(16767817);
		int column = 0;
		int row = 0;

		for (int i = 0; i < items.size(); ++i) {
			Equipment item = (Equipment) items.elementAt(i);
			int cellX = gridOffsetX + (column * cellWidth + gridX);
			int cellY = gridOffsetY + (cellWidth * row + gridY);
			if (i == selected) {
				boolean large = GameController.firstRun;
				int margin = large ? 12 : 2;
				int size = large ? 40 : 20;
				// The highlight is a 40-pixel square set 12 pixels back, or a 20-pixel square set
				// 2 pixels back, matching the cell size.
				canvas.fillRect(cellX - margin, cellY - margin, size, size, true);
				if (!GameController.firstRun) {
					// In the small layout, drawing moves the scroll target so the selected cell
					// sits about 20 pixels below the grid top.
					scrollY5 = cellY - (gridY + 20);
				}
			}

			if (item.selected) {
				canvas.setColorRgb(5612786);
				canvas.fillRect(cellX, cellY, 16, 16, true);
			}

			item.draw(canvas, cellX, cellY, true);
			++column;
			// Cells fill left to right, and a new row starts after columns cells.
			if (column == columns) {
				++row;
				column = 0;
			}
		}

		canvas.setScissor(0, 0, 1000, 1000);
		canvas.translate(0, -(canvas.offsetY / SpriteCanvas.scale));
		int footerX = offsetX;
		int footerY = panelY + 273;
		ClientState state = Strings.clientState;
		// The balance shows the same two values, vx and vy, that QuantityListener checks for cost
		// and weight purchases.
		String balanceText = Strings.balanceLabel[0] + ": " + state.vx + Strings.costUnit[0] + "-" + state.vy + Strings.weightUnit[0];
		TextRenderer font = TextRenderer.headerFont;
		int nameWidth = font.measure(itemName);
		Rect animator = scrollAnimator;
		// Example: a 200-pixel name gives a range of 50. Moving left by 1 per frame, the offset
		// turns back once it passes -50. Moving right, it turns back once it passes 5.
		if (nameWidth > 155) {
			// swing an item name that is too wide back and forth
			nameWidth -= 150;
			int step = animator.y;
			int offset = animator.x = animator.x + step;
			if (step == -1 && Math.abs(offset) > nameWidth) {
				animator.y *= -1;
			}

			if (animator.y == 1 && animator.x > 5) {
				animator.y = -1 * animator.y;
			}
		}

		int nameOffset = animator.x;
		font.drawString(width2 / 2, footerY - 1, 3, canvas, balanceText);
		canvas.setColorRgb(2378093);
		canvas.fillRect(footerX, footerY + 14, 190, 16, false);
		canvas.fillRect(footerX, footerY + 34, 190, 16, false);
		canvas.fillRect(footerX, footerY + 54, 190, 16, false);
		footerX += 6;
		TextRenderer.bodyFont.drawString(footerX, footerY + 15, 0, canvas, itemDescription);
		TextRenderer.detailFont.drawString(footerX, footerY + 35, 0, canvas, itemPrice);
		TextRenderer.detailFont.drawString(footerX + nameOffset, footerY + 55, 0, canvas, itemName);
		this.drawSelf(canvas);
	}

	@Override
	public final void onHide() {
		super.onHide();
	}

	@Override
	public final void attach(BaseScreen view) {
		super.attach(view);
		// Opening the panel starts at the top and rebuilds the commands and footer text for the
		// current selection.
		this.scrollY5 = 0;
		this.updateCommands();
		this.refreshSelection();
	}

	static {
		// Holds 8 columns until the constructor picks the layout.
		columns = 8;
		scrollBase = 0;
		scrollBaseSet = false;
	}

	/**
	 * Carries the item and the price mode from the buy command to the quantity prompt's answer.
	 */
	public static final class QuantityListener implements NumberPrompt.NumberCallback {
		public final Equipment item;
		public final ShopScreen2 outerInstance;
		public final byte mode;

		public QuantityListener(ShopScreen2 screen, Equipment item, byte mode) {
			this.outerInstance = screen;
			this.item = item;
			this.mode = mode;
		}

		@Override
		public final void accept(int quantity) {
			// Ignores the answer if the stock was replaced while the prompt was open.
			if (!this.outerInstance.visibleItems.contains(this.item)) {
				return;
			}

			int price = this.mode == 0 ? this.item.cost : this.item.weight;
			if (price < 0) {
				return;
			}

			ClientState state = Strings.clientState;
			// The product is computed in long. For example, 50000 × 100000 = 5,000,000,000 would
			// overflow an int and could wrongly pass the check.
			if ((long) price * (long) quantity > (this.mode == 0 ? state.vx : state.vy)) {
				GameController.showMessage(Strings.insufficientFundsMessage[0]);
				return;
			}

			this.item.upgradeLevel = 0;
			// The quantity is sent as a byte, and the item is identified by getPower().
			GameClient.getInstance().sendSpecialShop((byte) 1, this.mode, this.item.getPower(), (byte) quantity);
		}
	}
}
