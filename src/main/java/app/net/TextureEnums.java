/*
 * Static helpers translate small integer codes to and from other integer codes, display names and
 * parsed strings, and a few shortcuts build strings. Codes start at 1. Parse methods map
 * case-sensitive names to these codes, and name methods map the codes back. Depending on the
 * method, an unknown code either throws or yields the string "null".
 */
package app.net;

import app.io.Packet;

import com.badlogic.gdx.utils.GdxRuntimeException;

public final class TextureEnums {
    /**
     * Maps codes 1-6 to other codes in a fixed non-sequential order, e.g. 2 gives 3 and 5 gives 4.
     * Any other code throws GdxRuntimeException naming the bad value.
     */
    public static int toPixmapFormat(int format) {
        switch (format) {
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 6;
            case 4:
                return 7;
            case 5:
                return 4;
            case 6:
                return 5;
            default:
                throw new GdxRuntimeException(concatWithInt("Unknown Gdx2DPixmap Format: ", format));
        }
    }

    /**
     * Maps codes 1-3 to fixed integer constants. Any other code ends in throw null, which raises
     * NullPointerException.
     */
    public static int toGlWrap(int wrap) {
        switch (wrap) {
            case 1:
                return 33648;
            case 2:
                return 33071;
            case 3:
                return 10497;
            default:
                throw null;
        }
    }

    /**
     * Accepts the codes 1-7 that parseTextureFilter returns. Out-of-range codes raise
     * NullPointerException through throw null.
     */
    public static int toGlMinFilter(int filter) {
        switch (filter) {
            case 1:
                return 9728;
            case 2:
                return 9729;
            case 3:
                return 9987;
            case 4:
                return 9984;
            case 5:
                return 9985;
            case 6:
                return 9986;
            case 7:
                return 9987;
            default:
                throw null;
        }
    }

