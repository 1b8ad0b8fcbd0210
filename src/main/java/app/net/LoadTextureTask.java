/*
 * Creates a fresh PixelTexture from a file under "res" and passes it to an optional callback. Its
 * pixels stay null until they are first read.
 */
package app.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import app.game2.BulletCallback;
import app.state.GameController;

public final class LoadTextureTask implements Runnable {
    public final String resourceName;
    public final BulletCallback callback;

    public LoadTextureTask(String path, BulletCallback callback) {
        this.resourceName = path;
        this.callback = callback;
    }

    @Override
    public final void run() {
        PixelTexture game2Texture = new PixelTexture();
        // High-res screens load from the classpath and others from internal files. The name
        // follows "res" with no separator added, so "/a.png" gives "res/a.png".
        FileHandle source = GameController.isHighResScreen()
            ? Gdx.files.classpath("res" + resourceName)
            : Gdx.files.internal("res" + resourceName);
        PixelTexture.loadTexture(game2Texture, source);
        if (callback != null) callback.onLoaded(game2Texture);
    }
}
