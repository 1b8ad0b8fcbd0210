/*
 * Shows the current character's unequipped pieces of equipment as a scrolling grid, five equipment
 * slots around the character sprite, and a table of five computed stats with their differences.
 * The static allItems list holds every piece, and redistributeItems filters it into visibleItems,
 * which picked indexes. Keys (clampFocus) and taps (handleSelection) move picked, and the use
 * button writes the focused piece into Strings.clientState.primary.slots and recomputes points.
 * resetScreen must run first: it snapshots the slots into savedIds and originalItems. The save
 * button then either sends the changed heroIds in packet 102 or restores that snapshot.
 */
package game.ui;

import app.game2.Action;
import app.game2.ClientState;
import app.game2.EntryRegistry;
import app.game2.ItemDetailPanel;
import app.game2.Rand;
import app.game2.Rect;
import app.game2.TextRenderer;
import app.io.ConnectionManager;
import app.io.NamedAction;
import app.io.Packet;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.net.TextureEnums;
import app.state.GameController;
import entity.Monster2;
import gear.EquipRegistry;
import gear.Equipment;
import java.util.Vector;

public final class ItemShopScreen extends BasePanel {
   /**
    * Target scroll of the grid in pixels; clampFocus, updateHover and render set it, and onHide
    * eases scrollPosition towards it.
    */
   public static int scrollOffset;
   /**
    * Scroll that render actually applies; onHide moves it towards scrollOffset and keeps it
    * between 0 and the last row.
    */
   public static int scrollPosition;
   /**
    * Low four bits carried between easing steps in onHide, so fractions of a pixel are not lost.
    */
   public static int scrollRemainder;
   /**
    * Every piece the client knows of, shared by all instances; visibleItems is always rebuilt from
    * it.
    */
   public static Vector<Equipment> allItems = new Vector<>();
   public static ImageRef[] ITEM_ICONS = new ImageRef[5];
   /**
    * Index of the focused cell in visibleItems; getSelectedItem clamps it into range before use.
    */
   public int picked;
   public int pageCount;
   public int selectedSlot;
   public int priceX;
   public int detailScroller;
   public int detailOffset;
   public int scrollDelta;
   /**
    * Per slot, the spriteIndex chosen on this screen; the save button compares it with savedIds to
    * decide whether to ask the server.
    */
   public final int[] heroIds = new int[5];
   public Vector<Equipment> visibleItems = new Vector<>();
   /**
    * Per slot, the spriteIndex at the last snapshot, or -1 for an empty slot.
    */
   public final int[] savedIds = new int[5];
   public Vector savedItems = new Vector();
   /**
    * Deep copies of the slots at the last snapshot; restoreSlots copies them back.
    */
   public final Equipment[] originalItems = new Equipment[5];
   public final int width = GameController.screenWidth;
   /**
    * The five stat values drawn in the stats table, computed by recalculateStats.
    */
   public final int[] points = new int[5];
   public int detailWidth = -1;
   public String detailText = "";
   /**
    * Horizontal scroll of the price line: x is the offset and y the direction, 1 or -1, stepped by
    * scrollText.
    */
   public final Rect nameScroller = new Rect(0, 1);
   public final Rect nameDetailScroller = new Rect(0, 1);
   public final Equipment[] displayItems = new Equipment[5];
   public int scrollBase = 0;
   public boolean hoverMode = false;
   public int factor = 1;
   /**
    * Centres of the five slot boxes; entry i is the slot whose tier equals slotColor[i].
    */
   public final int[] slotX;
   public final int[] slotY;
   public final byte[] slotColor;
   public final NamedAction menuButton;
   public final NamedAction useButton;
   /**
    * Side of one grid cell in pixels, used both as row height and as column width.
    */
   public final int lineHeight;
   public final int lineColumns;
   public final int gridInset;

