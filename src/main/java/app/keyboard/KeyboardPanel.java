/*
 * On-screen keypad drawn on its own stage, with a toggle image button that opens and closes it.
 * Presses are counted per key across up to ten pointers. The game gets one press when the first
 * finger lands and one release when the last lifts. rebuildKeys fills the table for layoutMode (1:
 * arrows, function keys and the special button; any other value: digits plus "Xong", which returns
 * to mode 1), saves the mode and calls layoutButtons, which sizes the board from a GridMetrics.
 * setOpen shows or hides the table and releases held keys when closing.
 */
package app.keyboard;

import app.game.ServerList;
import app.game2.ChatBox;
import app.net.SpriteCanvas;
import app.state.GameController;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.IntIntMap;

import game.ui.GameScreen;

import platform.FontSkin;

public final class KeyboardPanel {
	public final Stage stage = new Stage(new ScalingViewport());
	public final Skin skin = new FontSkin(Gdx.files.internal("skin/skin.json"));
	public final Table table;
	public final TextButton.TextButtonStyle buttonStyle;
	public final Texture upTexture = new Texture(Gdx.files.internal("res/gui/bpa.png"));
	public final Texture downTexture = new Texture(Gdx.files.internal("res/gui/bpa.png"));
	public final ImageButton toggleButton;
	/**
	 * Indexed by pointer 0..9. Integer.MIN_VALUE marks a free slot, because key codes here include
	 * negative values such as -1.
	 */
	public final int[] pointerKeys = new int[10];
	/**
	 * Maps a key code to the number of pointers currently holding it.
	 */
	public final IntIntMap pointerCounts = new IntIntMap();
	public TextButton specialButton;
	/**
	 * Pointer holding the special button, or -1; SpecialKeyListener sets and reads it.
	 */
	public int activePointer = -1;
	public boolean touchDragged;
	public int layoutMode = 1;
	public boolean isOpen;

