/*
 * Modal panel that draws one equipment item's icon, name, expiry, five gem sockets, gem level and
 * five stat rows inside a scrollable clipped frame. paintButtons computes the frame and list
 * bounds, maxScroll and the clamped scroll offset on every paint. The pointer handlers depend on
 * those bounds, so presses are only tracked once a paint has happened. A press inside the list
 * starts tracking, movement scrolls it, and a release after a drag is swallowed. Both soft keys
 * close the panel through the same guarded action.
 */
package app.game2;

import app.io.NamedAction;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.net.TextureEnums;
import app.state.GameController;
import game.ui.BaseScreen;
import gear.Equipment;

public final class ItemDetailPanel extends SoftKeyScreen
{
	public final Equipment item;
	public int scrollOffset;
	public int maxScroll;
	/**
	 * -1 means no press is being tracked; otherwise it holds the pointer slot of the tracked
	 * press.
	 */
	public int pressedIndex = -1;
	public int dragY;
	public int pressY;
	public boolean dragged;
	public int listTop;
	public int listBottom;
	public int listLeft;
	public int listRight;

	/**
	 * Static, so the icon sheet is loaded once and shared by every panel.
	 */
	public static ImageRef abilityIcon;

	public ItemDetailPanel(final Equipment item)
	{
		this.item = item;
		if (abilityIcon == null) abilityIcon = ImageRef.loadFromFile("/item/ability.png");
		Action closeAction = new Action() {
			public void run() {
				// Closes only while this panel is still the current dialog, so a late key press
				// cannot hide a dialog that replaced it.
				if (GameController.currentDialog == ItemDetailPanel.this) GameController.hideDialog();
			}
		};
		centerKey = new NamedAction("OK", closeAction);
		rightKey = new NamedAction(Strings.closeLabels[0], closeAction);
	}

	public static void show(Equipment item)
	{
		if (item == null) return;
		// Equipped items only show their label, or their name when the label is null, as a message
		// instead of opening the panel.
		if (item.equipped) {
			String message = item.label == null ? item.name : item.label;
			GameController.showMessage(message);
			return;
		}
		GameController.hideDialog();
		ItemDetailPanel panel = new ItemDetailPanel(item);
		BaseScreen.resetKeys();
		GameController.currentDialog = panel;
	}

	public final void onKey(int key)
	{
		// Keys -1 and 50 scroll up 20 pixels and keys -2 and 56 scroll down 20, clamped to
		// 0..maxScroll.
		if (key == -1 || key == 50) scrollOffset = Math.max(0, scrollOffset - 20);
		else if (key == -2 || key == 56) scrollOffset = Math.min(maxScroll, scrollOffset + 20);
	}

	public final void reset()
	{
		pressedIndex = -1;
		dragged = false;
	}

	public final void onTick(int x, int y, int slot)
	{
		// The bounds come from the last paint; presses outside the list leave the tracking state
		// as it was.
		if (x < listLeft || x >= listRight || y < listTop || y >= listBottom) return;
		pressedIndex = slot;
		dragY = y;
		pressY = y;
		dragged = false;
	}