   public ItemShopScreen() {
      // The panel is 150 by 170 and centred in the area above the bottom bar; for example, with
      // screenHeight 320 and bottomBarHeight 40, top is 140 - 85 = 55.
      int centerX = this.width / 2;
      this.offsetX = centerX - 75;
      int top = (GameController.screenHeight - BaseScreen.bottomBarHeight) / 2 - 85;
      this.panelY = top;
      this.panelWidth = 150;
      this.panelHeight = 170;
      this.slotX = new int[]{centerX - 52, centerX - 77, centerX - 27, centerX - 37, centerX - 67};
      this.slotY = new int[]{top + 33, top + 55, top + 55, top + 83, top + 83};
      this.slotColor = new byte[]{0, 1, 2, 3, 4};
      // The menu is built each time it opens, so its entries follow the focused piece at that
      // moment.
      this.menuButton = new NamedAction("Menu", new Action() {
         public void run() {
            NamedAction detailAction = new NamedAction(Strings.DETAIL_LABEL[0], new Action() {
               public void run() {
                  ItemDetailPanel.show(ItemShopScreen.this.getSelectedItem());
               }
            });
            NamedAction selectAction = new NamedAction(Strings.SELECT_LABEL[0], new Action() {
               public void run() {
                  // With no pieces at all, a message is shown instead of opening the inventory
                  // screen.
                  if (ItemShopScreen.allItems.size() == 0) {
                     GameController.showMessage(Strings.EMPTY_MESSAGE[0]);
                  } else {
                     ItemShopScreen.this.closing = true;
                     GameController.inventoryScreen.attach(GameController.gameCanvas);
                  }

               }
            });
            Vector actions = new Vector();
            // The detail entry, and the extra entry for rank-0 pieces, appear only when the grid
            // has a piece; the select entry is always last.
            if (ItemShopScreen.this.visibleItems.size() != 0) {
               if (ItemShopScreen.this.getSelectedItem().rank == 0) {
                  actions.addElement(new NamedAction("Gia hạn", new Action() {
                     public void run() {
                        GameController.showMessage(Strings.ACTION_MESSAGE[0]);
                        GameClient.getInstance().sendTimedValue((byte)0, ItemShopScreen.this.getSelectedItem().spriteIndex);
                     }
                  }));
               }

               actions.addElement(detailAction);
            }

            actions.addElement(selectAction);
            GameController.menuList.layout(0, actions);
         }
      });
      this.upperButton = this.menuButton;
      this.useButton = new NamedAction(Strings.USE_LABEL[0], new Action() {
         public void run() {
            ItemShopScreen screen = ItemShopScreen.this;
            // Any exception in this action is caught and dropped, leaving in place whatever
            // changed before it.
            try {
               // Nothing happens with an empty grid or a piece flagged equipped.
               if (screen.visibleItems.size() != 0 && screen.getSelectedItem() != null && !screen.getSelectedItem().equipped) {
                  if (screen.getSelectedItem().rank == 0) {
                     // A rank-0 piece is not put on; the player is asked to confirm instead.
                     GameController.showChoice(Strings.CONFIRM_MESSAGE[0], new ReconnectAction(screen), new TextureLoader());
                  } else {
                     ClientState state = Strings.clientState;
                     Equipment item = screen.getSelectedItem();
                     // Pieces with durability 1 are not put into a slot; they are only reported to
                     // the server with sendAmount.
                     if (item.durability == 1) {
                        // When the piece's itemId equals ClientState.total and the kind's flag is
                        // set, the piece is marked broken and code 0 is sent. When the id matches
                        // but the flag is clear, broken is cleared and code 1 is sent, as for any
                        // other durability-1 piece.
                        if (item.itemId == ClientState.total) {
                           if (Strings.flags[state.kind]) {
                              item.broken = true;
                              GameClient.getInstance().sendAmount((byte)0, item.spriteIndex);
                              return;
                           }

                           item.broken = false;
                        }

                        GameClient.getInstance().sendAmount((byte)1, item.spriteIndex);
                     } else {
                        // The piece's kind value must not exceed state.distance, the number shown
                        // as Level in render; otherwise the message at the end names the required
                        // value.
                        if (item.kind <= state.distance) {
                           // Already worn: nothing to change.
                           for (int i = 0; i < 5; ++i) {
                              Equipment slotItem = state.primary.slots[i];
                              if (slotItem != null && item.spriteIndex == slotItem.spriteIndex) {
                                 return;
                              }
                           }

                           // Only the heroIds entry of the slot whose tier matches changes, so the
                           // save button later sees a difference for that slot alone.
                           for (int i = 0; i < screen.slotColor.length; ++i) {
                              if (item.tier == screen.slotColor[i]) {
                                 screen.heroIds[i] = item.spriteIndex;
                              }
                           }

                           byte kind = state.kind;
                           short[] row = state.tableA[kind];
                           byte tier = item.tier;
                           Equipment baseline = EquipRegistry.create(kind, tier, row[tier]);

                           // The four difference arrays are zeroed for all five stats before the
                           // slot is replaced.
                           for (int i = 0; i < 5; ++i) {
                              if (baseline != null) {
                                 int baselineStat = baseline.maxStats[i];
                              }

                              int itemStat = item.maxStats[i];
                              state.deltaX[i] = 0;
                              state.deltaY[i] = 0;
                              state.dirX[i] = 0;
                              state.dirY[i] = 0;
                           }

                           // Order matters: the slot is written first, then the slot icons are
                           // re-read from it, then points is summed over the new slots.
                           screen.applySlotItem();
                           screen.extractSlotItems();
                           screen.recalculateStats();
                           return;
                        }

                        GameController.showMessage(Strings.LEVEL_PREFIX[0] + (int) item.kind + Strings.LEVEL_SUFFIX[0]);
                     }
                  }
               }
            } catch (Exception e) {
            }

         }
      });
      this.middleButton = this.useButton;
      this.lowerButton = new NamedAction(Strings.SAVE_LABEL[0], new Action() {
         public void run() {
            // The first slot whose chosen id differs from the snapshot opens a single confirmation
            // dialog, and the return below stops the loop.
            for (int i = 0; i < ItemShopScreen.this.savedIds.length; ++i) {
               if (ItemShopScreen.this.heroIds[i] != ItemShopScreen.this.savedIds[i]) {
                  GameController.showChoice(Strings.CONFIRM_APPLY[0], new Action() {
                     public void run() {
                        GameController.showCancelDialog(Strings.ACTION_MESSAGE[0]);
                        GameClient client = GameClient.getInstance();
                        // Five ints follow the request code, in slot order, with -1 for a slot
                        // left empty since the snapshot.
                        int[] ids = ItemShopScreen.this.heroIds;
                        // Request 102 carries the chosen item id of every slot.
                        Packet packet = new Packet((byte)102);
                        try {
                           for (int j = 0; j < ids.length; ++j) {
                              packet.dataOut.writeInt(ids[j]);
                           }
                        } catch (Exception e) {
                           e.printStackTrace();
                        }

                        ((ConnectionManager) client.handle).send(packet);
                     }
                  }, new Action() {
                     // Declining discards the changes: the screen closes and the snapshot comes
                     // back into the slots.
                     public void run() {
                        ItemShopScreen.this.closing = true;
                        GameController.hideDialog();
                        ItemShopScreen.this.restoreSlots();
                     }
                  });
                  return;
               }
            }

            // With no slot changed, the screen closes at once without asking.
            ItemShopScreen.this.closing = true;
            GameController.hideDialog();
            ItemShopScreen.this.restoreSlots();
         }
      });
      this.title = Strings.TITLE[0];
      this.slideSpeed = 4;
      this.updateHeight();
      if (GameController.firstRun) {
         this.lineHeight = 30;
         this.lineColumns = 2;
         this.gridInset = 5;
      } else {
         this.lineHeight = 20;
         this.lineColumns = 3;
         this.gridInset = 0;
      }

   }

