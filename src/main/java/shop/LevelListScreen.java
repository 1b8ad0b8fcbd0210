/*
 * Lists ItemDef entries as 50-pixel rows under a title bar and lets the player scroll, select and
 * act on one of them. Keys and taps change selectedIndex, while drags set scrollTarget; update
 * eases scrollPos toward that target and render draws the rows shifted by it. updateMenu rebuilds
 * the buttons whenever the selection changes. The use and drop actions ask for confirmation and
 * then send a guild action carrying the item's kind. setItems must be called to fill the list and
 * compute maxScroll before scrolling is limited correctly.
 */
package shop;

import app.net.GameClient;
import app.net.SpriteCanvas;
import app.net.TextureEnums;
import app.net.Strings;

import app.game2.Action;
import app.game2.ItemDef;
import app.game2.TextRenderer;

import game.level.Backdrop;

import app.io.NamedAction;

import app.render.HudRenderer;

import app.state.GameController;

import game.ui.BaseScreen;
import game.ui.TeamScreen;

import java.util.Vector;

/**
 * 項目を一覧表示し、選択した項目に対する操作メニューを提供するリスト画面。
 */
public final class LevelListScreen extends BaseScreen {
	/**
	 * Time of the last pointer event; handleSelection ignores a second tap within 100 ms of it, so
	 * releasing a drag does not trigger an action.
	 */
	public long lastTouchTime;
	public int scrollTarget;
	public int scrollPos;
	public int maxScroll;

	/**
	 * リスト画面で扱うアイテム一覧。
	 */
	public Vector items = new Vector();
	public final int ITEM_HEIGHT = 50;
	public int scrollBase = 0;
	public int selectedIndex;
	public boolean scrollStarted = false;

	/**
	 * キー入力を処理する。方向キーでは選択項目を移動する。
	 */
	@Override
	public final void activateButton(int key) {
		int direction;
		if ((direction = keyToDirection(key)) != 0) {
			releaseKey(direction);
			// Directions -1 and -3 step back one row and all others step forward, wrapping at both
			// ends of the list.
			boolean backward = direction == -1 || direction == -3;
			this.selectedIndex = wrapIndex(this.selectedIndex, backward ? -1 : 1, this.items.size());
			// The visible height leaves out the bottom bar and the 30-pixel title area that render
			// skips.
			this.scrollTarget = clampScroll(this.selectedIndex, this.ITEM_HEIGHT,
					GameController.screenHeight - bottomBarHeight - 30, this.scrollTarget, this.maxScroll);
			this.updateMenu();
		} else {
			super.activateButton(key);
		}
	}

	/**
	 * フレーム更新を実行する。
	 */
	@Override
	public final void update() {
		int pos;
		if ((pos = this.scrollPos) != this.scrollTarget) {
			// Moves a quarter of the remaining distance each frame: toward 100 from 0 the position
			// goes 25, then 43, and so on.
			this.scrollPos = pos + (this.scrollTarget - pos >> 2);
		}
	}

	/**
	 * ポインタのドラッグに合わせてスクロール位置を更新する。
	 */
	@Override
	public final void updateHover(int x, int y, int pointer) {
		super.updateHover(x, y, pointer);
		this.lastTouchTime = System.currentTimeMillis();
		// The scroll position at the start of a drag is the base for all later events in it;
		// handleSelection clears scrollStarted on release.
		if (!this.scrollStarted) {
			this.scrollBase = this.scrollPos;
			this.scrollStarted = true;
		}

		// Moving the pointer up from pointerDownY scrolls the list down. The result is clamped to
		// 0..maxScroll.
		this.scrollTarget = this.scrollBase + (GameController.pointerDownY[pointer] - y);
		if (this.scrollTarget > this.maxScroll) {
			this.scrollTarget = this.maxScroll;
		}

		if (this.scrollTarget < 0) {
			this.scrollTarget = 0;
		}

	}

	@Override
	public final void updateHoverIdle(int x, int y, int pointer) {
		super.updateHoverIdle(x, y, pointer);
	}

