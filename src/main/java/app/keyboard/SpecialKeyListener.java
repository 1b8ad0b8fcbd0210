/*
 * Handles the special key in keypad layout 1 and shares the panel's activePointer and touchDragged
 * fields, so one pointer drives it. touchUp acts only when the owning pointer has a release that
 * is not cancelled, not dragged and inside the button, no dialog is open and a GameScreen is
 * current. It then resets input. When a team and a current player exist, it opens the power prompt
 * and switches the panel to digit layout 2. Finally it refreshes the chat box of a Menu dialog.
 */
package app.keyboard;

import app.game2.ChatBox;
import app.game2.Menu;
import app.state.GameController;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import game.ui.GameScreen;

public final class SpecialKeyListener extends InputListener {
	public final KeyboardPanel panel;

	public SpecialKeyListener(KeyboardPanel panel) {
		this.panel = panel;
	}

	@Override
	public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		if (this.panel.activePointer != -1) {
			return true;
		} else {
			this.panel.activePointer = pointer;
			this.panel.touchDragged = false;
			return true;
		}
	}

	@Override
	public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		if (pointer == this.panel.activePointer) {
			event.isTouchFocusCancel();
			this.panel.activePointer = -1;
			// The bounds test uses the button's own size, not a widened hit area.
			if (!event.isTouchFocusCancel() && !this.panel.touchDragged && x >= 0.0F && y >= 0.0F
					&& x < this.panel.specialButton.getWidth() && y < this.panel.specialButton.getHeight()
					&& GameController.currentDialog == null && GameController.currentScreen instanceof GameScreen) {
				((GameScreen) GameController.currentScreen).resetInput();
				if (GameScreen.teamManager != null && GameScreen.getCurrentPlayer() != null) {
					GameScreen.showPowerPrompt();
					// The prompt takes a number, so the keypad shows its digits until "Xong".
					this.panel.layoutMode = 2;
					this.panel.rebuildKeys();
				}

				// The dialog is read after the prompt call, not taken from the earlier null check.
				Object dialog = GameController.currentDialog;
				ChatBox chat;
				if (dialog instanceof Menu && (chat = ((Menu) dialog).chatBox) != null) {
					chat.refresh();
				}
			}
		}
	}
}
