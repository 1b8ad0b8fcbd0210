package platform;

import app.game.GameScreen;
import app.game.ServerList;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/** The desktop start: opens the game in a window on libGDX's desktop backend. */
public final class DesktopLauncher {
	public static void main(String[] args) {
		// The platform code the game knows for a desktop ("pc").
		ServerList.retryCount = 4;
		// In-game registration and the idle prompt are open on this build.
		ServerList.serverFlag = 2;
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Artillery");
		// The shop panels and the captcha card are laid out for a UI about 380 units high: 760 pixels at scale 2.
		config.setWindowedMode(800, 760);
		config.setForegroundFPS(60);
		new Lwjgl3Application(new GameScreen(), config);
	}
}
