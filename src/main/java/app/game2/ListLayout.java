/*
 * Computes the screen box for a popup list of NamedAction rows. Width comes from the widest label,
 * height from the row count, and position from an anchor. A scroll limit is set when there are
 * more rows than can be shown. scrollX, scrollY, lastIndex and maxScroll are static, so all
 * instances share them, and each layout call resets the scroll offsets and maxScroll.
 */
package app.game2;

import app.io.NamedAction;
import app.state.GameController;
import game.ui.BaseScreen;

import java.util.Vector;

public final class ListLayout {
	public int originX;
	public int originY;
	public int maxItemWidth;
	public int totalHeight;
	public int bottomGap;
	public int padding;
	public static int scrollX = 0;
	public static int scrollY = 0;
	public int scrollDelta = 0;
	public static int lastIndex;
	public static int maxScroll;
	public Vector items ;
	public int cursor;
	public boolean dirty = false;
	public boolean laidOut;
	/**
	 * Anchor 0 pins the box left at x=2, 1 pins it right with a 2px margin, and any other value
	 * centres it. Every element of rows must be a NamedAction, or the cast fails.
	 */
	public void layout(int anchor, Vector rows){
		this.items = rows;
		if (GameController.firstRun) padding=10;
		else padding=0;
		maxItemWidth=0;
		totalHeight=0;
		int i=0;
		while(i<rows.size()){
			NamedAction cur = (NamedAction) rows.elementAt(i);
			int w = TextRenderer.font.measure(cur.label);
			if (w>maxItemWidth) maxItemWidth=w;
			totalHeight = BaseScreen.tabHeight + padding + totalHeight;
			i++;
		}
		// Adds ten pixels of slack, then applies a 115 minimum, so any label up to 105 wide gives
		// a width of 115.
		maxItemWidth = maxItemWidth + 10;
		if (maxItemWidth<115) maxItemWidth=115;
		totalHeight = totalHeight+4;
		if (anchor==0){
			originX=2;
		} else if (anchor==1){
			originX=GameController.screenWidth-maxItemWidth-2;
		} else {
			originX=(GameController.screenWidth>>1)-(maxItemWidth>>1);
		}
		originY=GameController.screenHeight-21-totalHeight-6-padding;
		bottomGap=GameController.screenHeight-(BaseScreen.tabHeight+padding);
		// The visible row cap comes from the free height when firstRun is set and is fixed at 7
		// otherwise. When there are more rows than the cap, the height and originY are recomputed
		// from the cap.
		int maxRows = ((GameController.screenHeight - BaseScreen.bottomBarHeight) - 10) / (BaseScreen.tabHeight + padding);
		if(!GameController.firstRun){
			maxRows = 7;
		}
		if(rows.size() > maxRows){
			int listHeight = (BaseScreen.tabHeight + padding) * maxRows;
			originY=GameController.screenHeight-(listHeight+31)-padding;
			totalHeight=listHeight+4;
		}
		if(GameController.screenHeight<200 && !GameController.firstRun){
			originY = originY+10;
		}
		laidOut = true;
		cursor = 0;
		// For example, with tabHeight 20, padding 0, 10 rows and a cap of 7, this gives 200-140 =
		// 60. Fewer rows than the cap go negative and are clamped to 0.
		maxScroll=items.size() * (BaseScreen.tabHeight+padding) - (BaseScreen.tabHeight+padding) * maxRows;
		if(maxScroll<0){
			maxScroll=0;
		}
		scrollX=0;
		scrollY=0;
	}
}
