/*
 * Fills an existing PixelTexture from an internal file under "res", with no callback. Unlike the
 * loading task, it never checks screen resolution or uses the classpath.
 */
package app.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public final class ResourceTextureTask implements Runnable {
    public final PixelTexture texture;
    public final String resourceName;

    public ResourceTextureTask(PixelTexture texture, String resourceName) {
        this.texture = texture;
        this.resourceName = resourceName;
    }

    @Override
    public final void run() {
        FileHandle src = Gdx.files.internal("res" + resourceName);
        PixelTexture.loadTexture(texture, src);
    }
}
