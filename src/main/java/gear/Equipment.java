/*
 * Describes one equipment item and renders it either as a 16x16 inventory icon or as a layer of an
 * animated character. Stats flow one way: parseStats decodes base and growth pairs, loadStats
 * stores them, and recalcStats derives maxStats using per-stat weights from Strings.clientState.
 * maxStats therefore stays stale until recalcStats runs again. draw and drawSlot read the visual
 * fields, and drawSlot expects the per-frame arrays to be filled, as EquipRegistry.create does.
 * buildStatText turns the flat and percent bonuses into one summary string and also fills lines.
 */
package gear;

import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;

import app.game2.ClientState;
import app.game2.TextRenderer;

import game.ui.ItemShopScreen;

import java.util.Vector;

public final class Equipment {
    public byte rank;
    public String name;
    public int cost;
    public int weight;
    public byte kind;
    public int value;
    public byte slot;
    public String label;
    public ImageRef icon;
    public int spriteIndex;
    public short itemId;
    /**
     * offsetX, offsetY, spanW and spanH give, for each frame, the source rectangle that drawSlot
     * cuts from the category sheet; they are indexed by frameIndex, which drawSlot allows from 0
     * to 5.
     */
    public short[] offsetX;
    public short[] offsetY;
    public byte[] spanW;
    public byte[] spanH;
    /**
     * Per-frame pixel nudge that is added to x for direction 0, subtracted for direction 2, and
     * always added to y.
     */
    public byte[] shiftX;
    public byte[] shiftY;
    public short imageId;
    public byte tier;
    /**
     * Index into EquipRegistry.sprites; EquipRegistry.find overwrites it with the group key.
     */
    public byte category;
    public byte level;
    public boolean usable;
    public byte durability;
    public boolean broken;
    public int fixedPower;
    public int extra;
    /**
     * All five sockets start at -1; copyFrom copies them.
     */
    public final int[] sockets = new int[]{-1, -1, -1, -1, -1};
    public int stackCount = 1;
    public int upgradeLevel = 1;
    public boolean locked = false;
    /**
     * Derived by recalcStats from baseStats and growthStats; copyStatsFrom copies it directly.
     */
    public final int[] maxStats = new int[5];
    public final int[] baseStats = new int[5];
    public final int[] growthStats = new int[5];
    public final int[] bonusFlat = new int[5];
    public final int[] bonusPercent = new int[5];
    public boolean selected = false;
    public boolean equipped = false;
    /**
     * Null until buildStatText fills it with one string per non-zero bonus.
     */
    public Vector<String> lines = null;

    // 20 bytes hold five pairs of big-endian shorts; shorter data holds five pairs of single bytes.
    public static int[][] parseStats(byte[] data) {
        // Accepted lengths are 20 or an even number up to 10 (0, 2, 4, 6, 8 or 10); null or any
        // other length throws.
        if (data == null || data.length != 20 && (data.length > 10 || data.length % 2 != 0)) {
            throw new IllegalArgumentException("Độ dài thuộc tính trang bị không hợp lệ");
        } else {
            int[][] result = new int[2][5];
            int i = 0;

            // b is the read cursor and advances two or four bytes per stat; row 0 collects base
            // values and row 1 collects growth values.
            for(int b = 0; i < 5; ++i) {
                if (data.length == 20) {
                    // The short cast sign-extends, so bytes 0x01 0x2C give 300 and 0xFF 0xFE give
                    // -2.
                    result[0][i] = (short) ((data[b++] & 0xff) << 8 | data[b++] & 0xff);
                    result[1][i] = (short) ((data[b++] & 0xff) << 8 | data[b++] & 0xff);
                } else if (b + 1 < data.length) {
                    result[0][i] = data[b++];
                    result[1][i] = data[b++];
                }
            }

            return result;
        }
    }

