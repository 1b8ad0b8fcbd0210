/*
 * Shows a paged, scrollable list of ClientState entries and sends paging and entry requests to the
 * server. setItems must run first: it installs the entries and the mode, builds the three buttons,
 * and works out row height and scroll limit. Keys, drags, taps and horizontal swipes change the
 * selection, scrollTarget or page, and onHide eases scrollPos toward scrollTarget, which render
 * uses as its offset. Paging sends a request chosen by mode and sets moved, so the next enter
 * resets the selection and scroll to the top.
 */
package game.ui;

import app.game.ServerList;
import app.game2.Action;
import app.game2.ClientState;
import app.game2.Menu;
import app.game2.TextRenderer;
import app.io.ConnectionManager;
import app.io.NamedAction;
import app.io.Packet;
import app.net.GameClient;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.net.TextureEnums;
import app.render.HudRenderer;
import app.state.GameController;
import entity.Monster2;
import game.level.Backdrop;
import java.io.IOException;
import java.util.Vector;

public final class ItemListScreen extends BaseScreen {
    /**
     * Holds ClientState entries; selected indexes into it, and every access checks the index
     * against its size first.
     */
    public Vector items = new Vector();
    /**
     * Page number for requests: prevPage and nextPage send page-1 and page+1, while actionCommand
     * resends page itself.
     */
    public int page;
    public int selected;
    /**
     * Chooses the request type, row layout and header. A mode of 0 or less is negated into both
     * the request byte and the label index; modes 2 and 3 never page; mode 5 gets taller rows.
     */
    public int mode = 0;
    /**
     * scrollTarget is where scrolling is heading; scrollPos is the drawn offset that onHide moves
     * toward it; maxScroll bounds both and is never below 0.
     */
    public int scrollTarget;
    public int scrollPos;
    public int maxScroll;
    /**
     * Set by paging and cleared by actionCommand; when set, enter starts the list again at the
     * first row.
     */
    public boolean moved;
    /**
     * 40 pixels normally, 70 in mode 5; it converts between row index and scroll pixels.
     */
    public int itemHeight = 40;
    public final String[] modeTitles = Strings.listModeTitles[0];
    public BaseScreen parent;
    public String headerText;
    /**
     * savedScroll is the scrollPos captured when a drag starts; scrollSaved stays true until
     * handleSelection clears it, so each drag captures it only once.
     */
    public int savedScroll = 0;
    public boolean scrollSaved = false;

    /**
     * Offered only in the mode 2 menu; opens a text prompt whose result goes to FindFriendAction
     * and makes that screen the current dialog.
     */
    public final NamedAction addCommand = new NamedAction(Strings.addLabel[0], new Action() {
        @Override
        public final void run() {
            GameController.battleScreen.showInput(Strings.friendNamePrompt[0], new FindFriendAction(), new ImageLoader(), 3);
            Menu menu = GameController.battleScreen;
            GameController.currentDialog = menu;
        }
    });
    /**
     * Repeats the request for the current page, or in mode 3 a toggle; outside mode 2 it is the
     * upper button itself.
     */
    public final NamedAction actionCommand = new NamedAction(Strings.U[0], new Action() {
        @Override
        public final void run() {
            ItemListScreen outer = ItemListScreen.this;
            ItemListScreen.this.moved = false;
            if (outer.mode <= 0) {
                // For mode -2 and page 4 this sends sendTeamOrder(2, 4); this branch shows no wait
                // dialog.
                GameClient.getInstance().sendTeamOrder((byte) (-outer.mode), outer.page);
            } else if (outer.mode == 3) {
                GameClient.getInstance().sendToggle(-1, true);
                GameController.showCancelDialog(Strings.pleaseWaitText[0]);
            } else if (outer.mode == 5) {
                GameClient.getInstance().sendMemberAction((byte) outer.page, GameController.softKeyRight.entry.id);
                GameController.showCancelDialog(Strings.pleaseWaitText[0]);
            } else {
                GameClient.getInstance().sendSmallValue(outer.page);
                GameController.showCancelDialog(Strings.pleaseWaitText[0]);
            }
        }
    });
    public final NamedAction nextCommand = new NamedAction(Strings.nextLabel[0], new Action() {
        @Override
        public final void run() {
            ItemListScreen.this.nextPage();
        }
    });
    /**
     * Removes the selected entry by sending a type 33 packet holding its slot; with an empty list
     * or no valid selection nothing is sent.
     */
    public final NamedAction selectCommand = new NamedAction(Strings.removeFriendLabel[0], new Action() {
        @Override
        public final void run() {
            ItemListScreen outer = ItemListScreen.this;
            if (outer.selected >= 0 && outer.selected < outer.items.size()) {
                int id = ((ClientState) outer.items.elementAt(outer.selected)).slot;
                GameClient client = GameClient.getInstance();
                Packet packet = TextureEnums.createBuffer(client, (byte) 33);
                try {
                    packet.dataOut.writeInt(id);
                } catch (IOException e) {
                }
                ((ConnectionManager) client.handle).send(packet);
                // Closed only after send has taken the packet.
                packet.close();
                GameController.showCancelDialog(Strings.sendingText[0]);
            }
        }
    });

