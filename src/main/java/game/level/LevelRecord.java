package game.level;

/**
 * One map of the map list (server data 90, record valuesdata2): its id, level blob and the five
 * backdrop settings, read as kind (theme), offsetY, dropRaw, groundAdd and mode. -1 in a setting
 * keeps the current value.
 */
public final class LevelRecord {
        public final byte[] data;
        public final int id;
        public final int kind;
        public final int offsetY;
        public final int dropRaw;
        public final int groundAdd;
        public final int mode;

        public LevelRecord(byte[] data, byte id, short[] params) {
                this.data = data;
                this.id = id;
                this.kind = params[0];
                this.offsetY = params[1];
                this.dropRaw = params[2];
                this.groundAdd = params[3];
                this.mode = params[4];
        }
}