	/**
	 * 画面をタップまたは選択したときのイベントを処理する。
	 */
	@Override
	public final void handleSelection(int x, int y, int pointer) {
		super.handleSelection(x, y, pointer);
		this.scrollStarted = false;
		if (GameController.isPointerInside(0, 0, width, GameController.screenHeight - bottomBarHeight, pointer)) {
			int index = (this.scrollTarget + y - tabHeight) / this.ITEM_HEIGHT;
			// A second tap on the selected row below the title, more than 100 ms after the last
			// touch and while pendingSave is set, runs the middle button, or the upper one if
			// there is no middle button.
			if (y >= 30 && index == this.selectedIndex && System.currentTimeMillis() - this.lastTouchTime > 100L) {
				if (this.middleButton != null) {
					if (GameController.pendingSave) {
						this.middleButton.action.run();
					}
				} else if (this.upperButton != null && GameController.pendingSave) {
					this.upperButton.action.run();
				}
			}

			this.selectedIndex = index;
			// Taps above or below the list select the first or last row; an empty list leaves
			// index 0.
			if (this.selectedIndex < 0) {
				this.selectedIndex = 0;
			}

			if (this.selectedIndex >= this.items.size()) {
				this.selectedIndex = Math.max(0, this.items.size() - 1);
			}

			this.updateMenu();
		}

		// Setting the target to the current position stops any remaining easing once the pointer
		// is released.
		this.scrollTarget = this.scrollPos;
		this.lastTouchTime = System.currentTimeMillis();
	}

	/**
	 * 現在の状態を描画する。
	 */
	@Override
	public final void render(SpriteCanvas canvas) {
		String info;
		canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
		Backdrop.draw(canvas);
		HudRenderer.drawIcons(canvas);

		int offset;
		// Tiles the bottom background strip every 32 pixels up to and including the screen width.
		for (offset = 0; offset <= GameController.screenWidth; offset += 32) {
			canvas.drawTileAt(offset, GameController.screenHeight - 62, 0, TeamScreen.backgroundImage, true);
		}

		TextRenderer.titleFont.drawText(10, 3, 0, canvas, Strings.titleText[0]);
		canvas.translate(0, 30);
		canvas.setScissor(0, 1, GameController.screenWidth, GameController.screenHeight - bottomBarHeight);
		canvas.translate(0, -this.scrollPos);
		offset = 0;

		for (int index = 0; index < this.items.size(); ++index) {
			if (index == this.selectedIndex) {
				canvas.setColorRgb(16765440);
				canvas.fillRect(0, offset, GameController.screenWidth, this.ITEM_HEIGHT - 1, true);
			}

			// Text is drawn only for rows whose top lies within one screen height of the scrolled
			// offset, while the highlight is drawn for any row.
			if (index * this.ITEM_HEIGHT > -(canvas.offsetY / SpriteCanvas.scale)
					&& index * this.ITEM_HEIGHT < -(canvas.offsetY / SpriteCanvas.scale) + height) {
				ItemDef item = (ItemDef) this.items.elementAt(index);
				TextRenderer.labelFont.drawText(5, offset, 0, canvas,
						"Level: " + (int) item.rarity + ": " + item.name);
				StringBuilder builder = new StringBuilder();
				String text = Strings.infoLabel[0];
				text = TextureEnums.appendTwoStrings(builder, text, ": ");
				// With both values the line is count plus bonus suffix, a dash, then amount plus
				// penalty suffix. Otherwise only the present one is shown, for example count 5 and
				// amount -1 gives the label and 5 with the bonus suffix; with neither, only the
				// label is shown.
				if (item.count != -1 && item.amount != -1) {
					info = text + item.count + Strings.bonusSuffix[0] + " - " + item.amount + " "
							+ Strings.penaltySuffix[0];
				} else {
					info = text;
					if (item.count != -1) {
						info = text + item.count + Strings.bonusSuffix[0];
					}

					if (item.amount != -1) {
						info = info + item.amount + Strings.penaltySuffix[0];
					}
				}

				TextRenderer.bodyFont.drawText(5, offset + 18, 0, canvas, info);
				TextRenderer.bodyFont.drawText(5, offset + 34, 0, canvas,
						Strings.levelLabel[0] + ": " + (int) item.level + " " + Strings.levelUnit[0]);
			}

			offset += this.ITEM_HEIGHT;
		}

		// The base screen is drawn last, so its buttons appear on top of the list.
		super.render(canvas);
	}