    /**
     * Copies base, max and growth values but not bonuses; source must be non-null.
     */
    public final void copyStatsFrom(Equipment source) {
        for(int i = 0; i < 5; ++i) {
            this.baseStats[i] = source.baseStats[i];
            this.maxStats[i] = source.maxStats[i];
            this.growthStats[i] = source.growthStats[i];
        }

    }

    /**
     * Unlike EquipRegistry.create, this gives the item its own fresh frame arrays sized by
     * src.offsetX, so the other frame arrays in src must be at least that long. Bonus arrays,
     * cost, weight, icon, label, stack and upgrade counters, and flags such as equipped are left
     * as they were.
     */
    public final void copyFrom(Equipment src) {
        this.imageId = src.imageId;
        this.category = src.category;
        this.tier = src.tier;
        this.itemId = src.itemId;
        this.rank = src.rank;
        int dimension = src.offsetX.length;
        this.offsetX = new short[dimension];
        this.offsetY = new short[dimension];
        this.spanW = new byte[dimension];
        this.spanH = new byte[dimension];
        this.shiftX = new byte[dimension];
        this.shiftY = new byte[dimension];

        for(int i = 0; i < dimension; ++i) {
            this.offsetX[i] = src.offsetX[i];
            this.offsetY[i] = src.offsetY[i];
            this.shiftX[i] = src.shiftX[i];
            this.shiftY[i] = src.shiftY[i];
            this.spanW[i] = src.spanW[i];
            this.spanH[i] = src.spanH[i];
        }

        this.slot = src.slot;
        this.copyStatsFrom(src);
        this.spriteIndex = src.spriteIndex;
        this.kind = src.kind;
        this.level = src.level;
        this.usable = src.usable;

        for(int i = 0; i < 5; ++i) {
            this.sockets[i] = src.sockets[i];
        }

        this.value = src.value;
        this.durability = src.durability;
        this.broken = src.broken;
        this.name = src.name;
    }

    /**
     * Items that are not equipped draw from the shop icon pages; equipped items draw their own
     * icon with stack and upgrade numbers. The selection rectangle is drawn last in both cases.
     */
    public final void draw(SpriteCanvas canvas, int x, int y, boolean highlighted) {
        if (!this.equipped) {
            if (this.imageId >= 0 && ItemShopScreen.ITEM_ICONS != null) {
                // Each page stacks 64 tiles that are 16 pixels high: imageId 130 gives page 2 at y
                // 32. A tile that would extend past the page height is skipped.
                int pageIndex = this.imageId / 64;
                int tileY = this.imageId % 64 * 16;
                if (pageIndex < ItemShopScreen.ITEM_ICONS.length) {
                    ImageRef image = ItemShopScreen.ITEM_ICONS[pageIndex];
                    if (image != null && image.image != null && tileY + 16 <= image.image.height) {
                        canvas.drawTile(image, 0, tileY, 16, 16, 0, x, y, 0, highlighted);
                    }
                }
            }
        } else {
            if (this.icon != null) {
                canvas.drawTileAt(x + 8, y + 8, 3, this.icon, highlighted);
            }

            if (this.stackCount > 1) {
                TextRenderer.numberFont.drawText(x + 11, y + 11, 0, canvas, String.valueOf(this.stackCount));
            }

            // The upgrade number shows from 2 upward normally, and from 1 upward while the item is
            // selected.
            if (this.upgradeLevel > 1 && !this.selected || this.upgradeLevel >= 1 && this.selected) {
                TextRenderer.countFont.drawText(x + 11, y, 0, canvas, String.valueOf(this.upgradeLevel));
            }
        }

        if (this.selected) {
            canvas.setColorRgb(0);
            canvas.drawRect(x, y, 16, 16, true);
        }

    }

