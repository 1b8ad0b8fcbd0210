package game.ui;

import java.util.Vector;
import app.game2.ClientState;
import app.game2.CountdownTimer;
import app.game2.GridCell;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.render.Projectile;
import app.state.GameController;
import entity.Monster;
import game.bullet.TileFont;
import game.level.Backdrop;

/**
 * A fixed 12-cell grid, `columns` wide. Keys or taps move the selection, and cells animate until
 * revealed.
 */
public final class SlotGridScreen extends BaseScreen {
    // ── Static text / per-slot values ───────────────────────────────
    public static String[] slotData;     // text lines drawn centered at the top
    public int[] slotLevels = new int[12];         // reset to zeros on show

    // ── Instance state ──────────────────────────────────────────────
    public final GridCell[] slots = new GridCell[12]; // one cell per grid position
    public final int columns;
    public final int cellWidth;
    public final int originX;
    public int originY;
    public int cursorX, cursorY;
    public int selectedSlot;
    public boolean locked;
    public int blinkCounter = 0;
    public boolean blinking;

    @Override
    public void activateButton(int key){
        int d = keyToDirection(key);
        // A direction of 0 goes to the base class. -1/-2 move one row up/down, -3 moves back one
        // cell, anything else moves forward one.
        if(d!=0){
            releaseKey(d);
            // While locked, direction keys are consumed but the selection stays put.
            if(!locked) {
                int delta=-1;
                if(d==-1) delta=-columns;
                else if(d==-2) delta=columns;
                else if(d!=-3) delta=1;
                selectedSlot = wrapIndex(selectedSlot, delta, Math.min(12,slots.length));
                // Example: 4 columns, cell 50 and slot 6 give column 2, row 1, so the cursor sits
                // at originX+100, originY+50.
                cursorX = selectedSlot%columns*cellWidth+originX;
                cursorY = selectedSlot/columns*cellWidth+originY;
            }
            return;
        }
        super.activateButton(key);
    }

    public final GridCell findSlot(int codeId){
        for(int i=0;i<slots.length;i++) if(slots[i]!=null&&slots[i].slotIndex==codeId) return slots[i];
        return null;
    }

    public final void placeSlot(GridCell slot){
        // slotIndex must be 0..11 or this throws; any cell already there is replaced.
        slots[slot.slotIndex]=slot;
    }

    // Optional overlay painted over the grid; dropped once its countdown runs out.
    public static CountdownTimer overlay;

    @Override
    public final void updateHover(int movementX, int offsetY, int pointerIndex){ super.updateHover(movementX, offsetY, pointerIndex); }
    @Override
    public final void updateHoverIdle(int movementX, int offsetY, int pointerIndex){ super.updateHoverIdle(movementX, offsetY, pointerIndex); }
    @Override
    public final void handleSelection(int movementX, int offsetY, int pointerIndex){
        // Adding half a cell rounds the tap to the nearest cell centre. Division truncates toward
        // zero, so taps up to half a cell left of or above the grid still count as column or row
        // 0. Only n in 0..11 is selected.
        super.handleSelection(movementX, offsetY, pointerIndex); int n = (GameController.pointerY[pointerIndex]-originY+cellWidth/2)/cellWidth*columns+(GameController.pointerX[pointerIndex]-originX+cellWidth/2)/cellWidth; if(n!=-1){
                if(n==selectedSlot&&middleButton!=null&&GameController.pendingSave) middleButton.action.run();
                if(n>=0&&n<12) selectedSlot=n;
            }}

