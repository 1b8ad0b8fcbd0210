/*
 * Decodes an image held in a byte range, copies its pixels out as ARGB, and uploads the same
 * Pixmap as a nearest-filtered RGBA8888 texture into the target PixelTexture, with no callback.
 */
package app.net;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public final class DecodeOnlyTask implements Runnable {
    public final byte[] encodedData;
    public final int offset;
    public final int length;
    public final PixelTexture texture;

    public DecodeOnlyTask(byte[] encodedData, int offset, int length, PixelTexture texture) {
        this.encodedData = encodedData;
        this.offset = offset;
        this.length = length;
        this.texture = texture;
    }

    @Override
    public final void run() {
        Pixmap reader = new Pixmap(encodedData, offset, length);
        try {
            // The pixels are read before the Pixmap is disposed, because readPixels throws on a
            // disposed Pixmap.
            PixelTexture.PixelData decoded = PixelTexture.readPixels(reader);
            (texture.texture = new Texture(reader, Pixmap.Format.RGBA8888, false)).setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            texture.width = decoded.width;
            texture.height = decoded.height;
            texture.pixels = decoded.pixels;
            // The snapshot now matches the texture and the source is null, so readRegion uses
            // these pixels without decoding again.
            texture.loadedTexture = texture.texture;
            texture.textureData = null;
        } finally {
            reader.dispose();
        }
    }
}
