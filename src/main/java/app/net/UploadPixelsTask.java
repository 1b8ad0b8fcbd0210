/*
 * Runs uploadPixels on the target, which validates, copies and converts the ARGB array and builds
 * the texture, then notifies an optional callback. If uploadPixels throws, the callback is
 * skipped.
 */
package app.net;

import app.game2.BulletCallback;

public final class UploadPixelsTask implements Runnable {
    public final PixelTexture texture;
    public final int[] pixels;
    public final int width;
    public final int height;
    public final BulletCallback callback;

    public UploadPixelsTask(PixelTexture texture, int[] pixels, int width, int height,
            BulletCallback callback) {
        this.texture = texture;
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    @Override
    public final void run() {
        texture.uploadPixels(width, height, pixels);
        if (callback != null) callback.onLoaded(texture);
    }
}
