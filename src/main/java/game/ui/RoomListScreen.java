package game.ui;

import java.util.Vector;
import app.game2.Action;
import app.game2.CharacterData;
import app.game2.Rand;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.net.TextureEnums;
import app.state.GameController;
import app.render.HudRenderer;
import game.level.Backdrop;

/**
 * Scrollable room list. Outside owner mode the rooms are sorted by rank and
 * grouped under one header row per rank.
 */
public final class RoomListScreen extends BaseScreen {
    /* ================ Icon sheets and labels ================ */
    public static final ImageRef   rankIcons  = GameScreen.statIcon;   // 7x7 cells, picked by the row's value (0..2)
    public static final ImageRef   avatarIcons = GameScreen.trsIcon;   // tiles for the header band
    public static final ImageRef   levelIcons  = GameScreen.appIcon;   // 12x14 cells, picked by the row's rank
    public static String[]         labels;       // optional header labels, indexed by rank
    public static NamedAction      roomMenu;       // join entry of the menu, set in the constructor

    /* ================ Instance fields ================ */
    public Vector<CharacterData>   items  = new Vector<>();
    public boolean                 isOwner;
    public int                     scrollOffset;  // target scroll position
    public int                     scrollPos;     // current scroll position, eased toward scrollOffset
    public int                     scrollFraction; // fractional remainder of the easing step
    public int                     maxScroll;
    public int                     selectedIndex;
    public int                     savedScroll = 0;       // scroll position when the drag started
    public boolean                 hasSavedScroll = false;

    /* ================ Constants / helpers ================ */
    public static int visibleRowCount() { return Math.max(1, GameController.screenHeight-bottomBarHeight); }

    /**
     * Header rows (isLocked) are always 3 px taller than room rows: 43 vs 40 on first run,
     * tabHeight+3 vs tabHeight otherwise.
     */
    public static int itemHeight(CharacterData row){
        // Header rows are a little taller than room rows.
        if(row.isLocked()){
            return GameController.firstRun ? 43 : (tabHeight+3);
        }
        return GameController.firstRun ? 40 : tabHeight;
    }

    /**
     * Outside owner mode this builds a new vector, so the caller's vector is left as it was; in
     * owner mode items refers to the caller's vector itself.
     */
    public final void setItems(Vector itemList){
        if(!isOwner){
            // Rebuild the list in two passes:
            //   pass 1 — sort by rank byte ascending; ties broken by state byte ascending
            //   pass 2 — emit a header row at each rank-group boundary, then the sorted rows
            // Consecutive rows with identical rank produce exactly one header above them.
            Vector<CharacterData> sorted = new Vector<>();
            for(int i=0; i<itemList.size(); i++){
                CharacterData r = (CharacterData)itemList.elementAt(i);
                // Null rows and rows that are already headers are dropped, so headers are never
                // duplicated when a built list is passed back in.
                if(r==null || r.isLocked()) continue;
                // Insertion into sorted list: walk from tail backward until
                // we find the proper insertion point for (rank asc, state asc)
                int j = sorted.size();
                while(j>0){
                    CharacterData prev = (CharacterData)sorted.elementAt(j-1);
                    int qr = r.rank&0xFF, pr = prev.rank&0xFF;
                    // Ranks and states are compared as unsigned bytes, so a rank byte of -1 sorts
                    // as 255. Stopping on "<=" keeps rows with equal keys in arrival order.
                    if(pr<qr || (pr==qr && (prev.state&0xFF)<=(r.state&0xFF))) break;
                    j--;
                }
                sorted.insertElementAt(r, j);
            }
            // Pass 2: emit sorted rows and group headers
            // Header row: state=-1, rank=the group's rank byte
            Vector<CharacterData> grouped = new Vector<>();
            // No masked rank (0..255) equals -1, so the first row always gets a header. Example:
            // (rank,state) (2,5),(0,1),(2,3) become H0,(0,1),H2,(2,3),(2,5).
            int lastRank = -1;
            for(int i=0; i<sorted.size(); i++){
                CharacterData r = (CharacterData)sorted.elementAt(i);
                int rk = r.rank&0xFF;
                if(rk!=lastRank){
                    CharacterData hdr = new CharacterData();
                    hdr.state = -1; hdr.rank = r.rank;
                    grouped.addElement(hdr); lastRank = rk;
                }
                grouped.addElement(r);
            }
            itemList = grouped;
        }
        items = itemList;
        // Order matters: clampScroll reads selectedIndex and maxScroll, so both are set first.
        scrollOffset=0; scrollPos=0; scrollFraction=0;
        selectedIndex=firstSelectableIndex();
        int total=0;
        for(int i=0;i<items.size();i++) total += itemHeight(items.elementAt(i));
        // maxScroll is total content height minus viewport height, never negative. Example:
        // 43+40+40+40=163 px in a 100 px viewport gives 63.
        maxScroll=Math.max(0,(total-visibleRowCount()));
        clampScroll();
    }

