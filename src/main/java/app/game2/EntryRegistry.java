/*
 * Keeps one shared, process-wide list of cache entries, with a linear search by id for writes and
 * lookups.
 */
package app.game2;

import app.net.ImageRef;

import java.util.Vector;

public final class EntryRegistry {
	public static final Vector<CacheEntry> entries = new Vector<>();
	/**
	 * Replaces the first entry with the same id in its slot and appends only when none matches, so
	 * ids stay unique if every write goes through here.
	 */
	public static void putEntry(CacheEntry entry){
		int i=0;
		while(i<entries.size()){
			CacheEntry existing = entries.elementAt(i);
			if(existing.id==entry.id){
				entries.setElementAt(entry, i);
				return;
			}
			i++;
		}
		entries.addElement(entry);
	}
	/**
	 * A null result means either no match or a match stored with a null image.
	 */
	public static ImageRef findById(int id){
		int i=0;
		while(i<entries.size()){
			CacheEntry existing = entries.elementAt(i);
			if(existing.id==id) return existing.image;
			i++;
		}
		return null;
	}
	public static boolean containsId(int id){
		int i=0;
		while(i<entries.size()){
			CacheEntry existing = entries.elementAt(i);
			if(existing.id==id) return true;
			i++;
		}
		return false;
	}
}
