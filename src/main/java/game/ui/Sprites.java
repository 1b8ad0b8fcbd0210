package game.ui;

import app.net.ImageRef;

/**
 * Small shared images that have no screen of their own: the selector arrows (icons[3], 13x11,
 * drawn mirrored on both sides of a choice) and the offline/online marks of a list row
 * (iconArray[0] offline, iconArray[1] online).
 */
public final class Sprites {
    public static final ImageRef[] icons = new ImageRef[4];
    public static final ImageRef[] iconArray = new ImageRef[2];

    static {
        try {
            icons[3] = ImageRef.loadFromFile("/map/arrow.png");
            iconArray[0] = BaseScreen.crossImage;
            iconArray[1] = BaseScreen.checkImage;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