    /**
     * Codes 1, 2 and 3 map to 0, 1 and 4, and any other code raises NullPointerException.
     */
    public static int toGlMagFilter(int filter) {
        switch (filter) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 4;
            default:
                throw null;
        }
    }

    /**
     * Shifts by origin, scales, then adds the offset: value 5, origin 1, scale 2 and offset 3 give
     * (5 - 1) * 2 + 3 = 11.
     */
    public static float scaleAndOffset(float value, float origin, float scale, float offset) {
        return (value - origin) * scale + offset;
    }

    /**
     * Builds a new Packet from the single payload byte.
     */
    public static Packet createBuffer(GameClient client, byte payload) {
        return new Packet(payload);
    }

    /**
     * Used for error text: ("Unknown Gdx2DPixmap Format: ", 9) gives "Unknown Gdx2DPixmap Format:
     * 9".
     */
    public static String concatWithInt(String prefix, int value) {
        return (new StringBuilder(prefix)).append(value).toString();
    }

    /**
     * Mutates the caller's builder and returns its whole content, not just the added part. For
     * example, builder "x=" with 3 and ";" returns "x=3;", and the builder keeps that text.
     */
    public static String appendIntAndString(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Works like appendIntAndString but takes two strings, and the passed builder keeps the
     * appended text.
     */
    public static String appendTwoStrings(StringBuilder builder, String left, String right) {
        builder.append(left);
        builder.append(right);
        return builder.toString();
    }

    /**
     * Starts a new builder holding value followed by separator, ready for the append helpers
     * above.
     */
    public static StringBuilder startBuilder(String value, String separator) {
        return (new StringBuilder()).append(value).append(separator);
    }

    /**
     * This is the inverse of parseFormat for codes 1-7, so parseFormat(formatName(n)) == n. Other
     * codes give the four-character string "null", not a null reference.
     */
    public static String formatName(int format) {
        switch (format) {
            case 1:
                return "Alpha";
            case 2:
                return "Intensity";
            case 3:
                return "LuminanceAlpha";
            case 4:
                return "RGB565";
            case 5:
                return "RGBA4444";
            case 6:
                return "RGB888";
            case 7:
                return "RGBA8888";
            default:
                return String.valueOf((Object) null);
        }
    }

    /**
     * Codes 1-3 name primitive kinds, and other codes give the string "null".
     */
    public static String primitiveName(int type) {
        switch (type) {
            case 1:
                return "Point";
            case 2:
                return "Line";
            case 3:
                return "Filled";
            default:
                return String.valueOf((Object) null);
        }
    }

    /**
     * Codes 1-7 name JSON value kinds, and other codes give the string "null".
     */
    public static String jsonTypeName(int type) {
        switch (type) {
            case 1:
                return "object";
            case 2:
                return "array";
            case 3:
                return "stringValue";
            case 4:
                return "doubleValue";
            case 5:
                return "longValue";
            case 6:
                return "booleanValue";
            case 7:
                return "nullValue";
            default:
                return String.valueOf((Object) null);
        }
    }

    /**
     * Maps "both", "top" and "bottom" to 1-3. A null name throws NullPointerException, and any
     * other name throws IllegalArgumentException with an enum-style message.
     */
    public static int parseEllipseSide(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        } else {
            if (name.equals("both")) {
                return 1;
            } else if (name.equals("top")) {
                return 2;
            } else if (name.equals("bottom")) {
                return 3;
            } else {
                throw new IllegalArgumentException("No enum constant com.badlogic.gdx.graphics.g2d.ParticleEmitter.SpawnEllipseSide." + name);
            }
        }
    }

    /**
     * Follows the same rule for spawn shapes: point, line, square and ellipse map to 1-4.
     */
    public static int parseSpawnShape(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        } else {
            if (name.equals("point")) {
                return 1;
            } else if (name.equals("line")) {
                return 2;
            } else if (name.equals("square")) {
                return 3;
            } else if (name.equals("ellipse")) {
                return 4;
            } else {
                throw new IllegalArgumentException("No enum constant com.badlogic.gdx.graphics.g2d.ParticleEmitter.SpawnShape." + name);
            }
        }
    }

    /**
     * Follows the same rule for sprite modes: single, random and animated map to 1-3.
     */
    public static int parseSpriteMode(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        } else {
            if (name.equals("single")) {
                return 1;
            } else if (name.equals("random")) {
                return 2;
            } else if (name.equals("animated")) {
                return 3;
            } else {
                throw new IllegalArgumentException("No enum constant com.badlogic.gdx.graphics.g2d.ParticleEmitter.SpriteMode." + name);
            }
        }
    }

    /**
     * Matching is exact and case-sensitive, so "rgba8888" throws while "RGBA8888" gives 7.
     */
    public static int parseFormat(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        } else {
            if (name.equals("Alpha")) {
                return 1;
            } else if (name.equals("Intensity")) {
                return 2;
            } else if (name.equals("LuminanceAlpha")) {
                return 3;
            } else if (name.equals("RGB565")) {
                return 4;
            } else if (name.equals("RGBA4444")) {
                return 5;
            } else if (name.equals("RGB888")) {
                return 6;
            } else if (name.equals("RGBA8888")) {
                return 7;
            } else {
                throw new IllegalArgumentException("No enum constant com.badlogic.gdx.graphics.Pixmap.Format." + name);
            }
        }
    }

    /**
     * Names map to 1-7 in declaration order, the range toGlMinFilter accepts; "Nearest" gives 1
     * and "MipMapLinearLinear" gives 7.
     */
    public static int parseTextureFilter(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        } else {
            if (name.equals("Nearest")) {
                return 1;
            } else if (name.equals("Linear")) {
                return 2;
            } else if (name.equals("MipMap")) {
                return 3;
            } else if (name.equals("MipMapNearestNearest")) {
                return 4;
            } else if (name.equals("MipMapLinearNearest")) {
                return 5;
            } else if (name.equals("MipMapNearestLinear")) {
                return 6;
            } else if (name.equals("MipMapLinearLinear")) {
                return 7;
            } else {
                throw new IllegalArgumentException("No enum constant com.badlogic.gdx.graphics.Texture.TextureFilter." + name);
            }
        }
    }
}