   /**
    * Merges a piece into the first entry flagged equipped that has the same power, otherwise
    * inserts it at the front. For an existing stackCount of 3 and an incoming stackCount of 2, the
    * result is 5 when addStack is true and 4 when it is false.
    */
   public static void addOrMergeItem(Equipment item, boolean addStack) {
      boolean isNew = true;

      for (int i = 0; i < allItems.size(); ++i) {
         Equipment existing = allItems.elementAt(i);
         // Only entries flagged equipped can absorb a piece; the incoming piece's own flag is not
         // tested.
         if (existing.equipped && existing.getPower() == item.getPower()) {
            existing.stackCount = !addStack ? existing.stackCount + 1 : existing.stackCount + item.stackCount;
            isNew = false;
            break;
         }
      }

      if (isNew) {
         // A new piece takes its icon from EntryRegistry when the power is known there, otherwise
         // the server is asked for it with sendCommand.
         if (EntryRegistry.containsId(item.getPower())) {
            item.icon = EntryRegistry.findById(item.getPower());
         } else {
            GameClient.getInstance().sendCommand((byte)0, item.getPower(), -1);
         }

         allItems.insertElementAt(item, 0);
      }
   }

   public static void addItem(Equipment item) {
      allItems.addElement(item);
   }

   /**
    * Inserts at the front of both lists, and into visibleItems only when the piece passes the same
    * filter redistributeItems uses.
    */
   public void insertFiltered(Equipment item) {
      allItems.insertElementAt(item, 0);
      if (!item.equipped && item.category == Strings.clientState.kind) {
         this.visibleItems.insertElementAt(item, 0);
      }

   }

   /**
    * Writes the focused piece into the slot numbered by its tier, creating the slot from
    * EquipRegistry when it is empty, then copying the drawing fields, stats and spriteIndex.
    */
   public void applySlotItem() {
      ClientState state = Strings.clientState;
      Equipment selected = this.getSelectedItem();
      if (selected != null) {
         Equipment[] slots = state.primary.slots;
         byte tier = selected.tier;
         if (slots[tier] == null) {
            slots[tier] = EquipRegistry.find(selected.category, tier, selected.itemId);
         }

         state.primary.slots[selected.tier].copyFrom(selected);
      }

      Equipment slotItem = state.primary.slots[selected.tier];
      slotItem.imageId = selected.imageId;
      slotItem.offsetX = selected.offsetX;
      slotItem.offsetY = selected.offsetY;
      slotItem.shiftX = selected.shiftX;
      slotItem.shiftY = selected.shiftY;
      slotItem.spanW = selected.spanW;
      slotItem.spanH = selected.spanH;
      slotItem.slot = selected.slot;
      slotItem.copyStatsFrom(selected);
      state.primary.slots[selected.tier].spriteIndex = selected.spriteIndex;
   }

   /**
    * Sums baseStats and growthStats over the five slots, adds one bonus piece when the kind's flag
    * is set, and turns the totals into points.
    */
   public void recalculateStats() {
      ClientState state = Strings.clientState;
      int[] base = new int[5];
      int[] growth = new int[5];
      Equipment bonusItem = null;
      if (Strings.flags[state.kind]) {
         // The bonus piece is the first visible piece whose itemId equals ClientState.total.
         for (int i = 0; i < this.visibleItems.size(); ++i) {
            Equipment item = this.visibleItems.elementAt(i);
            if (item.itemId == ClientState.total) {
               bonusItem = item;
               break;
            }
         }
      }

      for (int i = 0; i < 5; ++i) {
         Equipment slotItem = state.primary.slots[i];
         if (slotItem != null) {
            for (int j = 0; j < 5; ++j) {
               base[j] += slotItem.baseStats[j];
               growth[j] += slotItem.growthStats[j];
            }
         }
      }

      if (bonusItem != null) {
         for (int i = 0; i < 5; ++i) {
            base[i] += bonusItem.baseStats[i];
            growth[i] += bonusItem.growthStats[i];
         }
      }

      short[] hits = state.hits;
      short health = hits[0];
      // Example: hits[0] 200, base 30, growth 10 gives 300 + 3000 = 3300, and then points[0] =
      // 1200 * 10 / 100 + 3300 = 3420.
      int healthValue = base[0] * 10 + (health * 10 + 1000);
      this.points[0] = healthValue;
      this.points[0] = (health + 1000) * growth[0] / 100 + healthValue;
      short cache = EquipRegistry.findGroup(state.kind).count;
      int stat1 = base[1] + hits[1];
      int stat2 = base[2] + hits[2];
      int stat3 = base[3] + hits[3];
      int stat4 = base[4] + hits[4];
      // Example: stat1 60, growth 5, group count 200 gives (20 + 100 + 5) * 200 / 100 = 250.
      this.points[1] = (stat1 / 3 + 100 + growth[1]) * cache / 100;
      int value2 = stat2 * 10;
      this.points[2] = value2;
      // Stats 2 to 4 are ten times the summed stat plus growth percent of that; stat2 12 with
      // growth 25 gives 120 + 30 = 150.
      this.points[2] = growth[2] * value2 / 100 + value2;
      int value3 = stat3 * 10;
      this.points[3] = value3;
      this.points[3] = growth[3] * value3 / 100 + value3;
      int value4 = stat4 * 10;
      this.points[4] = value4;
      this.points[4] = growth[4] * value4 / 100 + value4;
   }

