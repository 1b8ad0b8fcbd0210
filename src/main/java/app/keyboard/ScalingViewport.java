package app.keyboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

/** Screen viewport scaled so that a 360x320 layout fits on the screen. */
public final class ScalingViewport extends ScreenViewport
{
	@Override
	public final void update(int width, int height, boolean centerCamera)
	{
		float factor = Math.max(1.0F, Gdx.graphics.getDensity());
		// Zoom is capped at 1. A 180x320 screen with factor 1 gives zoom 0.5.
		float zoom = Math.min(1.0F, Math.min(width / (360.0F * factor), height / (320.0F * factor)));
		setUnitsPerPixel(1.0F / factor / Math.max(0.1F, zoom));
		super.update(Math.max(1, width), Math.max(1, height), true);
	}
}