	/**
	 * 画面を表示状態にし、初期設定を行う。
	 */
	@Override
	public final void show() {
		super.show();
		this.updateMenu();
		GameController.hideDialog();
	}

	/**
	 * 非表示時に HUD アイコンを更新する。
	 */
	@Override
	public final void onHide() {
		HudRenderer.updateIcons();
	}

	public final ItemDef getSelectedItem() {
		return this.selectedIndex >= 0 && this.selectedIndex < this.items.size()
				? (ItemDef) this.items.elementAt(this.selectedIndex)
				: null;
	}

	/**
	 * Resets the buttons to just Close; a selected item then also gets a middle button for use,
	 * drop, or a menu of both, depending on which of count and amount are not -1.
	 */
	public final void updateMenu() {
		this.middleButton = null;
		this.upperButton = null;
		this.lowerButton = new NamedAction(Strings.closeLabel[0], new Action() {
			public final void run() {
				GameController.gameCanvas.show();
			}
		});
		if (this.getSelectedItem() == null) {
			return;
		}
		final NamedAction useAction = new NamedAction(Strings.useLabel[0], new Action() {
			public final void run() {
				GameController.showYesNo(Strings.confirmPrompt[0], new Action() {
					public final void run() {
						// The selection is read again when Yes is chosen, and nothing is sent if
						// it no longer exists.
						if (getSelectedItem() != null) {
							GameClient.getInstance().sendGuildAction((byte) 1, (byte) 0, getSelectedItem().kind);
						}
					}
				});
			}
		});
		final NamedAction dropAction = new NamedAction(Strings.dropLabel[0], new Action() {
			public final void run() {
				GameController.showYesNo(Strings.confirmPrompt[0], new Action() {
					public final void run() {
						if (getSelectedItem() != null) {
							GameClient.getInstance().sendGuildAction((byte) 1, (byte) 1, getSelectedItem().kind);
						}
					}
				});
			}
		});
		if (this.getSelectedItem() != null && this.getSelectedItem().count != -1 && this.getSelectedItem().amount != -1) {
			this.middleButton = new NamedAction("Menu", new Action() {
				public final void run() {
					Vector actions;
					(actions = new Vector()).addElement(useAction);
					actions.addElement(dropAction);
					GameController.menuList.layout(2, actions);
				}
			});
		} else {
			// Here at most one value is present; if neither is, no middle button is set.
			if (this.getSelectedItem().count != -1) {
				this.middleButton = useAction;
			}

			if (this.getSelectedItem().amount != -1) {
				this.middleButton = dropAction;
			}
		}

		this.lowerButton = new NamedAction(Strings.closeLabel[0], new Action() {
			public final void run() {
				GameController.gameCanvas.show();
			}
		});
	}

	/**
	 * リスト表示する項目を設定する。
	 */
	public final void setItems(Vector newItems) {
		// Copies the list and resets selection and scroll. maxScroll is the list height minus the
		// visible area plus 10: 10 items with screenHeight 320, tabHeight 30 and bottomBarHeight
		// 40 give 500 - 250 + 10 = 260, and a short list gives 0.
		this.items = new Vector(newItems);
		this.scrollTarget = this.scrollPos = this.selectedIndex = 0;
		this.maxScroll = newItems.size() * this.ITEM_HEIGHT
				- (GameController.screenHeight - (tabHeight + bottomBarHeight)) + 10;
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}

	}
}