	public KeyboardPanel() {
		int savedMode = Gdx.app.getPreferences("army2_keyboard_settings").getInteger("kb_mode", 0);
		// The stored mode is clamped to 0..2 and becomes layout mode 1..3.
		int mode = Math.max(0, Math.min(2, savedMode)) + 1;
		this.layoutMode = mode;
		for (int i = 0; i < 10; i++) {
			this.pointerKeys[i] = Integer.MIN_VALUE;
		}
		this.table = new Table(this.skin);
		this.table.setBackground(this.skin.newDrawable("white", Color.BLACK));
		this.table.pad(0.5f);
		this.buttonStyle = new TextButton.TextButtonStyle();
		this.buttonStyle.font = this.skin.getFont("barmeneb");
		this.buttonStyle.fontColor = Color.valueOf("355564");
		this.buttonStyle.up = this.skin.newDrawable("white", Color.valueOf("E5F4FB"));
		this.buttonStyle.down = this.skin.newDrawable("white", Color.valueOf("FBFC8A"));
		// Returning true marks touches on the table, including the gaps between keys, as handled
		// by the stage.
		this.table.addListener(new InputListener() {
			@Override
			public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
		});
		this.stage.addActor(table);
		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.imageUp = new TextureRegionDrawable(new TextureRegion(upTexture));
		style.imageDown = new TextureRegionDrawable(new TextureRegion(downTexture));
		this.toggleButton = new ImageButton(style);
		this.toggleButton.setName("army2-keyboard-toggle");
		this.toggleButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				KeyboardPanel.this.setOpen(!KeyboardPanel.this.isOpen);
			}
		});
		this.stage.addActor(toggleButton);
		// The viewport is updated before the first layout, so layoutButtons divides a real world
		// size.
		this.stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		this.rebuildKeys();
		// Starts open in portrait (height greater than width) and closed in landscape.
		this.setOpen(Gdx.graphics.getHeight() > Gdx.graphics.getWidth());
	}

	public final void addKey(String text, final int keyCode) {
		TextButton button = new TextButton(text, this.buttonStyle);
		button.setName("army2-key-" + keyCode);
		button.addListener(new InputListener() {
			@Override
			public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Pointers outside 0..9 have no slot; they are accepted but ignored.
				if (pointer < 0 || pointer >= 10) {
					return true;
				}
				// Clears whatever key this pointer held before, so one pointer is never counted
				// twice.
				KeyboardPanel.this.releasePointer(pointer);
				KeyboardPanel.this.pointerKeys[pointer] = keyCode;
				IntIntMap counts = KeyboardPanel.this.pointerCounts;
				int previous = counts.get(keyCode, 0);
				counts.put(keyCode, previous + 1);
				// Only the first pointer on a key sends a press. Two fingers on "OK" send one
				// handleKey(-5), and the release comes only when both have lifted.
				if (previous == 0) {
					// In layout mode 2, digit codes (32 and above) flag the chat input as changed;
					// code 8 does not.
					if (KeyboardPanel.this.layoutMode == 2 && keyCode >= 32) {
						ChatBox.inputChanged = true;
					}
					if (ServerList.gameClient != null) {
						GameController.handleKey(keyCode);
					}
				}
				return true;
			}

			@Override
			public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (event.isTouchFocusCancel() && GameController.currentScreen instanceof GameScreen) {
					((GameScreen) GameController.currentScreen).resetInput();
				}
				KeyboardPanel.this.releasePointer(pointer);
			}
		});
		this.table.add(button);
	}

	public final void releaseAll() {
		if (GameController.currentScreen instanceof GameScreen) {
			((GameScreen) GameController.currentScreen).resetInput();
		}
		// Cleared before focus is cancelled, so the special button's touchUp no longer matches its
		// pointer and cannot fire.
		this.activePointer = -1;
		// Cancelling touch focus sends cancelled touchUp events to listeners still holding
		// touches; the loop then clears any slot that is still set.
		this.stage.cancelTouchFocus();
		for (int pointer = 0; pointer < 10; pointer++) {
			this.releasePointer(pointer);
		}
	}

	public final void layoutButtons() {
		this.toggleButton.setSize(40f, 40f);
		this.toggleButton.getImageCell().size(32f, 17f);
		GridMetrics grid;
		// With a game screen, its viewport metrics are used. Otherwise they are built from the
		// window size and safe insets, with the gap band only while open.
		if (app.game.GameScreen.instance != null) {
			grid = app.game.GameScreen.currentViewport();
		} else {
			grid = GridMetrics.create(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(),
					Gdx.graphics.getSafeInsetLeft(), Gdx.graphics.getSafeInsetTop(), Gdx.graphics.getSafeInsetRight(),
					Gdx.graphics.getSafeInsetBottom(), SpriteCanvas.scale, this.isOpen);
		}
		// One grid unit in stage world units.
		float width = this.stage.getViewport().getWorldWidth() / Math.max(1, grid.columns);
		float height = this.stage.getViewport().getWorldHeight() / Math.max(1, grid.rows);
		float x = grid.startColumn * width;
		float y = grid.startRowOffset * height;
		float boardWidth = grid.cellColumns * width;
		// The board fills the gap band just above the bottom inset. When built here while closed,
		// the gap is 0, so the board has no height.
		float boardHeight = grid.gap * height;
		// Layout 1 has two rows and the digit layout three, matching rebuildKeys.
		int divisor = this.layoutMode == 1 ? 2 : 3;
		for (Cell cell : this.table.getCells()) {
			// Four keys per row. A board 401 wide gives cells 99 wide. The 0.1 floor keeps sizes
			// positive when the board is empty.
			cell.width(Math.max(0.1f, (boardWidth - 1.0f) / 4.0f - 1.0f)).height(Math.max(0.1f, (boardHeight - 1.0f) / divisor - 1.0f));
		}
		// Invalidated before setBounds so validate applies the new cell sizes.
		this.table.invalidateHierarchy();
		this.table.setBounds(x, y, boardWidth, boardHeight);
		this.table.validate();
		boolean visible = !this.isOpen;
		this.toggleButton.setVisible(visible);
		float toggleX = x + 4.0f;
		float toggleY = this.isOpen ? this.table.getTop() : y;
		// The toggle is hidden while open. When closed it sits 4 units in from the board's origin.
		this.toggleButton.setPosition(toggleX, toggleY + 4.0f);
	}

	public final void rebuildKeys() {
		// Held keys are released before their buttons are removed, so none stays pressed in the
		// game.
		this.releaseAll();
		this.table.clearChildren();
		this.specialButton = null;
		// A changed layout is kept for the next start.
		Preferences kept = Gdx.app.getPreferences("army2_keyboard_settings");
		if (kept.getInteger("kb_mode", 0) != this.layoutMode - 1) {
			kept.putInteger("kb_mode", this.layoutMode - 1).flush();
		}
		// Zero minimums let the sizes from layoutButtons shrink keys below their text's preferred
		// size.
		this.table.defaults().minWidth(0f).minHeight(0f).pad(0.5f);
		if (this.layoutMode == 1) {
			this.addKey("F1", -6);
			this.addKey("^", -1);
			// The special button uses its own listener instead of addKey, so it sends no key code.
			this.specialButton = new TextButton("L\u1ef0C MAX", this.buttonStyle);
			this.specialButton.setName("army2-key-special");
			this.specialButton.addListener(new SpecialKeyListener(this));
			this.table.add(this.specialButton);
			this.addKey("F2", -7);
			this.table.row();
			this.addKey("<", -3);
			this.addKey("v", -2);
			this.addKey(">", -4);
			this.addKey("OK", -5);
		} else {
			this.addKey("1", 49);
			this.addKey("2", 50);
			this.addKey("3", 51);
			this.addKey("Xóa", 8);
			this.table.row();
			this.addKey("4", 52);
			this.addKey("5", 53);
			this.addKey("6", 54);
			// "Xong" sends no key; a click switches back to layout 1 and rebuilds.
			Runnable runnable = new Runnable() {
				@Override
				public final void run() {
					KeyboardPanel panel = KeyboardPanel.this;
					panel.layoutMode = 1;
					panel.rebuildKeys();
				}
			};
			TextButton button = new TextButton("Xong", this.buttonStyle);
			button.setName("army2-key-Xong");
			button.addListener(
					new RunnableClickListener(runnable));
			this.table.add(button);
			this.table.row();
			this.addKey("7", 55);
			this.addKey("8", 56);
			this.addKey("9", 57);
			this.addKey("0", 48);
		}
		this.table.pack();
		this.layoutButtons();
	}

	public final void releasePointer(int pointer) {
		if (pointer >= 0 && pointer < 10) {
			int key = this.pointerKeys[pointer];
			// A free slot means this pointer holds no key, so nothing is released.
			if (key != Integer.MIN_VALUE) {
				this.pointerKeys[pointer] = Integer.MIN_VALUE;
				IntIntMap counts = this.pointerCounts;
				int previous = counts.get(key, 0);
				int next = previous - 1;
				// The game gets the release only when the last pointer on that key lifts.
				if (next <= 0) {
					counts.remove(key, 0);

					if (ServerList.gameClient != null) {
						GameController.handleKeyRelease(key);
					}
				} else {
					counts.put(key, next);
				}
			}
		}
	}

	public final void setOpen(boolean open) {
		// Closing releases every held key first, so none stays down while hidden.
		if (!open) {
			this.releaseAll();
		}
		this.isOpen = open;
		this.table.setVisible(open);
		if (app.game.GameScreen.instance != null) {
			// The game screen's fullscreen flag follows the open state, and the screen is resized
			// to take the new layout.
			app.game.GameScreen.instance.fullscreen = open;
			app.game.GameScreen.instance.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		}
		this.layoutButtons();
	}
}
