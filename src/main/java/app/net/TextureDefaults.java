/*
 * Holds one shared GameClient, constructed with argument 0 when the class loads.
 */
package app.net;

public final class TextureDefaults {
    public static final GameClient DEFAULT = new GameClient(0);
}
