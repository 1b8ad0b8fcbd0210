/*
 * Plain data holder for an item, a target item, parallel per-slot label, name, count, description
 * and icon arrays, flags and a vertical extent.
 */
package app.game2;

import app.net.ImageRef;
import gear.Equipment;

public final class ItemSlots
{
	public Equipment item;
	public int extra;
	public String[] labels;
	public String[] names;
	public int[] counts;
	public String[] descriptions;
	public ImageRef[] icons;
	public boolean selected;
	public int top;
	public int bottom;
	public boolean flagged;
	public Equipment target;
}