    @Override
    public final void render(SpriteCanvas g){
        Backdrop.draw(g);
        // Text lines centered at the top, 20 px apart
        for(int i=0;i<slotData.length;i++) TextRenderer.smallFont.drawText(GameController.screenWidth/2, i*20+5, 3, g, slotData[i]);
        if(overlay!=null) overlay.paint(g);
        // 12 cells in a columns-wide grid starting at (originX, originY)
        // The selected cell gets an outline 2 px larger than the box image
        for(int i=0,tx=0,ty=0;i<12;i++){
            int cx=tx*cellWidth+originX, cy=ty*cellWidth+originY;
            if(i==selectedSlot&&!locked) {
                // The cursor is refreshed here so it follows taps as well as keys.
                cursorX=cx; cursorY=cy;
                g.setColorRgb(0x337DFF);
                int s=Monster.boxImage.image.width;
                g.fillRect(cx-2-s/2, cy-2-s/2, s+4, s+4, false);
            }
            GridCell slot=slots[i];
            if(slot!=null) {
                // Store the cell position and render the content by kind
                slot.posX=cx; slot.posY=cy;
                if(slot.active) {
                    if(slot.kind==0 || slot.kind==1) TextRenderer.defaultFont.drawText(cx, cy, 3, g, slot.label);
                    if(slot.kind==3) { TileFont.drawTile(slot.itemKind, cx-8, cy-8, g); TextRenderer.defaultFont.drawText(cx+8, cy+6, 3, g, slot.label); }
                    if(slot.kind==2 && slot.icon!=null) { g.drawTileAt(cx, cy, 3, slot.icon, false); TextRenderer.defaultFont.drawText(cx+8, cy+6, 3, g, slot.label); }
                } else {
                    // Not yet revealed: box image shifted by the current animation frame
                    g.drawTileAt(cx+slot.frames[slot.frameIndex], cy, 3, Monster.boxImage, false);
                }
            } else {
                g.drawTileAt(cx, cy, 3, Monster.boxImage, false);
            }
            if(++tx==columns){tx=0; ty++;}
        }
        { ClientState v=Strings.clientState; String s=v.vx+" "+Strings.unitA[0]+" - "+v.vy+" "+Strings.unitB[0]; TextRenderer.defaultFont.drawText(5, GameController.screenHeight-bottomBarHeight-tabHeight-20, 0, g, s); }
        for(int i=0;i<GameScreen.effects.size();i++) GameScreen.effects.elementAt(i).draw(g);
        super.render(g);
    }

    /** Show the slot grid and set up its buttons. */
    @Override
    public final void show(){
        // The mask list and slotLevels start empty on every show.
        GameScreen.effects=new Vector(); slotLevels = new int[12];
        if(locked) {
            // View-only mode: single Close button, no other commands
            lowerButton=new NamedAction(Strings.doneText[0], new MenuBackAction(this));
            upperButton=null; middleButton=null;
        } else {
            // Input mode: reset the cells' animation flags, then Next/Done buttons
            if(slots!=null) for(int i=0;i<slots.length;i++) if(slots[i]!=null){ slots[i].active=false; slots[i].running=false; }
            middleButton=new NamedAction(Strings.nextText[0], new LevelSelectAction(this));
            upperButton=new NamedAction("Xong", new ExitAction(this));
            lowerButton=null;
        }
        super.show();
    }

    @Override
    public final void onHide(){
        // Blink runs for 20 ticks
        if(blinking){ if(++blinkCounter==20){ blinkCounter=0; blinking=false; } }
        if(overlay!=null) {
            overlay.tick();
            // The overlay is dropped once the shared countdown goes below zero.
            if(CountdownTimer.countdown<0) overlay=null;
        }
        // Per-cell frame animation; a blinking cell is revealed after 15 ticks
        for(int b=0;b<12;b++) { GridCell slot=slots[b]; if(slot==null||!slot.running) continue;
            slot.frameTick++;
            slot.frameIndex++;
            if(slot.frameIndex==slot.frames.length) slot.frameIndex=0;
            // A kind 2 cell keeps animating but is never revealed until it has an icon.
            if(slot.kind==2 && slot.icon==null) continue; // kind 2 waits for its icon
            // A blinking cell is revealed no earlier than its 16th tick; it then stops animating
            // and spawns a Projectile 6 px below its centre.
            if(slot.frameTick>15&&slot.blinking) {
                slot.running=false;
                slot.active=true;
                slot.blinking=false;
                new Projectile((byte)1, slot.posX, slot.posY+6);
            }
        }
        for(int v=0;v<GameScreen.effects.size();v++) GameScreen.effects.elementAt(v).update();
    }

    public SlotGridScreen(){
        // Cells are 40 px below width 240, otherwise 50.
        int slotSize=GameController.screenWidth<240?40:50;
        columns=4;
        cellWidth=slotSize;
        // This centres the 4 columns. Example: width 240, cell 50 gives (240-200)/2+25 = 45, so
        // cell centres are at x 45..195.
        originX=(GameController.screenWidth-columns*cellWidth)/2+cellWidth/2;
        // The top is 70 px when the screen is taller than or as tall as it is wide, 40 px
        // otherwise, plus half a cell. Below width 200 it becomes 25 plus half a cell, e.g. 45 for
        // cell 40.
        originY=GameController.screenWidth<=GameController.screenHeight?70:40;
        originY+=cellWidth/2;
        // Narrow screens start the grid just below the top
        if(GameController.screenWidth<200) originY=cellWidth/2+25;
    }
}