   /**
    * Resets detailWidth and sets detailText to the focused piece's name. The price line is
    * anchored at priceX. With no focused piece, detailText stays empty.
    */
   public void refreshDetail() {
      this.detailWidth = -1;
      String description = "";
      this.detailText = "";
      Equipment item = this.getSelectedItem();
      if (item != null) {
         this.priceX = this.width / 2 - 4;
         TextRenderer font = TextRenderer.baseFont;
         font.measure(item.name);
         this.detailText = item.name;
         if (!item.equipped) {
            // The description is assembled here but not shown.
            int[] base = item.baseStats;
            // Each nonzero base stat adds its label and "+n."; growth stats add "+n%." and are
            // considered only when durability is 0.
            if (base[0] != 0) {
               description = TextureEnums.appendIntAndString(new StringBuilder("").append(Strings.STAT_LABEL_0[0]).append(" +"), base[0], ".");
            }

            if (base[1] != 0) {
               description = TextureEnums.appendIntAndString(TextureEnums.startBuilder(description, " ").append(Strings.STAT_LABEL_1[0]).append(" +"), base[1], ".");
            }

            if (base[2] != 0) {
               description = TextureEnums.appendIntAndString(TextureEnums.startBuilder(description, " ").append(Strings.STAT_LABEL_2[0]).append(" +"), base[2], ".");
            }

            if (base[3] != 0) {
               description = TextureEnums.appendIntAndString(TextureEnums.startBuilder(description, " ").append(Strings.STAT_LABEL_3[0]).append(" +"), base[3], ".");
            }

            if (base[4] != 0) {
               description = TextureEnums.appendIntAndString(TextureEnums.startBuilder(description, " ").append(Strings.STAT_LABEL_4[0]).append(" +"), base[4], ".");
            }

            if (item.durability == 0) {
               int[] growth = item.growthStats;
               if (growth[0] != 0) {
                  description = TextureEnums.appendIntAndString(TextureEnums.startBuilder(description, " ").append(Strings.STAT_LABEL_0[0]).append(" +"), growth[0], "%.");
               }

               if (growth[1] != 0) {
                  description = TextureEnums.appendIntAndString(TextureEnums.startBuilder(description, " ").append(Strings.STAT_LABEL_1[0]).append(" +"), growth[1], "%.");
               }

               if (growth[2] != 0) {
                  description = TextureEnums.appendIntAndString(TextureEnums.startBuilder(description, " ").append(Strings.STAT_LABEL_2[0]).append(" +"), growth[2], "%.");
               }

               if (growth[3] != 0) {
                  description = TextureEnums.appendIntAndString(TextureEnums.startBuilder(description, " ").append(Strings.STAT_LABEL_3[0]).append(" +"), growth[3], "%.");
               }

               if (growth[4] != 0) {
                  description = TextureEnums.appendIntAndString(TextureEnums.startBuilder(description, " ").append(Strings.STAT_LABEL_4[0]).append(" +"), growth[4], "%.");
               }
            } else {
               description = TextureEnums.startBuilder(description, " ").append(Strings.USAGE_LABEL[0]).toString();
            }

            if (item.rank != 0) {
               TextureEnums.startBuilder(description, " ").append(Strings.EXPIRY_LABEL[0]).append(": ").append(item.rank).append(".");
            } else {
               new StringBuilder().append(description).append(" Hết hạn sử dụng .");
            }
         }

         font.measure(this.detailText);
      }

   }

   /**
    * Looks up by spriteIndex in visibleItems only, returning null when no visible piece matches.
    */
   public Equipment findItemById(int id) {
      for (int i = 0; i < this.visibleItems.size(); ++i) {
         Equipment item = this.visibleItems.elementAt(i);
         if (item.spriteIndex == id) {
            return item;
         }
      }

      return null;
   }

   /**
    * The static list is replaced by the given vector itself, and the visible list and slots are
    * rebuilt from it.
    */
   public void setItems(Vector items) {
      new Vector();
      allItems = items;
      this.redistributeItems(true);
   }

   /**
    * Clamps picked into the list and stores it back, so a stale index is corrected here; for 5
    * pieces and picked 7 it becomes 4. Returns null for an empty list.
    */
   public Equipment getSelectedItem() {
      if (this.visibleItems.size() > 0) {
         if (this.picked <= 0) {
            this.picked = 0;
         } else if (this.picked >= this.visibleItems.size()) {
            this.picked = this.visibleItems.size() - 1;
         }

         return this.visibleItems.elementAt(this.picked);
      }

      return null;
   }

   /**
    * Records every slot as the state to return to: its spriteIndex in savedIds and state.history,
    * its itemId in tableA for the kind, and a deep copy in originalItems.
    */
   public void snapshotSlots() {
      ClientState state = Strings.clientState;

      for (int i = 0; i < 5; ++i) {
         this.originalItems[i] = null;
         Equipment slotItem = state.primary.slots[i];
         if (slotItem != null) {
            this.savedIds[i] = slotItem.spriteIndex;
            state.history[i] = slotItem.spriteIndex;
            state.tableA[state.kind][i] = slotItem.itemId;
            this.originalItems[i] = new Equipment();
            this.originalItems[i].copyFrom(state.primary.slots[i]);
         } else {
            this.savedIds[i] = -1;
         }

         // heroIds starts equal to the snapshot, so the save button sees no change until the use
         // button alters a slot.
         this.heroIds[i] = this.savedIds[i];
      }

   }

   /**
    * Each piece flagged equipped with the given power, in both lists, gets its own ImageRef over
    * the texture.
    */
   public void setItemOwner(int power, PixelTexture texture) {
      for (int i = 0; i < allItems.size(); ++i) {
         Equipment item = allItems.elementAt(i);
         if (item.equipped && item.getPower() == power) {
            item.icon = new ImageRef(texture);
         }
      }

      for (int i = 0; i < this.visibleItems.size(); ++i) {
         Equipment item = this.visibleItems.elementAt(i);
         if (item.equipped && item.getPower() == power) {
            item.icon = new ImageRef(texture);
         }
      }
   }