    public final void drawSlot(int direction, int frameIndex, int x, int y, SpriteCanvas canvas) {
        // Categories 0, 1, 2, 4, 5, 8 and 9 use 24 for both the horizontal fix and the vertical
        // origin. Categories 3, 6 and 7 set their own pairs below, and any other category uses 0.
        int widthFix = (this.category == 0 || this.category == 1 || this.category == 2
                || this.category == 4 || this.category == 5 || this.category == 8 || this.category == 9)
                ? 24 : 0;
        int heightFix;
        int spriteOriginY;
        if (this.category == 3) {
            heightFix = 30;
            spriteOriginY = 32;
        } else {
            heightFix = widthFix;
            spriteOriginY = widthFix;
        }

        if (this.category == 6) {
            heightFix = 29;
            spriteOriginY = 24;
        }

        if (this.category == 7) {
            heightFix = 32;
            spriteOriginY = 32;
        }

        // Only frames 0 to 5 with direction 0 or 2 draw; anything else returns without drawing.
        if (frameIndex < 6) {
            byte clipW;
            // The anchor is x minus half of heightFix plus 18 plus shiftX, and y minus
            // spriteOriginY plus 40 plus shiftY. For example, category 3 at x 100, y 50 with zero
            // shifts lands at 103, 58.
            if (direction == 0) {
                Object sprite = EquipRegistry.sprites[this.category];
                clipW = 18;
                int clipH = 40;
                int groundOffset = 0;
                boolean highlighted = false;
                canvas.drawTile((ImageRef)sprite, this.offsetX[frameIndex], this.offsetY[frameIndex], this.spanW[frameIndex], this.spanH[frameIndex],
                        direction, x - heightFix / 2 + groundOffset + clipW + this.shiftX[frameIndex],
                        y - spriteOriginY + clipH + this.shiftY[frameIndex], 0, highlighted);
                TextRenderer.textFont.drawString(canvas, " ", x - heightFix / 2 + groundOffset + clipW + this.shiftX[frameIndex],
                        clipH + (y - spriteOriginY) + this.shiftY[frameIndex], 0, false);
            }

            // Mirrors the horizontal offsets around x and passes 24 instead of 0 to drawTile. The
            // category 3 example with shiftX 2 gives 100 + 15 - 18 - 2 = 95.
            if (direction == 2) {
                Object textures = EquipRegistry.sprites[this.category];
                clipW = 18;
                int clipH = 40;
                int groundOffset = 0;
                boolean highlighted = false;
                canvas.drawTile((ImageRef)textures, this.offsetX[frameIndex], this.offsetY[frameIndex], this.spanW[frameIndex], this.spanH[frameIndex],
                        direction, x + heightFix / 2 - groundOffset - clipW - this.shiftX[frameIndex],
                        y - spriteOriginY + clipH + this.shiftY[frameIndex], 24, highlighted);
                TextRenderer.textFont.drawString(canvas, "  ", x + heightFix / 2 - groundOffset - clipW - this.shiftX[frameIndex],
                        clipH + (y - spriteOriginY) + this.shiftY[frameIndex], 0, false);
            }
        }

    }

    /**
     * parseStats throws before anything is written, so invalid data leaves the stats unchanged; on
     * success, maxStats is recomputed at once.
     */
    public final void loadStats(byte[] data) {
        int[][] reference = parseStats(data);

        for(int i = 0; i < 5; ++i) {
            this.baseStats[i] = reference[0][i];
            this.growthStats[i] = reference[1][i];
        }

        this.recalcStats();
    }

    /**
     * A zero fixedPower falls back to the item id.
     */
    public final int getPower() {
        return this.fixedPower == 0 ? this.itemId : this.fixedPower;
    }

