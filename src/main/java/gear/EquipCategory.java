/*
 * Pairs a type key with the Equipment templates EquipRegistry.find scans.
 */
package gear;

import java.util.Vector;

public final class EquipCategory {
    public final byte key;
    public Vector items;

    public EquipCategory(byte key) {
        this.key = key;
    }
}
