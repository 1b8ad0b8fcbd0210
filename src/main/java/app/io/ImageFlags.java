/*
 * Records which image ids have been marked, counting each id only the first time.
 */
package app.io;

import app.net.TextureEnums;

public final class ImageFlags {
	public boolean[] flags;
	public int count;
	/**
	 * Throws on an unset array or an out-of-range id; returns false for a repeat.
	 */
	public boolean mark(int imageId){
		if(this.flags == null || imageId < 0 || imageId >= this.flags.length) throw new IllegalArgumentException(TextureEnums.concatWithInt("Mã ảnh không hợp lệ: ", imageId));
		if(this.flags[imageId]) return false;
		this.flags[imageId] = true; this.count++; return true;
	}
}