	public final void onPointer(int y, int slot)
	{
		if (slot != pressedIndex) return;
		// Moving more than 4 pixels from the press point marks a drag. Each move scrolls by the
		// change since the last move, so going from 100 to 90 adds 10 to the offset.
		if (Math.abs(y - pressY) > 4) dragged = true;
		scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset + dragY - y));
		dragY = y;
	}

	public final void handleCommands(int x, int y, int slot)
	{
		if (slot == pressedIndex) {
			pressedIndex = -1;
			boolean wasDragged = dragged;
			dragged = false;
			// A drag's release is consumed here, so scrolling never also fires a soft key command.
			if (wasDragged) return;
		}
		super.handleCommands(x, y, slot);
	}

	public final void paintButtons(SpriteCanvas g)
	{
		// Removes the canvas offset, scaled down, so the frame is placed in screen coordinates.
		g.translate(-(g.offsetX / SpriteCanvas.scale), -(g.offsetY / SpriteCanvas.scale));
		int maxHeight = Math.max(1, GameController.screenHeight - BaseScreen.bottomBarHeight - 8);
		int width = Math.max(1, Math.min(258, GameController.screenWidth - 20));
		// Below 220 pixels wide, each stat row grows to 32 pixels and its values move to a second
		// line; otherwise rows are 19 pixels.
		boolean compactStats = width < 220;
		int perk = compactStats ? 32 : 19;
		Equipment item = this.item;
		String title = item.name == null || item.name.trim().length() == 0
			? Strings.defaultItemNames[0] : item.name;
		String[] titleLines = TextRenderer.normal.wrap(title, Math.max(1, width - 28));
		String duration = "Hạn sử dụng: ";
		int rank = item.rank;
		// Rank -1 and 0 pick fixed texts; any other rank is read as unsigned and printed as a day
		// count.
		if (rank == -1) duration = duration + "Vĩnh viễn";
		else if (rank == 0) duration = duration + "Hết hạn";
		else duration = duration + TextureEnums.appendIntAndString(new StringBuilder(), item.rank & 0xff, " ngày").toString();
		String[] durationLines = TextRenderer.normal.wrap(duration, Math.max(1, width - 28));
		// This sum follows the drawing steps below, so changing any step's spacing means changing
		// it too. With one title line, one expiry line, no durability and 19-pixel rows it comes
		// to 203.
		int contentHeight = 24 + titleLines.length * 15 + durationLines.length * 15 + 3
			+ 24 + 2 + 17 + (item.durability != 0 ? 16 : 0) + perk * 5 + 8;
		int height = Math.min(contentHeight + 16, maxHeight);
		int x = (GameController.screenWidth - width) / 2;
		int y = Math.max(4, (GameController.screenHeight - BaseScreen.bottomBarHeight - height) / 2);
		BaseScreen.drawFrame(x, y, width, height, g);
		listTop = y + 8;
		listBottom = y + height - 8;
		listLeft = x + 8;
		listRight = x + width - 8;
		// The overflow beyond the visible list is how far the content can scroll; with 300 pixels
		// of content and a 200-pixel list, maxScroll is 100.
		maxScroll = Math.max(0, contentHeight - (listBottom - listTop));
		scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
		// Clipping and the scroll translate are undone after the rows so the soft keys draw
		// unclipped and unscrolled.
		g.setScissor(listLeft, listTop, Math.max(1, width - 16), Math.max(1, listBottom - listTop));
		g.translate(0, -scrollOffset);

		int centerX = x + width / 2;
		int drawY = listTop + 4;
		item.draw(g, centerX - 8, drawY, true);
		drawY += 24;
		for (int i = 0; i < titleLines.length; ++i) {
			TextRenderer.normal.drawString(g, titleLines[i], centerX, drawY, 2, true);
			drawY += 15;
		}
		for (int i = 0; i < durationLines.length; ++i) {
			TextRenderer.normal.drawString(g, durationLines[i], centerX, drawY, 2, true);
			drawY += 15;
		}
		drawY += 3;

		// Five slots are fitted to the list width and kept between 8 and 24 pixels; a 242-pixel
		// list gives 49, capped to 24.
		int gemSlotSize = Math.min(24, Math.max(8, (listRight - listLeft + 4) / 5));
		int gemSize = gemSlotSize - 4;
		int gemLeft = centerX - (gemSlotSize * 5 - 4) / 2;
		for (int i = 0; i < 5; ++i) {
			int gem = item.sockets[i];
			// A negative socket value means an empty slot, which is drawn with the dimmer border.
			boolean equipped = gem >= 0;
			g.setColorRgb(4286090);
			g.fillRect(gemLeft + i * gemSlotSize, drawY, gemSize, gemSize, true);
			g.setColorRgb(equipped ? 16769902 : 9743816);
			g.drawRect(gemLeft + i * gemSlotSize, drawY, gemSize, gemSize, true);
			if (equipped && EntryRegistry.containsId(gem)) {
				ImageRef image = EntryRegistry.findById(gem);
				if (image != null) g.drawTileAt(gemLeft + i * gemSlotSize + gemSize / 2,
					drawY + gemSize / 2, 3, image, true);
			}
		}
		drawY += 26;
		// The gem level is shown only when canUse returns true; otherwise the text shows "--".
		int gemLevel = item.canUse() ? item.level & 0xff : -1;
		TextRenderer.normal.drawString(g, TextureEnums.appendTwoStrings(new StringBuilder("Ngọc khảm: "),
			gemLevel < 0 ? "--" : String.valueOf(gemLevel), "/5").toString(),
			centerX, drawY, 2, true);
		drawY += 17;
		if (item.durability != 0) {
			TextRenderer.small.drawString(g, Strings.durabilityLabels[0], centerX, drawY, 2, true);
			drawY += 16;
		}
		String[] labels = {Strings.statLabel1[0], Strings.statLabel2[0], Strings.statLabel3[0],
			Strings.statLabel4[0], Strings.statLabel5[0]};
		int rowLeft = x + 12;
		int rowWidth = Math.max(1, width - 24);
		for (int i = 0; i < 5; ++i) {
			g.setColorRgb(1456966);
			g.fillRect(rowLeft, drawY, rowWidth, perk - 1, true);
			// The icon sheet holds 16-pixel rows, one per stat, and a row is drawn only if the
			// sheet is tall enough for it.
			if (abilityIcon != null && abilityIcon.image != null && abilityIcon.image.height >= (i + 1) * 16)
				g.drawTile(abilityIcon, 0, i * 16, 16, 16, 0, rowLeft + 1, drawY + 1, 0, true);
			TextRenderer.bold.drawString(g, labels[i], rowLeft + 20, drawY + 2, 0, true);
			int base = item.baseStats[i];
			int growth = item.growthStats[i];
			// Negative values switch to the mini font.
			TextRenderer baseFont = base < 0 ? TextRenderer.mini : TextRenderer.small;
			TextRenderer growthFont = growth < 0 ? TextRenderer.mini : TextRenderer.small;
			if (compactStats) {
				baseFont.drawString(g, formatSigned(base), rowLeft + 4, drawY + 17, 0, true);
				growthFont.drawString(g, formatSigned(growth) + "%", rowLeft + rowWidth - 4, drawY + 17, 1, true);
			} else {
				baseFont.drawString(g, formatSigned(base), rowLeft + rowWidth - 54, drawY + 2, 1, true);
				growthFont.drawString(g, formatSigned(growth) + "%", rowLeft + rowWidth - 4, drawY + 2, 1, true);
			}
			drawY += perk;
		}
		g.translate(0, scrollOffset);
		g.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
		super.paintButtons(g);
	}

	/**
	 * Positive values gain a plus sign, so 5 gives "+5", while 0 and -3 print as they are.
	 */
	public static String formatSigned(int value)
	{
		return value > 0 ? TextureEnums.concatWithInt("+", value) : String.valueOf(value);
	}
}
