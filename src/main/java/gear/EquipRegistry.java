/*
 * Looks up equipment templates in a static three-level cache and draws a five-piece character
 * outfit. The static cache holds EquipGroup entries, which hold EquipCategory entries, which hold
 * Equipment templates. findGroup and then find walk these levels by group key, type key and item
 * id, and create clones a match into a new Equipment. The constructor builds one outfit by calling
 * create for five loadout rows, and drawAll paints those pieces around a body sprite from
 * Monster2.sprites. If the cache is empty when the constructor runs, every slot comes out null.
 */
package gear;

import app.net.ImageRef;
import app.net.SpriteCanvas;
import entity.Monster2;

import java.util.Vector;

public final class EquipRegistry {
    public static final ImageRef[] placeholders = new ImageRef[10];
    /**
     * Indexed by Equipment.category in Equipment.drawSlot, so it needs an entry for every category
     * in use.
     */
    public static ImageRef[] sprites = new ImageRef[10];
    /**
     * Vector of EquipGroup; while it is null every lookup returns null.
     */
    public static Vector cache;
    /**
     * Five outfit pieces in loadout order; an entry is null when its row matches no cached
     * template.
     */
    public final Equipment[] slots;
    /**
     * Body sheet index that drawAll uses when slot 0 is empty, taken from the first row's group.
     */
    public final byte defaultKind;

    /**
     * Each of the first five rows is read as group, type and item id, so loadout needs at least
     * five rows of three values; group and type are narrowed to byte.
     */
    public EquipRegistry(short[][] loadout) {
        this.slots = new Equipment[5];
        this.defaultKind = (byte) loadout[0][0];
        this.slots[0] = create((byte) loadout[0][0], (byte) loadout[0][1], loadout[0][2]);
        this.slots[1] = create((byte) loadout[1][0], (byte) loadout[1][1], loadout[1][2]);
        this.slots[2] = create((byte) loadout[2][0], (byte) loadout[2][1], loadout[2][2]);
        this.slots[3] = create((byte) loadout[3][0], (byte) loadout[3][1], loadout[3][2]);
        this.slots[4] = create((byte) loadout[4][0], (byte) loadout[4][1], loadout[4][2]);
    }

    /**
     * Returns null when find has no match. Otherwise the per-frame offset, span and shift arrays
     * are shared with the cached template by reference, while the bonus values are copied into the
     * instance's own arrays.
     */
    public static Equipment create(byte group, byte type, short itemId) {
        Equipment instance = new Equipment();
        Equipment source = find(group, type, itemId);
        if (source == null) {
            return null;
        } else {
            instance.category = source.category;
            instance.tier = source.tier;
            instance.itemId = source.itemId;
            instance.name = source.name;
            instance.rank = source.rank;
            instance.offsetX = source.offsetX;
            instance.offsetY = source.offsetY;
            instance.shiftX = source.shiftX;
            instance.shiftY = source.shiftY;
            instance.spanW = source.spanW;
            instance.spanH = source.spanH;
            instance.kind = source.kind;
            instance.imageId = source.imageId;
            instance.cost = source.cost;
            instance.weight = source.weight;
            instance.slot = source.slot;
            instance.extra = source.extra;
            System.arraycopy(source.bonusFlat, 0, instance.bonusFlat, 0, instance.bonusFlat.length);
            System.arraycopy(source.bonusPercent, 0, instance.bonusPercent, 0, instance.bonusPercent.length);
            return instance;
        }
    }

    /**
     * Takes the first match at each level and skips null entries. On a match it writes the group
     * key into the shared cached template's category field before returning it, which is where
     * create and drawSlot get the category.
     */
    public static Equipment find(byte group, byte type, short itemId) {
        EquipGroup groupRef = findGroup(group);
        if (groupRef != null) {
            EquipCategory categoryRef = null;
            if (groupRef.entries != null) {
                for(int i = 0; i < groupRef.entries.size(); ++i) {
                    EquipCategory next = (EquipCategory) groupRef.entries.elementAt(i);
                    if (next != null && next.key == type) {
                        categoryRef = next;
                        break;
                    }
                }
            }

            if (categoryRef != null) {
                Equipment typeRef = null;
                if (categoryRef.items != null) {
                    for(int i = 0; i < categoryRef.items.size(); ++i) {
                        Equipment next = (Equipment) categoryRef.items.elementAt(i);
                        if (next != null && next.itemId == itemId) {
                            typeRef = next;
                            break;
                        }
                    }
                }

                if (typeRef != null) {
                    typeRef.category = group;
                    return typeRef;
                }
            }
        }

        return null;
    }

    public static EquipGroup findGroup(byte key) {
        if (cache == null) {
            return null;
        } else {
            for(int i = 0; i < cache.size(); ++i) {
                EquipGroup item = (EquipGroup) cache.elementAt(i);
                if (item != null && item.key == key) {
                    return item;
                }
            }

            return null;
        }
    }

    /**
     * Call order sets layering: slots 0 and 4 are drawn before the body, then slots 1, 2 and 3.
     * index is passed to drawSlot as its direction.
     */
    public final void drawAll(int index, int frameIndex, int x, int y, SpriteCanvas canvas) {
        if (this.slots[0] != null) {
            this.slots[0].drawSlot(index, frameIndex, x, y, canvas);
        }

        if (this.slots[4] != null) {
            this.slots[4].drawSlot(index, frameIndex, x, y, canvas);
        }

        // Slot 0's category, which find set to its group key, or defaultKind when slot 0 is
        // missing; only 0 to 27 are drawn.
        byte frameId = this.slots[0] == null ? this.defaultKind : this.slots[0].category;
        ImageRef[] bodySprite = Monster2.sprites;

        if (frameId >= 0 && frameId < 28) {
            ImageRef reference = bodySprite[frameId];
            if (reference != null && reference.image != null && reference.image.texture != null) {
                int columns = reference.image.width;
                // Ten frames are stacked vertically: a 400-pixel-tall image gives 40-pixel frames,
                // so frameIndex 3 reads the full-width band starting at y 120.
                int frameHeight = reference.image.height / 10;
                if (columns > 0 && frameHeight > 0 && frameIndex >= 0 && frameIndex < 10) {
                    canvas.drawTile(reference, 0, frameIndex * frameHeight, columns, frameHeight, index, x, y, 33, false);
                }
            }
        }

        if (this.slots[1] != null) {
            this.slots[1].drawSlot(index, frameIndex, x, y, canvas);
        }

        if (this.slots[2] != null) {
            this.slots[2].drawSlot(index, frameIndex, x, y, canvas);
        }

        if (this.slots[3] != null) {
            this.slots[3].drawSlot(index, frameIndex, x, y, canvas);
        }

    }
}
