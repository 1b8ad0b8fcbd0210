/*
 * Pairs a group key with the EquipCategory list EquipRegistry.find scans first.
 */
package gear;

import java.util.Vector;

public final class EquipGroup {
    public final byte key;
    public short count;
    public Vector entries;

    public EquipGroup(byte key) {
        this.key = key;
    }
}