    /**
     * Walks the flat bonuses and then the percent bonuses in stat order, skips zeros, and adds a
     * segment per stat to both the returned string and lines. With only bonusFlat[0] = 5 and
     * bonusPercent[2] = 10, the result is the first stat name with +5, then two spaces, then the
     * third stat name with +10%. If all bonuses are zero, the result is an empty string and lines
     * is empty.
     */
    public final String buildStatText() {
        this.lines = new Vector();
        String result = "";
        if (this.bonusFlat[0] != 0) {
            result = new StringBuilder(result).append(Strings.statNameA[0]).append(" +").append(this.bonusFlat[0]).append(" ").toString();
            this.lines.addElement(Strings.statNameA[0] + " +" + this.bonusFlat[0] + " ");
        }

        if (this.bonusFlat[1] != 0) {
            result = new StringBuilder(result).append(" ").append(Strings.statNameB[0]).append(" +").append(this.bonusFlat[1]).append(" ").toString();
            this.lines.addElement(" " + Strings.statNameB[0] + " +" + this.bonusFlat[1] + " ");
        }

        if (this.bonusFlat[2] != 0) {
            result = new StringBuilder(result).append(" ").append(Strings.statNameC[0]).append(" +").append(this.bonusFlat[2]).append(" ").toString();
            this.lines.addElement(" " + Strings.statNameC[0] + " +" + this.bonusFlat[2] + " ");
        }

        if (this.bonusFlat[3] != 0) {
            result = new StringBuilder(result).append(" ").append(Strings.statNameD[0]).append(" +").append(this.bonusFlat[3]).append(" ").toString();
            this.lines.addElement(" " + Strings.statNameD[0] + " +" + this.bonusFlat[3] + " ");
        }

        if (this.bonusFlat[4] != 0) {
            result = new StringBuilder(result).append(" ").append(Strings.statNameE[0]).append(" +").append(this.bonusFlat[4]).append(" ").toString();
            this.lines.addElement(" " + Strings.statNameE[0] + " +" + this.bonusFlat[4] + " ");
        }

        if (this.bonusPercent[0] != 0) {
            result = new StringBuilder(result).append(" ").append(Strings.statNameA[0]).append(" +").append(this.bonusPercent[0]).append("% ").toString();
            this.lines.addElement(" " + Strings.statNameA[0] + " +" + this.bonusPercent[0] + "% ");
        }

        if (this.bonusPercent[1] != 0) {
            result = new StringBuilder(result).append(" ").append(Strings.statNameB[0]).append(" +").append(this.bonusPercent[1]).append("% ").toString();
            this.lines.addElement(" " + Strings.statNameB[0] + " +" + this.bonusPercent[1] + "% ");
        }

        if (this.bonusPercent[2] != 0) {
            result = new StringBuilder(result).append(" ").append(Strings.statNameC[0]).append(" +").append(this.bonusPercent[2]).append("% ").toString();
            this.lines.addElement(" " + Strings.statNameC[0] + " +" + this.bonusPercent[2] + "% ");
        }

        if (this.bonusPercent[3] != 0) {
            result = new StringBuilder(result).append(" ").append(Strings.statNameD[0]).append(" +").append(this.bonusPercent[3]).append("% ").toString();
            this.lines.addElement(" " + Strings.statNameD[0] + " +" + this.bonusPercent[3] + "% ");
        }

        if (this.bonusPercent[4] != 0) {
            result = new StringBuilder(result).append(" ").append(Strings.statNameE[0]).append(" +").append(this.bonusPercent[4]).append("%").toString();
            this.lines.addElement(Strings.statNameE[0] + " +" + this.bonusPercent[4] + "%");
        }

        return result;
    }

    public final boolean canUse() {
        // Masking treats level as unsigned, so a stored -1 reads as 255 and fails the limit of 5.
        int itemLevel = this.level & 255;
        return !this.equipped && this.usable && itemLevel <= 5;
    }

    public final void recalcStats() {
        ClientState state = Strings.clientState;

        // Integer division truncates: base 50, growth 20 and weight 15 give 50 + 300 / 100 = 53.
        // Without client state the weight is 0, so maxStats equals baseStats.
        for(int i = 0; i < 5; ++i) {
            short weight = state == null ? 0 : state.weights[i];
            this.maxStats[i] = this.baseStats[i] + weight * this.growthStats[i] / 100;
        }

    }
}
