package game.level;

/**
 * One hole mark: where paintPath first changed a pixel of a terrain piece, and with which mask.
 */
public final class Particle {
        public short entityIndex;
        public short x;
        public short y;
        public byte kind;
}
