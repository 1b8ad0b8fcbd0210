package app.net;

import app.io.Packet;

public final class ResourceTextureTask implements Runnable {
    public final PixelTexture texture;
    public final String resourceName;

    public ResourceTextureTask(PixelTexture texture, String resourceName) {
        this.texture = texture;
        this.resourceName = resourceName;
    }

    @Override
    public final void run() {
        // The name is appended to "res" with no separator added, so any separator must already be
        // part of resourceName.
        Packet src = UiLog.loader.open("res" + resourceName);
        PixelTexture.loadTexture(texture, src);
    }
}
