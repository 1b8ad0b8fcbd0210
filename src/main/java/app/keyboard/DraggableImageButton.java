/*
 * An image button that can be dragged with a finger and is kept inside a rectangle. The
 * constructor attaches a DragTouchListener, which reads and writes the public gesture fields here.
 * hit widens the touch area around the button. clampPosition holds the button 4 units inside the
 * bounds, using the stage size for any bounds dimension that is not positive.
 */
package app.keyboard;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

public final class DraggableImageButton extends ImageButton {
	/**
	 * -1 means no pointer is holding the button.
	 */
	public int activePointer = -1;
	public boolean swapFlag;
	public float startStageX;
	public float startStageY;
	public boolean wrapFlag;
	public float offsetX;
	public float offsetY;
	/**
	 * Width or height of zero or less makes clampPosition use the stage size for that axis.
	 */
	public float boundsLeft;
	public float boundsBottom;
	public float boundsWidth;
	public float boundsHeight;

	public DraggableImageButton(ImageButton.ImageButtonStyle style, Runnable onTap) {
		super(style);
		this.addListener(new DragTouchListener(this, onTap));
	}

	@Override
	public final Actor hit(float x, float y, boolean touchable) {
		if (!this.isVisible()) {
			return null;
		} else if (touchable && this.getTouchable() != Touchable.enabled) {
			return null;
		} else {
			// Hit area extends beyond the button bounds for easier touching
			float margin = Math.max(10.0F, this.getWidth() * 0.18F);
			return x >= -margin && y >= -margin && x < this.getWidth() + margin && y < this.getHeight() + margin
					? this
					: null;
		}
	}

	public final void clampPosition() {
		if (this.getStage() != null) {
			float areaWidth = this.boundsWidth > 0.0F ? this.boundsWidth : this.getStage().getWidth();
			float areaHeight = this.boundsHeight > 0.0F ? this.boundsHeight : this.getStage().getHeight();
			// Example: stage 800 wide, boundsLeft 0, button 60 wide, so x is clamped to 4..736. If
			// the button is wider than the area, the outer max wins and it sits at left + 4.
			this.setPosition(Math.max(this.boundsLeft + 4.0F, Math.min(this.getX(), this.boundsLeft + areaWidth - this.getWidth() - 4.0F)), Math.max(this.boundsBottom + 4.0F, Math.min(this.getY(), this.boundsBottom + areaHeight - this.getHeight() - 4.0F)));
		}
	}
}
