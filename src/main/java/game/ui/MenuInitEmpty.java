/*
 * Load callback whose onLoaded ignores the texture it receives.
 */
package game.ui;

import app.game2.BulletCallback;
import app.net.PixelTexture;

final class MenuInitEmpty implements BulletCallback {

	MenuInitEmpty() {}

	@Override
	public final void onLoaded(PixelTexture p) {}
}
