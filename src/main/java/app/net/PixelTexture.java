package app.net;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;

import app.game2.BulletCallback;

/**
 * Texture wrapper that retains decoded ARGB pixels for CPU access while also
 * exposing a GL texture via {@link Texture}.
 */
public final class PixelTexture {
    /** The GL texture, null until loaded. */
    public Texture texture;

    /** Retained ARGB pixel data, null until read back from the texture's source. */
    public int[] pixels;

    /** Width in pixels. */
    public int width;

    /** Height in pixels. */
    public int height;

    /** Snapshots of state at time of loading to detect staleness. */
    public Texture loadedTexture;
    /**
     * The pixels cache is trusted only while loadedTexture is the current texture. textureData is
     * the source it can be re-read from, or null.
     */
    public FileHandle textureData;

    public static final class PixelData {
        public final int width;
        public final int height;
        public final int[] pixels;

        public PixelData(int width, int height, int[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }
    }

    /**
     * Loads a texture from a source.
     *
     * @param instance the PixelTexture to populate
     * @param source   the source to load from
     */
    public static void loadTexture(PixelTexture instance, FileHandle source) {
        instance.texture = new Texture(source);
        instance.width = instance.texture.getWidth();
        instance.height = instance.texture.getHeight();
        instance.loadedTexture = instance.texture;
        instance.textureData = source;
        // Clearing pixels makes the next readRegion decode from the new source instead of
        // returning stale data.
        instance.pixels = null;
    }

    /**
     * Creates a PixelTexture from raw pixel data.
     *
     * @param pixels ARGB pixel data (row-major order)
     * @param width  width in pixels
     * @param height height in pixels
     * @return new PixelTexture, filled once the upload task has run
     */
    public static PixelTexture createAsync(int[] pixels, int width, int height, BulletCallback callback) {
        validateDimensions(width, height, pixels);
        // The copy is taken now so later changes to the caller's array cannot reach the worker.
        // Only the first width * height entries are copied.
        int[] clone = new int[width * height];

        for (int i = 0; i < clone.length; i++) clone[i] = pixels[i];

        PixelTexture newGame2Texture = new PixelTexture();
        // Returns immediately. The fields stay null or zero until the worker has run the upload.
        Strings.taskQueue.enqueue(new UploadPixelsTask(newGame2Texture, clone, width, height, callback));
        return newGame2Texture;
    }

    /**
     * Reads all pixels from a pixmap into a PixelData structure.
     *
     * @param reader the byte reader containing pixmap
     * @return pixel data with dimensions and ARGB array
     */
    public static PixelData readPixels(Pixmap reader) {
        if (reader.isDisposed()) {
            throw new IllegalStateException("Cannot copy a disposed Pixmap");
        } else {
            Pixmap pixmap = reader;
            int imgW = pixmap.getWidth();
            int imgH = pixmap.getHeight();
            int[] pixels = new int[imgW * imgH];

            for (int y = 0; y < imgH; y++) {
                for (int x = 0; x < imgW; x++) {
                    int color = pixmap.getPixel(x, y);
                    // Moves the low byte to the top, turning RGBA into ARGB: 0x11223344 becomes
                    // 0x44112233.
                    pixels[y * imgW + x] = color >>> 8 | color << 24;
                }
            }

            return new PixelData(imgW, imgH, pixels);
        }
    }

    /**
     * Validates that pixel array dimensions are valid.
     */
    public static void validateDimensions(int width, int height, int[] pixels) {
        if (pixels == null) throw new NullPointerException("pixels");
        // The product is taken in long to avoid int overflow; 65536 * 65536 would wrap to 0 in
        // int. Arrays longer than width * height are accepted, and the extra entries are ignored.
        if (width <= 0 || height <= 0 || (long) width * height > (long) pixels.length) {
            throw new IllegalArgumentException("Invalid image dimensions or pixel array");
        }
    }

    /**
     * Uploads ARGB pixel data into a new texture.
     */
    public final void uploadPixels(int width, int height, int[] pixels) {
        validateDimensions(width, height, pixels);
        int[] clone = new int[width * height];
        System.arraycopy(pixels, 0, clone, 0, clone.length);

        Pixmap byteReader = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        Pixmap pixmap = byteReader;

        try {
            pixmap.setBlending(Pixmap.Blending.None);

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int rgba = pixels[y * width + x];
                    // This is the inverse of the rotation in readPixels, moving ARGB back to RGBA:
                    // 0x44112233 becomes 0x11223344.
                    int converted = rgba << 8 | rgba >>> 24;
                    pixmap.drawPixel(x, y, converted);
                }
            }