    @Override
    public final void activateButton(int key){
        int d = keyToDirection(key);
        int step = -1;
        // Only the four directions -1..-4 move the selection; every other key goes to the base
        // class.
        if(d!=-1 && d!=-2 && d!=-3 && d!=-4) {
            super.activateButton(key);
        } else {
            releaseKey(d);
            if(items.size()!=0 && firstSelectableIndex()>=0) {
                // Directions -1 and -3 step back, -2 and -4 step forward.
                if(d!=-1 && d!=-3) step = 1;
                int next = selectedIndex;
                // Move to the next selectable row, skipping headers and wrapping around.
                for(int n=0; n<items.size(); n++) {
                    // Adding size keeps the operand non-negative, because Java's % keeps the sign
                    // of the dividend. Example: size 5, row 0, step -1 gives 4.
                    next = (items.size()+(next+step)) % items.size();
                    if(!items.elementAt(next).isLocked()) {
                        selectedIndex = next;
                        clampScroll();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void updateHover(int screenX, int topY, int pointerIndex){
        super.updateHover(screenX, topY, pointerIndex);

        // Dragging only scrolls while the pointer is inside the list viewport.
        if(GameController.pointerDownY[pointerIndex] >= 0 && GameController.pointerDownY[pointerIndex] < visibleRowCount()) {
            // Snapshot the scroll position once per drag
            if(!hasSavedScroll) { savedScroll = scrollPos; hasSavedScroll = true; }
            // The target is the scroll at drag start plus the pointer's travel from topY. Example:
            // saved 100, pointer 80, topY 50 gives 130, then it is clamped to 0..maxScroll.
            scrollOffset = savedScroll + GameController.pointerDownY[pointerIndex] - topY;
            if(scrollOffset < 0) scrollOffset = 0;
            if(scrollOffset > maxScroll) scrollOffset = maxScroll;
        }
    }

    @Override
    public final void updateHoverIdle(int screenX, int startY, int pointerIndex){
        super.updateHoverIdle(screenX, startY, pointerIndex);
    }

    @Override
    public final void handleSelection(int screenX, int startY, int pointerIndex){
        super.handleSelection(screenX, startY, pointerIndex);
        // Clearing the flag makes the next drag take a fresh snapshot.
        hasSavedScroll = false;

        // Find the row under the tap.
        int slot = -1;
        int rowBottom = 0;
        // curY is the tap in content coordinates. Example: heights 43,40,40, scrollPos 30, startY
        // 60 give curY 90, which is below 123, so slot 2. Above the content or past the last row,
        // slot stays -1.
        for(int curY = scrollPos + startY, i=0; i<items.size(); i++) {
            rowBottom += itemHeight(items.elementAt(i));
            if(curY < rowBottom) {
                slot = (curY >= 0) ? i : -1;
                break;
            }
        }

        if(GameController.currentScreen != this) return;
        // Taps are ignored while input is locked, outside the viewport, or on a header row.
        if(!app.game.GameScreen.inputLocked && startY>=0 && startY<visibleRowCount() && slot>=0 && slot<items.size() && !items.elementAt(slot).isLocked()) {
            // A tap on the selected row fires the middle button, or the upper one if there is none
            if(slot == selectedIndex) {
                if(middleButton != null) {
                    // Without pendingSave a tap on the selected row changes nothing.
                    if(GameController.pendingSave) middleButton.action.run();
                } else if(upperButton != null && GameController.pendingSave) {
                    upperButton.action.run();
                }
            }
            if(slot >= 0 && slot < items.size()) selectedIndex = slot;
        }
    }

    // Layout: background tile strip → clipped room list → action buttons
    @Override
    public final void render(SpriteCanvas g){
        Backdrop.draw(g);
        HudRenderer.drawIcons(g);

        // Background strip
        for(int i=0;i<=GameController.screenWidth;i+=32) g.drawTileAt(i, GameController.screenHeight-62, 0, TeamScreen.backgroundImage, false);

        // clip to the room list viewport
        g.setScissor(0, 0, GameController.screenWidth, visibleRowCount());
        // This is drawn before the translate, so the message stays fixed in the viewport.
        if(items.size()==0) TextRenderer.defaultFont.drawText(GameController.centerX, Math.max(20, visibleRowCount()/2), 2, g, "Chưa có phòng. Chọn Menu để cập nhật.");

        // Rows are laid out from y=0 in content space; the translate applies the scroll.
        g.translate(0, -scrollPos);
        int rowTop = 0;
        for(int i=0; i<items.size(); i++) {
            CharacterData r = items.elementAt(i);
            final int h = itemHeight(r);
            if(i == selectedIndex && !r.isLocked()) {
                g.setColorRgb(0xFFDB49);
                g.fillRect(1, rowTop, GameController.screenWidth-2, h, true);
            }
            boolean locked = r.isLocked();
            if(!locked) {
                // rank icon column
                if(levelIcons != null && levelIcons.image != null) {
                    // Ranks past the last cell reuse the last icon. A sheet shorter than one cell
                    // draws nothing.
                    final int cells = levelIcons.image.height / 14;
                    final int cellIdx = Math.max(0, Math.min(cells-1, r.rank&0xFF));
                    if(cells > 0) g.drawTile(levelIcons, 0, cellIdx*14, 12, 14, 0, 10, rowTop+6, 0, true);
                }
                // Title: unnamed rows show the room prefix and number
                String title = Rand.isBlank(r.title) ? (Strings.roomPrefix[0]+" "+(r.state&0xFF)) : r.title;
                int nlX = 30, nlY = rowTop+5;
                TextRenderer.defaultFont.drawText(nlX, nlY, 0, g, title);
                // The note is right-aligned at the screen edge and the count 35 px left of it.
                if(r.slot != -1) TextRenderer.defaultFont.drawText(GameController.screenWidth-5, nlY, 1, g, r.note);
                if(r.count != 0) TextRenderer.defaultFont.drawText(GameController.screenWidth-35, nlY, 1, g, r.count+" "+Strings.unitA[0]);
                // Right-side icon (non-owner mode only)
                if(!isOwner && rankIcons != null && rankIcons.image != null){
                    int ri = r.value;
                    // A row value of 2 needs a sheet at least 21 px tall.
                    if(ri>=0 && ri<=2 && rankIcons.image.height>=((ri+1)*7))
                        g.drawTile(rankIcons, 0, ri*7, 7, 7, 0, GameController.screenWidth-20, rowTop+9, 0, true);
                }
            } else {
                // Group header band
                g.setColorRgb(0x24496D);
                g.fillRect(0, rowTop, GameController.screenWidth, h, true);
                // avatarIcons tiled across the band; a second row when firstRun
                if(avatarIcons != null && avatarIcons.image != null) for(int xi=0; xi<=GameController.screenWidth/avatarIcons.image.width; xi++){
                    g.drawTileAt(xi*avatarIcons.image.width, rowTop+2, 0, avatarIcons, true);
                    if(GameController.firstRun) g.drawTileAt(xi*avatarIcons.image.width, rowTop+23, 0, avatarIcons, true);
                }
                // Header text (uppercase): title or label from rank byte
                String bandText;
                // Header text comes from the row title, then labels[rank], then the built-in names
                // for ranks 7, 5 and 0, then the generic text with the rank.
                if(!Rand.isBlank(r.title)) bandText = r.title;
                else {
                    int p = r.rank&0xFF;
                    bandText = (labels!=null && p<labels.length && !Rand.isBlank(labels[p]))
                        ? labels[p]
                        : (p==7?"PHÒNG ĐẤU ĐỘI":(p==5?"PHÒNG ĐẤU TRÙM":(p==0?"PHÒNG SƠ CẤP":(TextureEnums.concatWithInt("PHÒNG CẤP ", p))))); 
                }
                TextRenderer.titleFont.drawText(10, rowTop+9, 0, g, (bandText).toUpperCase());
            }
            // This must add the same itemHeight values as setItems and the tap hit test, or hits
            // and rows drift apart.
            rowTop += h;
        }

        // Both the translate and the scissor are undone before super.render, so buttons are
        // neither shifted nor clipped.
        g.translate(0, scrollPos);
        g.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);

        // action buttons
        super.render(g);
    }

    @Override
    public final void onTouch(int width, int height){
        int total=0;
        for(int i=0;i<items.size();i++) total += itemHeight(items.elementAt(i));
        // maxScroll is recomputed for the new viewport inside the expression, before scrollPos is
        // clamped against it.
        scrollPos=Math.max(0,Math.min(maxScroll=Math.max(0,total-visibleRowCount()),scrollPos));
        scrollOffset=Math.max(0,Math.min(maxScroll,scrollOffset));
        clampScroll();
    }

    @Override
    public final void show(){
        super.show();
    }

    @Override
    public final void onHide(){
        HudRenderer.updateIcons();
    }

    /**
     * This only applies outside owner mode and only to room rows. A null label is stored as "".
     */
    public final void setItemName(String label, int slot) {
        // Header rows are left unchanged
        if(!isOwner && slot>=0 && slot<items.size()) { CharacterData r = items.elementAt(slot); if(!r.isLocked()) r.title = (label==null?"":label); }
    }

    /** Moves scrollPos about a quarter of the way toward scrollOffset and pulls the target back when overscrolled. */
    @Override
    public final void update(){
        int pos=scrollPos, target=scrollOffset;
        if(pos!=target){
            // Fixed point with 4 fraction bits: each call moves a quarter of the gap and keeps the
            // low 4 bits. Example: 0 toward 10 gives acc 40, so +2 with fraction 8.
            int acc=scrollFraction+((target-pos)<<2);
            // The arithmetic shift floors and &0xF keeps a non-negative remainder, so moving down
            // works too. Example: -40 gives -3 and fraction 8.
            scrollPos=pos+(acc>>4);
            scrollFraction=acc&0xF;
        }
        // When overscrolled past either end, the target snaps back to 0 or maxScroll once the
        // position is close.
        if(Math.abs(target-scrollPos)<15 && scrollPos<0) scrollOffset=0;
        if(Math.abs(scrollOffset-scrollPos)<10 && scrollPos>maxScroll) scrollOffset=maxScroll;
    }

    /** Clamp scrollOffset so the selected row is fully visible. */
    public final void clampScroll(){
        // With no valid selection, the scroll target is left alone.
        if(selectedIndex<0||selectedIndex>=items.size()) return;
        int start=0;
        for(int i=0;i<selectedIndex && i<items.size();i++) start += itemHeight(items.elementAt(i));
        int end=start+itemHeight(items.elementAt(selectedIndex));
        if(start<scrollOffset) scrollOffset=start;
        // For a row taller than the viewport this bottom check wins, so the row's bottom edge is
        // shown.
        if(end>scrollOffset+visibleRowCount()) scrollOffset=end-visibleRowCount();
        scrollOffset=Math.max(0,Math.min(maxScroll,scrollOffset));
    }

    /** Return the first row that is not a group header, or -1. */
    public final int firstSelectableIndex(){
        for(int i=0;i<items.size();i++) if(!items.elementAt(i).isLocked()) return i;
        return -1;
    }

    public RoomListScreen(){
        middleButton=new NamedAction(Strings.selectText[0], new Action(){public void run(){
            if(selectedIndex>=0&&selectedIndex<items.size()){
                // Header rows (state -1) do nothing
                CharacterData row=(CharacterData)items.elementAt(selectedIndex);
                // setItems builds header rows with state -1.
                if(row.state==-1) return;
                if(isOwner) {
                    TeamScreen.gameMode=row.rank;
                    // In owner mode a row with slot -1 sends action 1 with its rank; any other row
                    // joins with its state and slot.
                    if(row.slot==-1) GameClient.getInstance().requestRoomAction((byte)1, row.rank, null);
                    else {
                        AreaListScreen.setInfoText("", row.slot);
                        TeamScreen.gold=row.state;
                        GameClient.getInstance().sendRoomJoin(row.state,row.slot,"");
                    }
                    GameController.showCancelDialog(Strings.closeText[0]);
                }else{
                    GameClient.getInstance().requestAreaList(row.state);
                    GameController.showCancelDialog(Strings.closeText[0]);
                    // reset the area list's selection and scroll
                    AreaListScreen.selectedIndex=0; AreaListScreen.scrollTarget=0; AreaListScreen.scrollPos=0; AreaListScreen.scrollRemainder=0;
                    TeamScreen.gameMode=row.rank;
                }
            }
        }});
        // The field is static, so each new screen replaces the menu entry.
        roomMenu=new NamedAction(Strings.joinText[0], new RoomJoinAction());
        upperButton=new NamedAction("Menu", new Action(){public void run(){
            // A new menu list is built every time Menu opens: refresh, then join.
            Vector<NamedAction> acts=new Vector<>();
            acts.addElement(new NamedAction(Strings.refreshText[0], new Action(){public void run(){
                // Refresh in owner mode sends action 0 with rank -1.
                if(isOwner) GameClient.getInstance().requestRoomAction((byte)0, (byte)-1, null);
                else GameClient.getInstance().requestRoomList();
                GameController.showCancelDialog(Strings.closeText[0]);
            }}));
            acts.addElement(roomMenu);
            GameController.menuList.layout(0, acts);
        }});
        lowerButton=new NamedAction(Strings.backText[0], new Action(){public void run(){
            Strings.reset();
            GameController.hideDialog();
            if(isOwner) GameController.gameCanvas.selectIndex(1);
            else {
                MenuScreen m=GameController.gameCanvas;
                m.visibleFlag=false; m.setPosition(1,0); m.pageIndex=1; m.setRange(1,MenuScreen.entries.length); m.show();
            }
        }});
    }
}
