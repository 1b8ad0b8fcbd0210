package app.keyboard;

import app.net.Strings;

/** Screen viewport scaled so that a 360x320 layout fits on the screen. */
public final class ScalingViewport extends q.b
{
	@Override
	public final void b(int width, int height)
	{
		float factor = Math.max(1.0F, Strings.config.s_3);
		// Zoom is capped at 1. A 180x320 screen with factor 1 gives zoom 0.5.
		float zoom = Math.min(1.0F, Math.min(width / (360.0F * factor), height / (320.0F * factor)));
		i = 1.0F / factor / Math.max(0.1F, zoom);
		d = e = 0;
		f = Math.max(1, width);
		g = Math.max(1, height);
		b = f * i;
		c = g * i;
		a(true);
	}
}