    public final void enter(BaseScreen parent) {
        this.parent = parent;
        if (this.moved) {
            this.selected = 0;
            this.scrollTarget = 0;
            this.scrollPos = 0;
        }
        // The static instance becomes the parent, which lowerButton falls back to when parent is
        // null.
        instance = parent;
        resetKeys();
        GameController.currentScreen = this;
        for (int i = 0; i < this.items.size(); i++) {
            ClientState state = (ClientState) this.items.elementAt(i);
            // Each listed entry's sprite is passed to useItem on entry.
            GameClient.getInstance().useItem(state.sprite);
        }
    }

    @Override
    public final void activateButton(int key) {
        // A result of 0 means the key is not a direction, so the base class handles it.
        int action = keyToDirection(key);
        if (action == 0) {
            super.activateButton(key);
            return;
        }
        releaseKey(action);
        if (action == -1 || action == -2) {
            int delta = action == -1 ? -1 : 1;
            // Up is -1 and down is +1; the item count bounds the new index.
            this.selected = wrapIndex(this.selected, delta, this.items.size());
            // Visible list height; for a 320 pixel screen with a 40 pixel bottom bar and a 20
            // pixel tab this is 235.
            int viewport = GameController.screenHeight - bottomBarHeight - tabHeight - 25;
            this.scrollTarget = clampScroll(this.selected, this.itemHeight, viewport, this.scrollTarget, this.maxScroll);
            return;
        }
        // Any other direction pages: -4 goes forward, the rest go back while page is above 0. Both
        // are ignored in modes 2 and 3 and on an empty list.
        if (this.mode != 2 && this.mode != 3 && this.items.size() > 0) {
            if (action == -4) {
                this.nextPage();
            } else if (this.page > 0) {
                this.prevPage();
            }
        }
    }

