/*
 * Load callback that stores the loaded texture, wrapped in an ImageRef, as GameScreen.topIcon.
 */
package game.ui;

import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;

final class MenuInitPanelP0 implements BulletCallback {

	@Override
	public final void onLoaded(PixelTexture p) {
		GameScreen.topIcon = new ImageRef(p);
	}
}