   public void refreshList() {
      this.redistributeItems(true);
   }

   /**
    * Rebuilds visibleItems from allItems, keeping only unequipped pieces of the current kind in
    * their list order.
    */
   public void redistributeItems(boolean syncSlots) {
      this.visibleItems = new Vector<>();

      for (int i = 0; i < allItems.size(); ++i) {
         Equipment item = allItems.elementAt(i);
         if (!item.equipped && item.category == Strings.clientState.kind) {
            this.visibleItems.addElement(item);
         }
      }

      int lastPower = -1;

      for (int i = 0; i < allItems.size(); ++i) {
         Equipment item = allItems.elementAt(i);
         // Only a change of power from the previous equipped entry is handled, so runs of equal
         // power are processed once. A missing icon is filled from EntryRegistry when possible,
         // and the request is sent even then.
         if (item.equipped && lastPower != item.getPower()) {
            lastPower = item.getPower();
            if (item.icon == null) {
               if (EntryRegistry.containsId(lastPower)) {
                  item.icon = EntryRegistry.findById(lastPower);
               }

               GameClient.getInstance().sendCommand((byte)0, lastPower, -1);
            }
         }
      }

      int fullRows = this.visibleItems.size() / this.lineColumns;
      int lastRowCount = this.visibleItems.size() % this.lineColumns;
      ClientState state = Strings.clientState;

      for (int i = 0; i < this.visibleItems.size(); ++i) {
         Equipment item = this.visibleItems.elementAt(i);
         // When a slot holds a separate object with the same spriteIndex as a listed piece, it is
         // refreshed from the list copy.
         if (syncSlots) {
            Equipment slotItem = state.primary.slots[item.tier];
            if (slotItem != null && slotItem.spriteIndex == item.spriteIndex && slotItem != item) {
               slotItem.copyFrom(item);
            }
         }
      }
   }

   public void clampFocus() {
      if (this.visibleItems != null && this.visibleItems.size() != 0) {
         boolean[] keys = GameController.keyPressed;
         boolean up = keys[2];
         // Key flags 2 and 8 move by a whole row, 4 and 6 by one cell; several may apply in one
         // call.
         if (up || keys[4] || keys[6] || keys[8]) {
            int columns = this.lineColumns;
            if (up) {
               this.picked -= columns;
            }

            if (keys[8]) {
               this.picked += columns;
            }

            if (keys[4]) {
               --this.picked;
            }

            if (keys[6]) {
               ++this.picked;
            }

            // Moving past either end wraps: with 7 pieces, 3 columns and picked 5, down gives 8,
            // which becomes 0.
            if (this.picked > this.visibleItems.size() - 1) {
               this.picked = 0;
            }

            if (this.picked < 0) {
               this.picked = this.visibleItems.size() - 1;
            }

            // The scroll target puts the focused row 20 pixels below the top; picked 7 with 3
            // columns is row 2, giving 60.
            scrollOffset = this.picked / columns * 40 - 20;
            if (scrollOffset < 0) {
               scrollOffset = 0;
            }

            BaseScreen.resetKeys();
         }

      }
   }

   /**
    * Prepares the screen for a visit: it sets ClientState.total for the kind, builds the slots if
    * needed, and rebuilds the list. It then recomputes weights and takes a fresh snapshot before
    * the stats are derived.
    */
   public void resetScreen() {
      this.closing = false;
      this.picked = 0;
      ClientState state = Strings.clientState;
      ClientState.total = state.tableB[state.kind][1];
      // Freshly built slots get their spriteIndex back from the history written by snapshotSlots.
      if (state.primary == null) {
         state.buildPathA();

         for (int i = 0; i < 5; ++i) {
            Equipment slotItem = state.primary.slots[i];
            if (slotItem != null) {
               slotItem.spriteIndex = state.history[i];
            }
         }
      }

      this.redistributeItems(false);

      // Each weight starts at the character's own value and then gains every occupied slot's
      // maxStats.
      for (int i = 0; i < state.hits.length; ++i) {
         state.weights[i] = state.hits[i];
         state.deltaX[i] = 0;
         state.deltaY[i] = 0;
      }

      for (int i = 0; i < 5; ++i) {
         Equipment slotItem = state.primary.slots[i];
         if (slotItem != null) {
            slotItem.recalcStats();
            Equipment refreshed = state.primary.slots[i];

            for (int j = 0; j < 5; ++j) {
               state.weights[j] += refreshed.maxStats[j];
            }
         }
      }

      this.snapshotSlots();
      this.refreshDetail();
      // The visible list at this point is copied for restoreSlots, so a cancelled visit shows the
      // same list again.
      this.savedItems = new Vector<>(this.visibleItems);
      this.extractSlotItems();
      this.recalculateStats();
      this.useSelectedItem();
   }

   /**
    * Slots that were empty in the snapshot are emptied, and occupied ones are created if needed
    * and overwritten from the copies.
    */
   public void restoreSlots() {
      Equipment[] originals = this.originalItems;
      try {
         ClientState state = Strings.clientState;

         for (int i = 0; i < originals.length; ++i) {
            if (originals[i] != null) {
               if (state.primary.slots[i] == null) {
                  state.primary.slots[i] = new Equipment();
               }

               state.primary.slots[i].copyFrom(originals[i]);
            } else {
               state.primary.slots[i] = null;
            }
         }

         this.visibleItems = this.savedItems;
      } catch (Exception e) {
      }

   }

   /**
    * Reply 102 type 1: the server saved the chosen slots, so they become the snapshot, and the
    * screen closes.
    */
   public void onSaveDone() {
      this.snapshotSlots();
      this.closing = true;
   }

   /**
    * Reply 102 type 0: the slots were not changed, so the snapshot comes back, and the screen
    * closes.
    */
   public void onResetDone() {
      this.restoreSlots();
      this.closing = true;
   }

