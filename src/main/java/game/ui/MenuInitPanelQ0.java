/*
 * Load callback that stores the loaded texture, wrapped in an ImageRef, as GameScreen.windIcon.
 */
package game.ui;

import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;

final class MenuInitPanelQ0 implements BulletCallback {

	@Override
	public final void onLoaded(PixelTexture p) {
		GameScreen.windIcon = new ImageRef(p);
	}
}
