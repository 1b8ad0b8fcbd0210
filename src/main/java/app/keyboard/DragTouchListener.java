/*
 * Turns one touch on a DraggableImageButton into either a drag or a tap, storing all gesture state
 * in the owner's public fields. touchDown claims the first free pointer and records the start
 * point and the grab offset. touchDragged starts moving the button once the finger passes a
 * threshold, then clamps it. touchUp frees the pointer and runs onTap only when no drag happened
 * and the release still lands in the button's hit area.
 */
package app.keyboard;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public final class DragTouchListener extends InputListener {
	public final DraggableImageButton owner;
	public final Runnable onTap;

	public DragTouchListener(DraggableImageButton owner, Runnable onTap) {
		this.owner = owner;
		this.onTap = onTap;
	}

	@Override
	public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		// A second finger is accepted but changes nothing, so only the first pointer drives the
		// button until it lifts.
		if (this.owner.activePointer != -1) {
			return true;
		} else {
			this.owner.activePointer = pointer;
			this.owner.swapFlag = false;
			this.owner.startStageX = event.getStageX();
			this.owner.startStageY = event.getStageY();
			// The offset between the finger and the button origin stops the button from jumping
			// under the finger while dragging.
			this.owner.offsetX = this.owner.startStageX - this.owner.getX();
			this.owner.offsetY = this.owner.startStageY - this.owner.getY();
			return true;
		}
	}

	@Override
	public final void touchDragged(InputEvent event, float x, float y, int pointer) {
		if (pointer == this.owner.activePointer) {
			// For a 100-wide button the threshold is 8; for a 30-wide button the 4.0 floor
			// applies. Only touchDown clears swapFlag, so once a drag starts it lasts for the rest
			// of the gesture.
			float threshold = Math.max(4.0F, this.owner.getWidth() * 0.08F);
			if (Math.abs(event.getStageX() - this.owner.startStageX) > threshold
					|| Math.abs(event.getStageY() - this.owner.startStageY) > threshold) {
				this.owner.swapFlag = true;
			}

			if (this.owner.swapFlag) {
				this.owner.wrapFlag = true;
				this.owner.setPosition(event.getStageX() - this.owner.offsetX,
						event.getStageY() - this.owner.offsetY);
				this.owner.clampPosition();
			}

		}
	}

	@Override
	public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		if (pointer == this.owner.activePointer) {
			this.owner.activePointer = -1;
			if (!this.owner.swapFlag && !event.isTouchFocusCancel()
					&& this.owner.hit(x, y, true) != null) {
				this.onTap.run();
			}

		}
	}
}