   /**
    * Compares the focused piece with the slot of its tier through computeDeltas. A piece flagged
    * equipped or with durability 1 is compared with itself.
    */
   public void useSelectedItem() {
      if (this.visibleItems.size() != 0) {
         try {
            ClientState state = Strings.clientState;
            Equipment selected = this.getSelectedItem();
            if (selected == null) {
               return;
            }

            byte kind = state.kind;
            byte tier = selected.tier;
            EquipRegistry.find(kind, tier, state.tableA[kind][tier]);
            Equipment current = state.primary.slots[selected.tier];
            state.computeDeltas(selected, selected.equipped || selected.durability == 1 ? selected : current);
            this.refreshDetail();
            // Restarting the name scroller at -1 makes a long name scroll from its start for the
            // newly focused piece.
            this.nameDetailScroller.x = -1;
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * For each slot index, the icon shown in the slot box comes from EquipRegistry by kind, slot
    * and itemId, with -1 for an empty slot.
    */
   public void extractSlotItems() {
      for (int i = 0; i < 5; ++i) {
         ClientState state = Strings.clientState;
         Equipment slotItem = state.primary.slots[i];
         short itemId = slotItem != null ? slotItem.itemId : (short)-1;
         this.displayItems[i] = EquipRegistry.find(state.kind, (byte)i, itemId);
      }

   }

   /**
    * Moves x one step in direction y and reverses at the ends. With limit 20, x runs down to -21,
    * then back up to 6, then down again.
    */
   public Rect scrollText(Rect scroller, int limit) {
      scroller.x += scroller.y;
      if (scroller.y == -1 && Math.abs(scroller.x) > limit) {
         scroller.y *= -1;
      }

      if (scroller.y == 1 && scroller.x > 5) {
         scroller.y *= -1;
      }

      return scroller;
   }

   public void activateButton(int button) {
      this.clampFocus();
      // the focused piece's name and its comparison follow the keys as they follow a tap
      this.useSelectedItem();
      super.activateButton(button);
   }

   /**
    * During a drag the scroll follows the pointer from where it went down, added to the scroll
    * captured at the first move.
    */
   public void updateHover(int x, int y, int pointer) {
      super.updateHover(x, y, pointer);
      if (!this.hoverMode) {
         this.scrollBase = scrollPosition;
         this.hoverMode = true;
      }

      // On a high-resolution screen the drag is tripled, and factor stays 3 from then on.
      if (GameController.isHighResScreen()) {
         this.factor = 3;
      }

      int lastY = GameController.pointerDownY[pointer];
      // Example: down at 100, now at 80, base 40, factor 1 gives scrollOffset 60; scrollDelta gets
      // the same offset without the factor.
      scrollOffset = (lastY - y) * this.factor + this.scrollBase;
      this.scrollDelta = lastY - y + this.scrollBase;
      if (scrollOffset <= 0) {
         scrollOffset = 0;
         this.scrollDelta = 0;
      }

   }

   public void updateHoverIdle(int x, int y, int pointer) {
      super.updateHoverIdle(x, y, pointer);
      int gridX = this.width / 2 - 78;
      int gridY = this.panelY + 102;
      if (GameController.isPointerInside(gridX, gridY, 72, 87, pointer)) {
         int offsetY = this.scrollDelta + y - gridY;
         int cell = this.lineHeight;
         // The column comes from x and the row from the scrolled y, both in lineHeight cells.
         // Example: cell 20, 3 columns, inset 0, x = gridX + 45, offsetY 25 gives column 2, row 1,
         // so picked is 5.
         // Touch down leaves the focus: it moves on release (handleSelection), so a first tap
         // selects the cell with the comparison and a tap on the focused cell uses it.
         this.refreshDetail();
         // With an empty list, the second clamp leaves picked at -1, which getSelectedItem later
         // treats as no selection.
         if (this.picked < 0) {
            this.picked = 0;
         }

         if (this.picked > this.visibleItems.size() - 1) {
            this.picked = this.visibleItems.size() - 1;
         }
      }

      this.clampFocus();
   }

   /**
    * On release, the tapped cell becomes the focus; a tap on the cell already focused also runs
    * the use button when GameController.pendingSave is set.
    */
   public void handleSelection(int x, int y, int pointer) {
      super.handleSelection(x, y, pointer);
      this.hoverMode = false;
      int gridX = this.width / 2 - 78;
      int gridY = this.panelY + 102;
      int inset = this.gridInset;
      if (GameController.isPointerInside(gridX, gridY + inset, 72, 87, pointer)) {
         int offsetY = scrollPosition + y - gridY - inset;
         int cell = this.lineHeight;
         // Example with cell 30, 2 columns, inset 5: x 40 past gridX and offsetY 35 give column 1,
         // row 1, so index 3.
         int index = (x - gridX - inset) / cell + offsetY / cell * this.lineColumns;
         if (index == this.picked) {
            NamedAction middle = this.middleButton;
            if (middle != null && GameController.pendingSave) {
               middle.action.run();
            }
         }

         this.picked = index;
         this.refreshDetail();
         if (this.picked < 0) {
            this.picked = 0;
         }

         if (this.picked > this.visibleItems.size() - 1) {
            this.picked = this.visibleItems.size() - 1;
         }
      }

      // Runs after every release, inside the grid or not, so the stat differences always match the
      // focus.
      this.useSelectedItem();
   }

   public void render(SpriteCanvas canvas) {
      super.render(canvas);
      canvas.setColorRgb(16767817);
      // The selected slot gets a three-ring frame.
      canvas.drawRect(this.slotX[this.selectedSlot] - 9, this.slotY[this.selectedSlot] - 9, 17, 17, false);
      canvas.drawRect(this.slotX[this.selectedSlot] - 10, this.slotY[this.selectedSlot] - 10, 19, 19, false);
      canvas.setColorRgb(1521982);
      canvas.drawRect(this.slotX[this.selectedSlot] - 11, this.slotY[this.selectedSlot] - 11, 21, 21, false);

      for (int i = 0; i < 5; ++i) {
         ImageRef icon = GameScreen.itemIcon;
         PixelTexture image = icon.image;
         int x = this.slotX[i];
         int y = this.slotY[i];
         canvas.setColorRgb(4156571);
         canvas.fillRect(x - 1 - 9, y - 1 - 9, 20, 20, false);
         canvas.setColorRgb(16774532);
         canvas.fillRect(x - 1 - 8, y - 1 - 8, 18, 18, false);
         Equipment item = this.displayItems[i];
         if (item != null) {
            // An empty slot shows the first tile of the placeholder icon instead of a piece.
            item.draw(canvas, this.slotX[i] - 8, this.slotY[i] - 8, true);
         } else {
            canvas.drawTile(icon, 0, 0, 16, 16, 0, this.slotX[i], this.slotY[i], 3, true);
         }
      }

      ClientState state = Strings.clientState;
      byte kind = state.kind;
      EquipRegistry registry = Strings.flags[kind] ? state.secondary : state.primary;
      // The sprite switches frames with the paint counter, using 4 for counts 0 to 2 and 5 for 3
      // and 4 of every five. When the kind's flag is set, the secondary registry is drawn instead
      // of the primary.
      Monster2.drawSprite(kind, GameController.paintCounter % 5 <= 2 ? 4 : 5, GameController.screenWidth / 2 - 52, this.panelY + 71, 0, registry, canvas);
      int centerX = this.width / 2;
      int gridX = centerX - 78;
      int gridY = this.panelY + 102;
      canvas.setColorRgb(4156571);
      canvas.fillRect(gridX - 5, this.panelY + 96, 72, 67, false);
      // The grid is clipped to its box and shifted up by scrollPosition; the translate after the
      // loop undoes this for the rest of the drawing.
      canvas.setScissor(gridX - 1, gridY - 1, 62, 60);
      canvas.translate(0, -scrollPosition);
      int column = 0;
      int row = 0;

      for (int i = 0; i < this.visibleItems.size(); ++i) {
         Equipment item = this.visibleItems.elementAt(i);
         int cellX = column * this.lineHeight + gridX + this.gridInset;
         int cellY = this.lineHeight * row + gridY + this.gridInset;
         if (item != null) {
            ClientState itemState = Strings.clientState;
            Equipment slotItem = itemState.primary.slots[item.tier];
            // Overlays are drawn in order and later ones cover earlier ones: the piece in its
            // slot, durability 1, the bonus piece, rank 0, the focus frame, then the selected
            // flag.
            if (slotItem != null && item.spriteIndex == slotItem.spriteIndex) {
               canvas.setColorRgb(4819660);
               canvas.fillRect(cellX, cellY, 16, 16, true);
            }

            if (item.durability == 1) {
               canvas.setColorRgb(5361158);
               canvas.fillRect(cellX, cellY, 16, 16, true);
               if (Strings.flags[itemState.kind] && item.itemId == ClientState.total) {
                  canvas.setColorRgb(5963263);
                  canvas.fillRect(cellX, cellY, 16, 16, true);
               }
            }

            if (item.rank == 0) {
               canvas.setColorRgb(9014930);
               canvas.fillRect(cellX, cellY, 16, 16, true);
            }

            if (this.picked == i) {
               canvas.setColorRgb(16767817);
               canvas.fillRect(cellX - 1, cellY - 1, 18, 18, true);
               if (!GameController.firstRun) {
                  // Outside the first run, the scroll target follows the focused cell to 20 pixels
                  // below the grid top; with cell 20 and row 3 that is 40.
                  scrollOffset = cellY - (gridY + 20);
               }

               Equipment focused = this.visibleItems.elementAt(this.picked);

               // The slot frame follows the focused piece: selectedSlot becomes the slot whose
               // tier equals the piece's tier.
               for (int j = 0; j < this.slotColor.length; ++j) {
                  if (focused.tier == this.slotColor[j]) {
                     this.selectedSlot = j;
                  }
               }
            }

            if (item.selected) {
               canvas.setColorRgb(16777215);
               canvas.fillRect(cellX, cellY, 16, 16, true);
            }

            item.draw(canvas, cellX, cellY, true);
            if (!item.equipped) {
               int bonus;
               // A usable unequipped piece shows "+n" from the low byte of its level, and only
               // when n is positive.
               if (item.canUse()) {
                  bonus = item.level & 255;
               } else {
                  bonus = -1;
               }

               if (bonus > 0) {
                  TextRenderer.iconFont.drawBordered(canvas, TextureEnums.concatWithInt("+", bonus), cellX + 17, cellY, 1, true);
               }
            }
         }

         ++column;
         if (column == this.lineColumns) {
            ++row;
            column = 0;
         }
      }

      canvas.translate(0, -(canvas.offsetY / SpriteCanvas.scale));
      canvas.setColorRgb(1521982);
      int boxX = centerX - 9;
      canvas.setScissor(boxX, this.panelY + 40 + 90, 95, 60);
      canvas.fillRect(boxX, this.panelY + 40 + 90, 95, 16, false);
      canvas.fillRect(boxX, this.panelY + 58 + 90, 95, 16, false);
      ClientState priceState = Strings.clientState;
      // The price text is rebuilt here the same way as in onHide, which measures it for scrolling.
      String price = Rand.format(priceState.vx) + Strings.CURRENCY_PREFIX[0] + "-" + priceState.vy + Strings.CURRENCY_SUFFIX[0];
      TextRenderer.smallFont.drawText(this.priceX + this.detailScroller, this.panelY + 41 + 90, 0, canvas, price);
      TextRenderer.valueFont.drawText(this.detailOffset + (centerX - 4 + this.detailWidth), this.panelY + 59 + 90, 0, canvas, this.detailText);
      canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
      TextRenderer.baseFont.drawText(centerX + 24, this.panelY + 22, 3, canvas, "Level: " + Strings.clientState.distance);
      String energy = TextureEnums.appendIntAndString(new StringBuilder(), Strings.clientState.energy, "%");
      int rightX = centerX + 75;
      TextRenderer.baseFont.drawText(rightX, this.panelY + 22, 3, canvas, energy);

      for (int i = 0; i < 5; ++i) {
         int rowOffset = i * 18;
         canvas.drawTile(LevelScreen.ICON, 0, i * 16, 16, 16, 0, centerX - 1, this.panelY + 46 + rowOffset, 3, false);
         canvas.setColorRgb(2378093);
         canvas.fillRect(GameController.screenWidth / 2 + 9, this.panelY + 38 + rowOffset, 35, 16, false);
         canvas.fillRect(GameController.screenWidth / 2 + 46, this.panelY + 38 + rowOffset, 18, 16, false);
         canvas.fillRect(GameController.screenWidth / 2 + 66, this.panelY + 38 + rowOffset, 19, 16, false);
         ClientState statState = Strings.clientState;
         // Only magnitudes are printed; the direction value 0, 1 or 2 picks the font, which
         // carries the sign.
         String deltaXText = String.valueOf(Math.abs(statState.deltaX[i]));
         String deltaYText = String.valueOf(Math.abs(statState.deltaY[i]));
         int value = this.points[i];
         TextRenderer.smallFont.drawText(centerX + 26, this.panelY + 39 + rowOffset, 3, canvas, String.valueOf(value));
         if (statState.dirX[i] == 0) {
            TextRenderer.smallFont.drawText(centerX + 56, this.panelY + 39 + rowOffset, 3, canvas, deltaXText);
         }

         if (statState.dirX[i] == 2) {
            TextRenderer.accentFont.drawText(centerX + 56, this.panelY + 39 + rowOffset, 3, canvas, deltaXText);
         }

         if (statState.dirX[i] == 1) {
            TextRenderer.valueFont.drawText(centerX + 56, this.panelY + 39 + rowOffset, 3, canvas, deltaXText);
         }

         if (statState.dirY[i] == 0) {
            TextRenderer.smallFont.drawText(rightX, this.panelY + 39 + rowOffset, 3, canvas, deltaYText);
         }

         if (statState.dirY[i] == 2) {
            TextRenderer.accentFont.drawText(rightX, this.panelY + 39 + rowOffset, 3, canvas, deltaYText);
         }

         if (statState.dirY[i] == 1) {
            TextRenderer.valueFont.drawText(rightX, this.panelY + 39 + rowOffset, 3, canvas, deltaYText);
         }
      }

      this.drawSelf(canvas);
   }

   /**
    * Besides the base work, this resets the buttons, eases the scroll, clamps it, and advances the
    * two text scrollers.
    */
   public void onHide() {
      super.onHide();
      int size = this.visibleItems.size();
      this.middleButton = this.useButton;
      this.upperButton = this.menuButton;
      int position = scrollPosition;
      int target = scrollOffset;
      // Eases the list scroll towards its target in sixteenth steps.
      if (position != target) {
         // The step is a quarter of the remaining distance, with the remainder carried: from 0 to
         // target 10, step 40 moves to 2 and carries 8. The next call uses 8 + 32 = 40 and moves
         // to 4.
         int step = scrollRemainder + (target - position << 2);
         scrollPosition = position + (step >> 4);
         scrollRemainder = step & 15;
      }

      int columns = this.lineColumns;
      // pageCount is the number of grid rows, rounded up; 7 pieces in 3 columns give 3.
      this.pageCount = size / columns;
      if (size % columns != 0) {
         ++this.pageCount;
      }

      // The clipped grid shows 60 pixels, so the scroll may not pass the last row. A short list
      // gives a negative limit, and the check below then sets the scroll to 0.
      int maxScroll = this.pageCount * this.lineHeight - 60;
      if (scrollPosition > maxScroll) {
         scrollPosition = maxScroll;
      }

      if (scrollPosition < 0) {
         scrollPosition = 0;
      }

      ClientState state = Strings.clientState;
      ClientState.total = state.tableB[state.kind][1];
      String price = Rand.format(Strings.clientState.vx) + Strings.CURRENCY_PREFIX[0] + "-" + Strings.clientState.vy + Strings.CURRENCY_SUFFIX[0];
      TextRenderer font = TextRenderer.baseFont;
      int priceWidth = font.measure(price);
      Rect priceScroll = this.nameScroller;
      // Only texts wider than 85 pixels scroll, swinging up to their width less 80: a width of 100
      // gives a limit of 20.
      if (priceWidth > 85) {
         priceWidth -= 80;
         this.scrollText(priceScroll, priceWidth);
      }

      this.detailScroller = priceScroll.x;
      int textWidth = font.measure(this.detailText);
      Rect textScroll = this.nameDetailScroller;
      if (textWidth > 85) {
         textWidth -= 80;
         this.scrollText(textScroll, textWidth);
      }

      this.detailOffset = textScroll.x;
   }

   /**
    * Clamps the focus into the current list and refreshes the name text before the screen is
    * shown.
    */
   public void attach(BaseScreen view) {
      if (this.picked < 0) {
         this.picked = 0;
      }

      if (this.picked > this.visibleItems.size() - 1) {
         this.picked = this.visibleItems.size() - 1;
      }

      if (this.getSelectedItem() != null) {
         this.refreshDetail();
      }

      super.attach(view);
   }
}
