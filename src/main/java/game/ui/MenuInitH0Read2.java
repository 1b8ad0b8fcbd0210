/*
 * Load callback that reads the game mode and the shared Random, storing nothing from the texture.
 */
package game.ui;

import java.util.Random;

import app.game2.BulletCallback;
import app.game2.Rand;
import app.net.PixelTexture;

final class MenuInitH0Read2 implements BulletCallback {

	@Override
	public final void onLoaded(PixelTexture p) {
		byte mode = GameScreen.gameMode;
		Random r = Rand.random;
	}
}
