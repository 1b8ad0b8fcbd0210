/*
 * Load callback that wraps the loaded texture in an ImageRef, stores it as GameScreen.exitButton,
 * and reads the shared Random.
 */
package game.ui;

import java.util.Random;

import app.game2.BulletCallback;
import app.game2.Rand;
import app.net.ImageRef;
import app.net.PixelTexture;

final class MenuInitS0 implements BulletCallback {

	@Override
	public final void onLoaded(PixelTexture p) {
		GameScreen.exitButton = new ImageRef(p);
		Random r = Rand.random;
	}
}