    @Override
    public final void updateHover(int x, int y, int pointerIndex) {
        super.updateHover(x, y, pointerIndex);
        if (!this.scrollSaved) {
            this.savedScroll = this.scrollPos;
            this.scrollSaved = true;
        }
        // Dragging scrolls by the pointer's travel from where it went down: down at 200, now at
        // 150, with 30 saved gives a target of 80.
        this.scrollTarget = GameController.pointerDownY[pointerIndex] - y + this.savedScroll;
        if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
        }
        if (this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
        }
    }

    @Override
    public final void updateHoverIdle(int x, int y, int pointerIndex) {
        super.updateHoverIdle(x, y, pointerIndex);
    }

    @Override
    public final void handleSelection(int x, int y, int pointerIndex) {
        super.handleSelection(x, y, pointerIndex);
        // Ends the drag so the next one captures scrollPos afresh.
        this.scrollSaved = false;
        if (GameController.currentScreen == this) {
            int listTop = tabHeight + 25;
            int listBottom = GameController.screenHeight - bottomBarHeight - tabHeight - 25;
            if (GameController.isPointerInside(0, listTop, width, listBottom, pointerIndex)) {
                // Turns the tap into a row index in list coordinates: scrollTarget 80, y 150 and
                // tabHeight 20 give (80 + 150 - 45) / 40 = 4. Math.max avoids dividing by zero.
                int tapRow = (this.scrollTarget + y - (tabHeight + 25)) / Math.max(1, this.itemHeight);
                // Tapping the already selected row triggers its action
                if (tapRow == this.selected) {
                    // The middle button takes priority, and either button runs only while
                    // pendingSave is true. This check uses the selection from before the tap.
                    if (this.middleButton != null) {
                        if (GameController.pendingSave) {
                            this.middleButton.action.run();
                        }
                    } else if (this.upperButton != null && GameController.pendingSave) {
                        this.upperButton.action.run();
                    }
                }
                // Taps below the last row or above the first leave the selection unchanged.
                if (tapRow >= 0 && tapRow < this.items.size()) {
                    this.selected = tapRow;
                }
                if (GameController.isPointerInside(0, 0, width, GameController.screenHeight - bottomBarHeight, pointerIndex)) {
                    int minSwipeDx = 50;
                    // A horizontal move of more than 50 pixels counts as a swipe: rightward goes
                    // forward, leftward back. Swipes are ignored when serverFlag is 2 or when they
                    // begin outside the list area.
                    if (Math.abs(x - GameController.pointerDownX[pointerIndex]) > minSwipeDx && ServerList.serverFlag != 2) {
                        if (x > GameController.pointerDownX[pointerIndex]) {
                            this.nextPage();
                        } else {
                            this.prevPage();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void render(SpriteCanvas gfx) {
        Backdrop.draw(gfx);
        HudRenderer.drawIcons(gfx);
        // Tiles a floor strip every 32 pixels across the width, 62 pixels above the bottom.
        for (int tileX = 0; tileX <= GameController.screenWidth; tileX += 32) {
            gfx.drawTileAt(tileX, GameController.screenHeight - 62, 0, TeamScreen.backgroundImage, false);
        }

        int listTop = tabHeight + 25;
        // Together these two translations put row 0 at the list top, shifted up by the eased
        // scroll offset.
        gfx.translate(0, listTop);
        gfx.translate(0, -this.scrollPos);
        int yPos = 0;

        for (int idx = 0; idx < this.items.size(); idx++) {
            ClientState state;
            String nameStr;
            String detailStr;
            if (idx == this.selected) {
                gfx.setColorRgb(0xFFDB49);
                gfx.fillRect(0, yPos, GameController.screenWidth, this.itemHeight, true);
            }

            int itemTop = idx * this.itemHeight;
            // Recovers the visible top in list coordinates from the canvas offset. Only rows that
            // overlap one screen height from there are drawn, but yPos still advances past skipped
            // rows.
            int viewTop = -(gfx.offsetY / SpriteCanvas.scale);
            if (itemTop + this.itemHeight > viewTop && itemTop < viewTop + height) {
                state = (ClientState) this.items.elementAt(idx);
                nameStr = state.name;

                int offsetX;
                if (this.mode != 2 && this.mode != 5) {
                    offsetX = 0;
                } else {
                    offsetX = 9;
                }

                // Gold 120 with distance 3 and energy 5 gives "120.<stage name> (3+5%)". Energy -5
                // gives "(3-5%)", because the number supplies its own minus sign.
                detailStr = state.gold + "." + ClientState.names[state.stage];
                if (state.distance != 0) {
                    detailStr = detailStr + " (" + state.distance + (state.energy >= 0 ? "+" : "") + state.energy + "%)";
                }

                TextRenderer.smallFont.drawText(30 + offsetX, yPos + 3, 0, gfx, detailStr);
                if (state.text != null && state.text != "") {
                    TextRenderer.smallFont.drawText(GameController.screenWidth - 5, yPos + 19, 1, gfx, state.text);
                }

                int nameX = 30;
                // An icon pushes the name 15 pixels to the right.
                if (state.icon != null) {
                    gfx.drawTileAt(30, yPos + 20, 0, state.icon, true);
                    nameX = 45;
                }

                TextRenderer.smallFont.drawText(nameX, yPos + 19, 0, gfx, nameStr);
                byte kind = state.kind;
                int monsterY = 30;
                if (this.mode != 5) {
                    monsterY = 35;
                }

                Monster2.drawSprite(kind, 0, 12, yPos + monsterY, 2, state.primary, gfx);
                TeamScreen.drawIcon(state.stage, 22, (this.mode != 5 ? 10 : 5) + yPos, gfx);
                if (this.mode == 2 || this.mode == 5) {
                    // Index 0 is used for dead entries and index 1 otherwise.
                    gfx.drawTileAt(33, yPos + 12, 3, Sprites.iconArray[state.dead ? 0 : 1], false);
                }

                if (this.mode == 5) {
                    TextRenderer.smallFont.drawText(5, yPos + 35, 0, gfx, state.tagA);
                    TextRenderer.smallFont.drawText(5, yPos + 51, 0, gfx, state.tagB);
                    gfx.drawTileAt(GameController.screenWidth - 5, yPos + 20, 24, cupImage, false);
                    String hpText = String.valueOf(state.hp);
                    TextRenderer.smallFont.drawText(GameController.screenWidth - 10, yPos + 40, 1, gfx, hpText);
                }
            }

            yPos += this.itemHeight;
        }

        // Undoes the list translation so the header is drawn in screen coordinates over any rows
        // scrolled beneath it.
        gfx.translate(0, -(gfx.offsetY / SpriteCanvas.scale));
        gfx.setColorRgb(0x64CFFD);
        // A light band covers the whole header, and a darker tab strip is drawn over it from y 25.
        gfx.fillRect(0, 0, GameController.screenWidth, tabHeight + 25, false);
        gfx.setColorRgb(0x157ABA);
        gfx.fillRect(0, 25, GameController.screenWidth, tabHeight, false);
        String titleStr;
        String subtitleStr;
        if (this.mode != 5) {
            subtitleStr = Strings.O[0];
            if (this.mode > 0) {
                // Positive modes take their title from modeTitles. Modes of 0 or less use
                // menuLabels[7] at -mode and also draw headerText right-aligned.
                titleStr = this.modeTitles[this.mode];
                TextRenderer.titleFont.drawText(GameController.screenWidth / 2, 3, 17, gfx, titleStr);
                TextRenderer.bodyFont.drawText(10, 28, 0, gfx, subtitleStr);
            } else {
                titleStr = MenuScreen.menuLabels[7][-this.mode];
                TextRenderer.titleFont.drawText(GameController.screenWidth / 2, 3, 17, gfx, titleStr);
                // Only when the label equals this exact text is a cup icon drawn 60 pixels left of
                // centre.
                if (MenuScreen.menuLabels[7][-this.mode].equals("DANH S\u00c1CH")) {
                    gfx.drawTileAt(GameController.screenWidth / 2 - 60, 4, 0, cupImage, false);
                }

                TextRenderer.bodyFont.drawText(10, 28, 0, gfx, subtitleStr);
                TextRenderer.bodyFont.drawText(GameController.screenWidth - 10, 28, 1, gfx, this.headerText);
            }
        } else {
            subtitleStr = GameController.softKeyRight.entry.title;
            TextRenderer.titleFont.drawText(10, 3, 0, gfx, Strings.listScreenTitle[0]);
            // A subtitle wider than the screen minus 20 pixels is cut to its first wrapped line
            // followed by "...".
            if (TextRenderer.bodyFont.measure(subtitleStr) > GameController.screenWidth - 20) {
                subtitleStr = TextureEnums.appendTwoStrings(new StringBuilder(), TextRenderer.bodyFont.wrap(subtitleStr, GameController.screenWidth - 20)[0], "...");
            }

            TextRenderer.bodyFont.drawText(10, 28, 0, gfx, subtitleStr);
        }

        // An empty list in mode 2 shows three fixed message lines in place of rows.
        if (this.items.size() == 0 && this.mode == 2) {
            TextRenderer.smallFont.drawText(GameController.centerX, 50, 2, gfx, Strings.friendListEmpty1[0]);
            TextRenderer.smallFont.drawText(GameController.centerX, 75, 2, gfx, Strings.friendListEmpty2[0]);
            TextRenderer.smallFont.drawText(GameController.centerX, 90, 2, gfx, Strings.friendListEmpty3[0]);
        }

        // Drawn last, so the base class content lies on top of the list and header.
        super.render(gfx);
    }

    @Override
    public final void onHide() {
        HudRenderer.updateIcons();
        // Ease the scroll position toward its target
        if (this.scrollPos != this.scrollTarget) {
            // Moves a quarter of the remaining gap on each call. From 0 toward 100 this gives 25,
            // then 43. A gap too small to yield a step is closed at once.
            int step = this.scrollTarget - this.scrollPos >> 2;
            // Because >> rounds toward negative infinity, a gap of -3 still gives a step of -1.
            // Only positive gaps of 1 to 3 are closed in one jump; downward moves end in single
            // steps.
            this.scrollPos += step != 0 ? step : this.scrollTarget - this.scrollPos;
        }
    }

    public final void prevPage() {
        this.moved = true;
        // The only page bound checked here is page > 0.
        if (this.mode != 2 && this.mode != 3 && this.page > 0) {
            // A mode of 0 or less sends no wait dialog, as in actionCommand.
            if (this.mode <= 0) {
                GameClient.getInstance().sendTeamOrder((byte) (-this.mode), this.page - 1);
            } else if (this.mode == 5) {
                GameClient.getInstance().sendMemberAction((byte) (this.page - 1), GameController.softKeyRight.entry.id);
                GameController.showCancelDialog(Strings.pleaseWaitText[0]);
            } else {
                GameClient.getInstance().sendSmallValue(this.page - 1);
                GameController.showCancelDialog(Strings.pleaseWaitText[0]);
            }
        }
    }

    /**
     * Mirrors prevPage with page + 1, but no upper page limit is checked here.
     */
    public final void nextPage() {
        this.moved = true;
        if (this.mode != 2 && this.mode != 3) {
            if (this.mode <= 0) {
                GameClient.getInstance().sendTeamOrder((byte) (-this.mode), this.page + 1);
            } else if (this.mode == 5) {
                GameClient.getInstance().sendMemberAction((byte) (this.page + 1), GameController.softKeyRight.entry.id);
                GameController.showCancelDialog(Strings.pleaseWaitText[0]);
            } else {
                GameClient.getInstance().sendSmallValue(this.page + 1);
                GameController.showCancelDialog(Strings.pleaseWaitText[0]);
            }
        }
    }

    /**
     * Replaces the list and mode, puts the selection and both scroll values back to 0, rebuilds
     * the buttons, and finally recomputes itemHeight and maxScroll from the new list.
     */
    public final void setItems(int newMode, Vector vec) {
        this.mode = newMode;
        this.items = vec;
        this.selected = 0;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        this.selected = 0;
        this.scrollTarget = this.selected;
        this.scrollPos = this.scrollTarget;
        // Opens the selected entry's detail by slot and name only when tickCounter is 0 or less;
        // otherwise it shows a message.
        this.middleButton = new NamedAction(Strings.viewLabel[0], new Action() {
            @Override
            public final void run() {
                ItemListScreen outer = ItemListScreen.this;
                if (outer.selected >= 0 && outer.selected < outer.items.size()) {
                    if (GameController.tickCounter > 0) {
                        GameController.showMessage(Strings.nothingSelectedText[0]);
                    } else {
                        ClientState state = (ClientState) outer.items.elementAt(outer.selected);
                        Strings.openDetail(state.slot, state.name, null);
                    }
                }
            }
        });
        // In mode 2 this opens a menu with the add command, plus the remove command when a row is
        // validly selected. Other modes use actionCommand directly.
        this.upperButton = newMode == 2 ? new NamedAction(Strings.U[0], new Action() {
            @Override
            public final void run() {
                ItemListScreen outer = ItemListScreen.this;
                Vector commands = new Vector();
                if (outer.mode == 2) {
                    commands.addElement(outer.addCommand);
                    if (outer.selected >= 0 && outer.selected < outer.items.size()) {
                        commands.addElement(outer.selectCommand);
                    }
                } else {
                    commands.addElement(outer.actionCommand);
                    commands.addElement(outer.nextCommand);
                }
                GameController.menuList.layout(0, commands);
            }
        }) : this.actionCommand;
        this.lowerButton = new NamedAction(Strings.T[0], new Action() {
            @Override
            public final void run() {
                ItemListScreen outer = ItemListScreen.this;
                // Returns to the parent, or else the static instance. If neither exists or it is
                // this screen, it falls back to gameCanvas.
                BaseScreen target = outer.parent != null ? outer.parent : BaseScreen.instance;
                if (target != null && target != outer) {
                    target.show();
                } else {
                    MenuScreen canvas = GameController.gameCanvas;
                    if (canvas != null) {
                        canvas.show();
                    }
                }
            }
        });
        int extraHeight = 0;
        if (newMode == 5) {
            extraHeight += 30;
        }

        this.itemHeight = extraHeight + 40;
        // Ten 40 pixel rows on a 320 pixel screen with tabHeight 20 and bottomBarHeight 40 give
        // 400 - 240 + 10 = 170. A short list gives a negative value, which becomes 0.
        this.maxScroll = vec.size() * this.itemHeight - (GameController.screenHeight - (tabHeight * 2 + bottomBarHeight)) + 10;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }
}
