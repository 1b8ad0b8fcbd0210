package app.net;

import app.game2.BulletCallback;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/**
 * Wraps a PixelTexture. The no-argument constructor leaves image null.
 */
public final class ImageRef {
    public PixelTexture image;

    public ImageRef(PixelTexture image) {
        this.image = image;
    }

    public ImageRef() {}

    /**
     * Giải mã ảnh trực tiếp từ length byte đầu của mảng data
     */
    public static ImageRef decodeFromBytes(int length, byte[] data) {
        ImageRef imgRef = new ImageRef();
        PixelTexture texture = new PixelTexture();
        Pixmap reader = new Pixmap(data, 0, length);

        // The reader is released in finally even when decoding throws, and the exception still
        // propagates. The format read first is passed to the Texture before the pixels are applied.
        try {
            Pixmap.Format format = reader.getFormat();
            PixelTexture.PixelData pixelData = PixelTexture.readPixels(reader);
            (texture.texture = new Texture(reader, format, false)).setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            texture.width = pixelData.width;
            texture.height = pixelData.height;
            texture.pixels = pixelData.pixels;
            texture.loadedTexture = texture.texture;
            // loadedTexture takes over the new texture, and textureData is cleared.
            texture.textureData = null;
        } finally {
            reader.dispose();
        }
        imgRef.image = texture;
        return imgRef;
    }

    public static ImageRef loadFromFile(String textureFilename) {
        // Every ".img" in the name becomes ".png", so "a.img" becomes "a.png".
        textureFilename = textureFilename.replace(".img", ".png");
        ImageRef imgRef = new ImageRef();
        try {
            PixelTexture texture = new PixelTexture();
            Strings.taskQueue.enqueue(new ResourceTextureTask(texture, textureFilename));
            imgRef.image = texture;
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
        // The returned ref wraps the texture handed to the queued task. Its contents come from
        // that task, not from this call.
        return imgRef.image == null ? null : imgRef;
    }

    /**
     * Đưa việc giải mã ảnh từ buffer vào hàng đợi
     */
    public static ImageRef loadFromBuffer(byte[] data, int offset, int length) {
        ImageRef imgRef = new ImageRef();
        PixelTexture texture = new PixelTexture();
        Strings.taskQueue.enqueue(new DecodeOnlyTask(data, offset, length, texture));
        imgRef.image = texture;
        return imgRef;
    }

    /**
     * Đưa việc giải mã ảnh từ buffer vào hàng đợi, kèm callback
     */
    public static ImageRef loadWithCallback(byte[] data, int offset, int length, BulletCallback callback) {
        ImageRef imgRef = new ImageRef();
        PixelTexture pixelTexture = new PixelTexture();
        Strings.taskQueue.enqueue(new DecodeTextureTask(data, offset, length, pixelTexture, callback));
        imgRef.image = pixelTexture;
        return imgRef;
    }

    public static void loadFileWithCallback(String textureFilename, BulletCallback callback) {
        textureFilename = textureFilename.replace(".img", ".png");
        ImageRef imgRef = new ImageRef();
        try {
            Strings.taskQueue.enqueue(new LoadTextureTask(textureFilename, callback));
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Đọc một vùng điểm ảnh của image vào mảng data
     */
    public final void draw(int[] data, int x, int y, int maxX, int maxY) {
        // Needs image to be set. This call fails on a ref built without one.
        image.readRegion(data, x, y, maxX, maxY);
    }
}