            this.texture = new Texture(byteReader, Pixmap.Format.RGBA8888, false);
            this.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

            this.width = width;
            this.height = height;
            this.pixels = clone;
            this.loadedTexture = this.texture;
            // No source is recorded for uploaded pixels, so readRegion relies on the retained
            // clone.
            this.textureData = null;
        } finally {
            byteReader.dispose();
        }
    }

    /**
     * Reads a rectangular region of pixels from this texture.
     * Reads pixel data back from the texture's source if not already cached.
     *
     * @param destination the destination pixel array
     * @param scanlength  the scanline length of the destination
     * @param startY      the starting Y coordinate
     * @param width       the region width
     * @param height      the region height
     */
    public final void readRegion(int[] destination, int scanlength, int startY,
            int width, int height) {
        // Only the rows are selectable. Columns always start at 0, so width is checked against the
        // full texture width.
        if (startY < 0 || width < 0 || height < 0 || 0 + width > (long) this.width
                || (long) startY + height > (long) this.height) {
            throw new IllegalArgumentException("Image region is out of bounds");
        }

        // A zero-area region returns without touching the destination, even when no texture is
        // loaded.
        if (width != 0 && height != 0) {
            // A negative scanlength passes this check, but with start fixed at 0 it passes the
            // range check below only when height is 1.
            if (Math.abs((long) scanlength) < width) {
                throw new IllegalArgumentException("scanlength is smaller than width");
            } else {
                long start = 0L;
                // Example: with height 3, scanlength 10 and width 8, last is 20 and max is 28, so
                // the destination needs at least 28 entries. With scanlength -10, last is -20 and
                // the call throws.
                long last = (height - 1) * (long) scanlength + start;
                long min = Math.min(start, last);
                long max = Math.max(start, last) + width;

                if (min < 0L || max > destination.length) {
                    throw new ArrayIndexOutOfBoundsException("Destination pixel array is too small");
                }

                Texture tex = this.texture;
                if (tex == null) {
                    throw new IllegalArgumentException("Image texture is not loaded");
                }

                int[] pixels;
                // The cache is reused only if it was built for the texture currently set.
                // Otherwise it is rebuilt from a source.
                if (loadedTexture != tex || (pixels = this.pixels) == null) {
                    // textureData is trusted only when it was recorded for the current texture.
                    FileHandle data = loadedTexture == tex
                    ? textureData : null;

                    TextureData texData = tex.getTextureData();
                    // Fall back to the source held by the texture's data
                    if (data == null && texData instanceof FileTextureData sdata) {
                        data = sdata.getFileHandle();
                    }

                    PixelData decoded;
                    if (data != null) {

                        Pixmap reader = new Pixmap(data);
                        try {
                            decoded = readPixels(reader);
                        } finally {
                            reader.dispose();
                        }
                    } else {
                        // Without a source, pixels can only come from unmanaged texture data of
                        // type 1. Anything else throws.
                        if (texData.getType() != TextureData.TextureDataType.Pixmap || texData.isManaged()) {
                            throw new IllegalStateException("Image has no retained CPU pixels");
                        }

                        if (!texData.isPrepared()) {
                            texData.prepare();
                        }

                        Pixmap pm = texData.consumePixmap();
                        if (pm == null || pm.isDisposed()) {
                           throw new IllegalStateException("Image Pixmap has already been disposed");
                        }

                        decoded = readPixels(pm);
                    }

                    // The decoded results are recorded against the current texture, so later calls
                    // hit the cache.
                    this.width = decoded.width;
                    this.height = decoded.height;
                    pixels = decoded.pixels;
                    this.pixels = pixels;
                    this.loadedTexture = this.texture;
                    this.textureData = data;
                }

                // Source row startY + i begins at (startY + i) * this.width. Destination row i
                // begins at i * scanlength.
                for (int i = 0; i < height; i++) {
                    System.arraycopy(pixels, (startY + i) * this.width + 0, destination,
                            i * scanlength + 0, width);
                }
            }
        }
    }
}
