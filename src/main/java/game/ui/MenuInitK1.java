/*
 * Load callback that wraps the loaded texture in a Bar stored as GameScreen.powerBar.
 */
package game.ui;

import app.game2.BulletCallback;
import app.game2.Bar;
import app.net.PixelTexture;

final class MenuInitK1 implements BulletCallback {

	@Override
	public final void onLoaded(PixelTexture p) {
		GameScreen.powerBar = new Bar(p);
	}
}
