/*
 * Does the same decode and upload as the decode-only task, then reports the filled PixelTexture
 * through an optional callback. The Pixmap is freed in finally, so its native memory is released
 * even if texture creation throws.
 */
package app.net;

import app.game2.BulletCallback;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public final class DecodeTextureTask implements Runnable {
    public final byte[] encodedData;
    public final int offset;
    public final int length;
    public final PixelTexture texture;
    public final BulletCallback callback;

    public DecodeTextureTask(byte[] encodedData, int offset, int length,
            PixelTexture texture, BulletCallback callback) {
        this.encodedData = encodedData;
        this.offset = offset;
        this.length = length;
        this.texture = texture;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Pixmap reader = new Pixmap(encodedData, offset, length);
        try {
            PixelTexture.PixelData decoded = PixelTexture.readPixels(reader);
            (texture.texture = new Texture(reader, Pixmap.Format.RGBA8888, false)).setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            texture.width = decoded.width;
            texture.height = decoded.height;
            texture.pixels = decoded.pixels;
            // Pointing the snapshot at the new texture keeps readRegion from reloading.
            texture.loadedTexture = texture.texture;
            texture.textureData = null;
        } finally {
            reader.dispose();
        }
        // This call sits outside the try, so the callback runs only after a successful decode and
        // upload, and a null callback is skipped.
        if (callback != null) callback.onLoaded(texture);
    }
}
