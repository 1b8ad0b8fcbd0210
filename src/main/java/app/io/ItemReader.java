/*
 * Decodes equipment, shop and chest payloads from a DataInputStream into Equipment, ItemSlots and
 * update objects. Each reader pulls its fields in a fixed order and builds items through
 * createItem, so an unknown group/subtype/id triple aborts with an IOException. Most readers
 * finish with checkEnd, so leftover bytes reject the whole payload. Stat blobs go through
 * readBytes, which bounds their length before allocating. readItemsToEnd instead reads until
 * available() reports zero and skips the leftover check.
 */
package app.io;

import app.game2.ItemSlots;
import app.net.ImageRef;
import app.net.TextureEnums;
import gear.Equipment;
import gear.EquipRegistry;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ItemReader {
	/**
	 * One chest update; which fields are filled depends on type, as set by readItemUpdates. The
	 * five stats stay -1 unless a type 2 update overwrites them.
	 */
	public static final class ItemUpdate {
	public int type;
	public int value;
	public int count;
	public byte[] data;
	public byte slot;
	public final int[] stats = { -1, -1, -1, -1, -1 };
	public byte flag;
	public Equipment item;
	}
	/**
	 * Holds the decoded items plus the five ints that readEquipmentSets reads after them.
	 */
	public static final class EquipmentSet { public final Vector<Equipment> items = new Vector<>(); public final int[] stats = new int[5]; }

	/**
	 * Reads one full item record, then requires the stream to be exhausted. A nonzero value adds a
	 * suffix built by concatWithInt from a space and the value; zero leaves the name as read.
	 */
	public static Equipment readItem(DataInputStream dataIn) throws IOException {
		int imageId = dataIn.readInt();
		byte group = dataIn.readByte();
		byte subtype = dataIn.readByte();
		short itemId = dataIn.readShort();
		String name = dataIn.readUTF();
		byte[] statsData = readBytes(dataIn);
		byte rank = dataIn.readByte();
		byte durability = dataIn.readByte();
		int value = dataIn.readUnsignedByte();
		checkEnd(dataIn);
		Equipment item = createItem(group, subtype, itemId);
		item.name = name + (value == 0 ? "" : TextureEnums.concatWithInt(" ", value));
		item.spriteIndex = imageId; item.rank = rank; item.durability = durability; item.value = value; item.level = 0; item.loadStats(statsData);
		return item;
	}
	public static byte[] readBytes(DataInputStream dataIn) throws IOException {
		int length = dataIn.readUnsignedByte();
		// Accepts lengths 0, 2, 4, 6, 8, 10 and 20: odd lengths, or lengths above 10 other than
		// 20, throw. For example, 12 and 7 fail while 20 passes.
		if(length != 20 && (length > 10 || length % 2 != 0)) throw new IOException(TextureEnums.concatWithInt("Độ dài thuộc tính trang bị không hợp lệ: ", length));
		byte[] bytes = new byte[length];
		dataIn.readFully(bytes); return bytes;
	}
	/**
	 * The count is an unsigned short, so there can be up to 65535 records. Each item's extra holds
	 * its list position, and the durability byte is stored in kind.
	 */
	public static Vector<Equipment> readItems(DataInputStream dataIn) throws IOException {
		Vector<Equipment> items = new Vector<>();
		int count = dataIn.readUnsignedShort();
		for(int i = 0; i < count; i++){
			byte type = dataIn.readByte(); byte typeId = dataIn.readByte(); short itemId = dataIn.readShort(); String name = dataIn.readUTF(); int cost = dataIn.readInt(); int weight = dataIn.readInt(); byte rank = dataIn.readByte(); byte durability = dataIn.readByte();
			Equipment item = createItem(type, typeId, itemId); item.name = name; item.cost = cost; item.weight = weight; item.rank = rank; item.kind = durability; item.extra = i; items.addElement(item);
		}
		checkEnd(dataIn); return items;
	}
	/**
	 * Fills a 10-by-5 grid row by row with 50 shorts (100 bytes) before checkEnd.
	 */
	public static short[][] readShortGrid(DataInputStream dataIn) throws IOException {
		short[][] grid = new short[10][5];
		for(int x = 0; x < grid.length; x++) for(int y = 0; y < grid[x].length; y++) grid[x][y] = dataIn.readShort();
		checkEnd(dataIn); return grid;
	}
	/**
	 * The leading int is copied into every entry's top. Each entry then carries a target item,
	 * cost lines, a result item and description lines.
	 */
	public static Vector<ItemSlots> readShopEntries(DataInputStream dataIn) throws IOException {
		int sharedValue = dataIn.readInt();
		int count = dataIn.readUnsignedByte();
		Vector<ItemSlots> entries = new Vector<>();
		for(int i = 0; i < count; i++){
			ItemSlots entry = new ItemSlots(); entry.top = sharedValue;
			// The item id is read as an unsigned byte, so ids here range from 0 to 255.
			short itemId = (short)dataIn.readUnsignedByte(); String targetName = dataIn.readUTF(); entry.extra = dataIn.readUnsignedByte();
			byte group = dataIn.readByte(); byte subtype = dataIn.readByte(); entry.target = createItem(group, subtype, itemId); entry.target.name = targetName;
			int costCount = dataIn.readUnsignedByte(); entry.icons = new ImageRef[costCount]; entry.counts = new int[costCount]; entry.labels = new String[costCount]; entry.names = new String[costCount];
			// The second short is the required amount and is written first, so current 3 and
			// required 10 give "10/3".
			for(int j = 0; j < costCount; j++){ entry.counts[j] = dataIn.readInt(); entry.labels[j] = dataIn.readUTF(); int current = dataIn.readUnsignedShort(); int required = dataIn.readUnsignedShort(); entry.names[j] = required + "/" + current; }
			short resultId = (short)dataIn.readUnsignedByte(); String resultName = dataIn.readUTF(); int resultValue = dataIn.readUnsignedByte(); entry.selected = dataIn.readBoolean(); entry.flagged = dataIn.readBoolean();
			// bottom is 18 per description line; for example, 3 lines give 54.
			int descriptionCount = dataIn.readUnsignedByte(); entry.descriptions = new String[descriptionCount]; for(int j = 0; j < descriptionCount; j++) entry.descriptions[j] = dataIn.readUTF(); entry.bottom = descriptionCount * 18;
			// The result item reuses the target's group and subtype with its own id.
			entry.item = createItem(group, subtype, resultId); entry.item.name = resultName + (resultValue == 0 ? "" : TextureEnums.concatWithInt(" ", resultValue)); entries.addElement(entry);
		}
		checkEnd(dataIn); return entries;
	}
	public static EquipmentSet readEquipmentSets(DataInputStream dataIn) throws IOException {
		EquipmentSet set = new EquipmentSet();
		int count = dataIn.readUnsignedByte();
		for(int i = 0; i < count; i++){
			int imageId = dataIn.readInt(); byte group = dataIn.readByte(); byte subtype = dataIn.readByte(); short itemId = dataIn.readShort(); String name = dataIn.readUTF(); byte[] statsData = readBytes(dataIn); byte rank = dataIn.readByte(); byte levelValue = dataIn.readByte(); int[] gems = new int[5]; for(int j = 0; j < gems.length; j++) gems[j] = dataIn.readInt(); byte durability = dataIn.readByte(); int value = dataIn.readUnsignedByte();
			// The mask-and-cast leaves the signed byte value, so a wire byte of 0xFF gives level
			// -1. usable is true only for levels 0 to 5.
			Equipment item = createItem(group, subtype, itemId); item.name = name + (value == 0 ? "" : TextureEnums.concatWithInt(" ", value)); item.spriteIndex = imageId; item.rank = rank; item.level = (byte)(levelValue & 255); item.usable = item.level >= 0 && item.level <= 5; for(int j = 0; j < gems.length; j++) item.sockets[j] = gems[j]; item.durability = durability; item.value = value; item.loadStats(statsData); set.items.addElement(item);
		}
		for(int i = 0; i < set.stats.length; i++) set.stats[i] = dataIn.readInt(); checkEnd(dataIn); return set;
	}
	/**
	 * Type 0 reads a value and a count. Type 2 reads a value, a stat blob, a slot, five stats and
	 * a flag. Types 1 and 3 build a bare equipped item whose int id goes into fixedPower and, cut
	 * to a short, into itemId (70000 becomes 4464); type 3 also reads a stack count. Any other
	 * type aborts the whole list.
	 */
	public static Vector<ItemUpdate> readItemUpdates(DataInputStream dataIn) throws IOException {
		int count = dataIn.readUnsignedByte();
		Vector<ItemUpdate> updates = new Vector<>();
		for(int i = 0; i < count; i++){
			ItemUpdate update = new ItemUpdate(); update.type = dataIn.readUnsignedByte();
			if(update.type == 0){ update.value = dataIn.readInt(); update.count = dataIn.readUnsignedByte(); }
			else if(update.type == 2){ update.value = dataIn.readInt(); update.data = readBytes(dataIn); update.slot = dataIn.readByte(); for(int j = 0; j < update.stats.length; j++) update.stats[j] = dataIn.readInt(); update.flag = dataIn.readByte(); }
			else if(update.type == 1 || update.type == 3){ Equipment item = new Equipment(); item.itemId = (short)(item.fixedPower = dataIn.readInt()); if(update.type == 3) item.stackCount = dataIn.readUnsignedByte(); item.name = dataIn.readUTF(); item.label = dataIn.readUTF(); item.equipped = true; update.item = item; }
			else throw new IOException("Loại cập nhật rương không hợp lệ: " + update.type);
			updates.addElement(update);
		}
		checkEnd(dataIn); return updates;
	}
	/**
	 * Uses the same bare layout as update types 1 and 3, but the stack count is an unsigned short.
	 */
	public static Vector<Equipment> readPlainItems(DataInputStream dataIn) throws IOException {
		Vector<Equipment> items = new Vector<>();
		int count = dataIn.readUnsignedByte();
		for(int i = 0; i < count; i++){
			Equipment item = new Equipment(); item.itemId = (short)(item.fixedPower = dataIn.readInt()); item.stackCount = dataIn.readUnsignedShort(); item.name = dataIn.readUTF(); item.label = dataIn.readUTF(); item.equipped = true; items.addElement(item);
		}
		checkEnd(dataIn); return items;
	}
	public static Vector<Equipment> readItemsToEnd(DataInputStream dataIn) throws IOException {
		Vector<Equipment> items = new Vector<>();
		while(dataIn.available() > 0){
			// locked is true when its byte is 0.
			Equipment item = new Equipment(); item.itemId = (short)(item.fixedPower = dataIn.readInt()); item.name = dataIn.readUTF(); item.label = dataIn.readUTF(); item.cost = dataIn.readInt(); item.weight = dataIn.readInt(); item.rank = dataIn.readByte(); item.locked = dataIn.readByte() == 0; item.equipped = true; items.addElement(item);
		}
		return items;
	}
	/**
	 * Rejects the payload and reports how many bytes are left over.
	 */
	public static void checkEnd(DataInputStream dataIn) throws IOException { if(dataIn.available() != 0) throw new IOException("Gói trang bị còn dư " + dataIn.available() + " byte"); }
	/**
	 * Turns a null from EquipRegistry.create into an IOException naming the group/subtype/id
	 * triple.
	 */
	public static Equipment createItem(byte group, byte subtype, short itemId) throws IOException { Equipment item = EquipRegistry.create(group, subtype, itemId); if(item == null) throw new IOException("Thiếu dữ liệu trang bị " + (int) group + "/" + (int) subtype + "/" + (int) itemId); return item; }
}
