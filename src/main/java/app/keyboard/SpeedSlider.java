/*
 * Horizontal slider with step 1 whose hit area extends 10 units beyond each edge. Touches slightly
 * outside the thin bar still grab it, and the extension does not apply while hidden or
 * untouchable.
 */
package app.keyboard;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

public final class SpeedSlider extends Slider
{
	private static final float TOUCH_SLOP = 10.0F;

	public SpeedSlider(float min, float max, Skin skin)
	{
		super(min, max, 1.0F, false, skin);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable)
	{
		if (!isVisible() || (touchable && getTouchable() != Touchable.enabled))
		{
			return null;
		}
		return x >= -TOUCH_SLOP && x < getWidth() + TOUCH_SLOP && y >= -TOUCH_SLOP && y < getHeight() + TOUCH_SLOP ? this : null;
	}
}
