/*
 * Load callback whose onLoaded reads the shared Random and leaves the texture unstored.
 */
package game.ui;

import java.util.Random;

import app.game2.BulletCallback;
import app.game2.Rand;
import app.net.PixelTexture;

final class MenuInitRandomM implements BulletCallback {

	@Override
	public final void onLoaded(PixelTexture p) {
		Random r = Rand.random;
	}
}
