/*
 * Paints every screen of a four-seat tile game on a MIDP canvas, using images held in the
 * inherited images array and addressed by index. paintState picks one painter per value of
 * state.state and adds the two soft-key labels; it shows a loading animation until state exists
 * and is ready. Painters read the shared GameState2 instance in state and static fields on
 * GameState2 such as board, actionTimer and activePlayer, and a few of them write back into that
 * state. loadScreen must fill a screen's image list before its painter runs. On the table screen,
 * paintTable calls drawSeat, drawHighlightBox and drawSpeechBox in a fixed order that shares
 * highlightSlots, highlightIndex and actionLabel; key presses go from keyPressed to
 * board.handleKey.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas
extends BaseCanvas {
    /**
     * The game state every painter reads. paintState treats null or not-ready as "still loading".
     * keyPressed reads its flags with no null check, so it must be assigned before keys can
     * arrive.
     */
    public GameState2 state = null;
    /**
     * Receives each key press through handleKey. The painters never read this field; they use the
     * static GameState2.board.
     */
    public GameThread board = null;
    /**
     * The action word for the current table event. drawHighlightBox sets it to null at the start
     * of every call, and drawSpeechBox draws its choice box only while it is non-null.
     * drawSpeechBox also compares it with GameState2.touchWords to pick the selected row.
     */
    public String actionLabel = null;
    /**
     * The image list for the screen being loaded, shared by every instance. loadSpriteSet
     * overwrites it and loadScreen passes it to loadResources. A screen number with no case in
     * loadSpriteSet leaves the previous list in place, and loadScreen loads that list again.
     */
    public static int[] resourceIds;
    /**
     * Extra offset of a tile face over its body, indexed [set][frame]. Only frame 6 has a non-zero
     * value: 6 pixels down in set 0.
     */
    public static final int[][] pieceOffsetX;
    public static final int[][] pieceOffsetY;
    /**
     * Top-left corner of each tile body cell inside sheet image 52, indexed [set][frame].
     * cellWidth and cellHeight give the size of the cell.
     */
    public static final int[][] pieceSrcX;
    public static final int[][] pieceSrcY;
    /**
     * Size of each tile body cell, indexed [set][frame]. In set 0, frames 2 and 5 are 0 by 0, so
     * nothing visible is drawn for them. The hand painters also use these sizes as their step
     * between tiles.
     */
    public static final int[][] cellWidth;
    public static final int[][] cellHeight;
    /**
     * Size of one face cell in the overlay sheets, indexed by set. Frames 6, 7 and 10 use colStepX
     * by rowStepY (7 by 11). Frames 1 and 4 use rowStepX by colStepY (11 by 7), because those
     * frames lie sideways.
     */
    public static final int[] rowStepY;
    public static final int[] colStepX;
    public static final int[] colStepY;
    public static final int[] rowStepX;
    /**
     * Tile ids to mark for the current table event; -1 marks an empty slot. drawHighlightBox fills
     * it, and drawSeat sets each slot to -1 once it has outlined a matching tile. It normally has
     * three entries, four for event kinds 4 and 7 to 15, and none for kinds 6 and 17 to 20.
     */
    public int[] highlightSlots = new int[3];
    /**
     * The slot that drawSpeechBox shows inside the choice box. drawSeat skips this slot when it
     * outlines tiles in the hand.
     */
    public int highlightIndex = 0;
    /**
     * Overlay image holding the tile faces, indexed [set][frame]. -1 means that frame draws only
     * the body. Among the hand frames used by drawSeat, frames 0, 3 and 9 have no overlay; frames
     * 1, 4, 6, 7 and 10 do.
     */
    public static final int[][] cellImageIds;
    /**
     * Portrait image for each character index. Ten entries map characters 0 to 9 to images 14 to
     * 23.
     */
    public int[] imageIds;
    public int[] menuIconIds;
    public int[] buttonIconIds;
    public int[] choiceIconIds;
    public int[][] tableIconIds;
    public int[] effectIconIds;
    /**
     * Time of the last step of the loading dots. paintLoading compares it with the clock so the
     * dots advance at most once every 200 ms.
     */
    public long lastLoadTick = 0L;
    /**
     * Number of dots after the loading text. It cycles 0, 1, 2, 3 and then back to 0.
     */
    public int loadDots = 0;

    /**
     * Loads the packed resource file first and then fills the id tables. loadSpriteSet case 4
     * reads imageIds, so initTables must run before any screen is loaded.
     */
    public GameCanvas() {
        this.loadResourceFiles(new String[]{"data://res.dat"});
        this.initTables();
    }

    /**
     * Paints the screen for state.state together with its two soft-key labels. Until state exists
     * and is ready, only the loading screen is painted. Any exception ends this frame's
     * painting silently, leaving whatever was already drawn, so one unloaded image cannot break
     * the paint loop.
     */
    public final void paintState(Graphics g) {
        try {
            // A state.state value outside 0 to 19 matches no case, so only the font is set and
            // nothing is drawn.
            if (this.state != null && this.state.ready) {
                g.setFont(this.font);
                switch (this.state.state) {
                    case 0: {
                        this.paintSplash(g);
                        // Most screens pair the same confirm label on the left with a back or
                        // cancel label on the right. The screens that differ are handled in their
                        // own cases below.
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 1: {
                        this.paintPressAnyKey(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 2: {
                        this.paintMainMenu(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u96e2\u958b", false);
                        break;
                    }
                    case 3: {
                        this.paintCharacterCreate(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 4: {
                        this.paintRecords(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 5: {
                        this.paintSettings(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 6: {
                        this.paintHelpText(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 7: {
                        this.paintLeavePrompt(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 8: {
                        // paintTravelMap reads mapMode itself to decide whether to draw the travel
                        // confirm box or the info panel.
                        this.paintTravelMap(g);
                        // On the travel map the right soft-key label depends on whether
                        // mapMode is 0.
                        if (this.state.mapMode == 0) {
                            this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                            this.drawRightSoftKey(g, null, "\u96fb\u8a71", false);
                            break;
                        }
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 9: {
                        this.paintFunctionMenu(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 10: {
                        this.paintSpeechBox(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 11: {
                        this.paintTable(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u53d6\u6d88", false);
                        break;
                    }
                    case 12: {
                        this.paintRoundResult(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        // On the round-result screen both soft keys carry the same label.
                        this.drawRightSoftKey(g, null, "\u78ba\u5b9a", false);
                        break;
                    }
                    case 13: {
                        this.paintRanking(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 14: {
                        this.paintCharacterInfo(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 15: {
                        this.paintDialogBox(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 16: {
                        this.paintSleepPrompt(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 17: {
                        this.paintPauseMenu(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        this.drawRightSoftKey(g, null, "\u8fd4\u56de", false);
                        break;
                    }
                    case 18: {
                        // The bars screen also uses barsAnimating, together with barsShown, to
                        // decide whether to draw its own return label.
                        this.paintScoreBars(g);
                        this.drawLeftSoftKey(g, null, "\u78ba\u5b9a", false);
                        // Here the right soft-key label depends on state.barsAnimating.
                        if (!this.state.barsAnimating) {
                            this.drawRightSoftKey(g, null, "\u96e2\u958b", false);
                            break;
                        }
                        this.drawRightSoftKey(g, null, "\u78ba\u5b9a", false);
                        break;
                    }
                    case 19: {
                        this.paintSoundPrompt(g);
                        // The two soft-key labels here are the same strings that paintSoundPrompt
                        // draws under its two option buttons.
                        this.drawLeftSoftKey(g, null, "\u662f", false);
                        this.drawRightSoftKey(g, null, "\u5426", false);
                        break;
                    }
                }
            } else {
                // paintLoading is declared to throw. Anything it throws is caught below, as is
                // anything thrown by a screen painter.
                this.paintLoading(g);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public final void paintSoundPrompt(Graphics g) {
        // The graphics anchors used in this file are the MIDP Graphics constants: 17 is
        // TOP|HCENTER, 33 is BOTTOM|HCENTER, 20 is TOP|LEFT, 24 is TOP|RIGHT, 36 is BOTTOM|LEFT,
        // 40 is BOTTOM|RIGHT, 3 is the centre point, and 65 and 72 anchor on the text baseline.
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0);
        try {
            // loadSpriteSet has no list for screen 19, so this painter loads image 27 itself. The
            // catch lets the box and buttons still be drawn if that load fails.
            if (this.images[27] == null) {
                this.loadImage(27);
            }
            g.drawImage(this.images[27], this.width / 2, this.height, 33);
        }
        catch (Exception exception) {
        }
        // The box is 7 pixels in from each side: boxW is the width minus 14.
        int boxW = this.width - 14;
        this.fillRoundedBox(g, 7, 122, boxW, 66, new int[]{0, 16437713, 13375255, 15758195, 3895095});
        g.setColor(16777215);
        g.drawString("\u8981\u95dc\u6389\u97f3\u6548\u55ce?", this.width / 2, 149, 65);
        // The blink works as follows. When the millisecond clock modulo 1000 is above 500, the
        // selected button uses image 5; otherwise it uses image 6. The unselected button always
        // uses image 5, so only the selected one changes. For example, at ...700 ms both show
        // image 5, and at ...200 ms the selected one shows image 6.
        int button = 6;
        if (System.currentTimeMillis() % 1000L > 500L) {
            button = 5;
        }
        try {
            // Buttons 5 and 6 are loaded on every frame because no loaded list covers this screen.
            this.loadImage(5);
            this.loadImage(6);
        }
        catch (Exception exception) {
        }
        // soundOn moves the blinking image from the left option to the right one.
        if (!this.state.soundOn) {
            g.drawImage(this.images[button], 35, 181, 33);
            g.drawImage(this.images[5], this.width - 35, 181, 33);
        } else {
            g.drawImage(this.images[5], 35, 181, 33);
            g.drawImage(this.images[button], this.width - 35, 181, 33);
        }
        g.setColor(16777215);
        // The labels sit on a baseline 5 pixels above the buttons' bottom edge at 181, so they
        // appear inside the button images.
        g.drawString("\u662f", 35, 176, 65);
        g.drawString("\u5426", this.width - 35, 176, 65);
    }

    /**
     * Shows four 44-pixel rows, one per seat: portrait, name, a fixed icon, the score and the
     * flower tiles. Under them, from y 176, is a bar of three selectable icons.
     */
    public final void paintPauseMenu(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.images[1], this.width / 2, 0, 17);
        for (int i = 0; i < 4; ++i) {
            int[] bc = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
            this.fillRoundedBox(g, 0, i * 44, this.width, 44, bc);
            // The portrait comes from the character sitting at seat i. Seat 0 shows playerName
            // instead of a character name.
            g.drawImage(this.images[this.imageIds[this.state.seatOpponents[i]]], 0, 44 * i, 20);
            g.setColor(0);
            if (i == 0) {
                this.drawOutlinedString(g, this.state.playerName, this.images[this.imageIds[this.state.seatOpponents[i]]].getWidth(), 8 + 44 * i, 20, 0, 16777215);
                g.drawImage(this.images[41], this.width / 2, 3 + 44 * i + g.getFont().getHeight(), 36);
            } else {
                this.drawOutlinedString(g, this.state.characterNames[this.state.seatOpponents[i]], this.images[this.imageIds[this.state.seatOpponents[i]]].getWidth(), 8 + 44 * i, 20, 0, 16777215);
                g.drawImage(this.images[32], this.width / 2, 3 + 44 * i + g.getFont().getHeight(), 36);
            }
            // The score is right-anchored 5 pixels from the right edge.
            this.drawOutlinedString(g, "" + this.state.scores[i], this.width - 5, 8 + 44 * i, 24, 0, 16777215);
            int j = 0;
            // Each flower id minus 136 selects a 10-pixel cell of the strip in image 26. Flowers
            // are spaced one eighth of that strip's width apart, starting just right of the
            // portrait.
            while (j < GameState2.board.players[i].flowerCount) {
                this.drawFlower(g, GameState2.board.players[i].flowerTiles[j] - 136, this.images[this.imageIds[this.state.seatOpponents[i]]].getWidth() + j * this.images[26].getWidth() / 8, 8 + 44 * i + g.getFont().getHeight());
                ++j;
            }
        }
        // Three fills, each inset one more pixel, draw the framed panel behind the icons.
        g.setColor(139, 84, 25);
        g.fillRect(0, 176, this.width, this.height - 176);
        g.setColor(255, 209, 164);
        g.fillRect(1, 177, this.width - 2, this.height - 176 - 2);
        g.setColor(255, 149, 49);
        g.fillRect(2, 178, this.width - 4, this.height - 176 - 4);
        int i = 0;
        while (i < 3) {
            // The selected icon uses tableIconIds[1] and is bottom-anchored at y 201. The others
            // are top-anchored at 201 minus their own height, so all bottoms line up, and are then
            // shaded by paintHighlight. initTables fills both rows with the same ids, so only the
            // shading marks the selection.
            if (this.state.pauseIndex == i) {
                // The horizontal spacing for every icon is the width of tableIconIds[0][0] plus 2
                // pixels.
                g.drawImage(this.images[this.tableIconIds[1][i]], 3 + (this.images[this.tableIconIds[0][0]].getWidth() + 2) * i, 201, 36);
            } else {
                int x = 3 + (this.images[this.tableIconIds[0][0]].getWidth() + 2) * i;
                int y = 201 - this.images[this.tableIconIds[0][i]].getHeight();
                g.drawImage(this.images[this.tableIconIds[0][i]], x, y, 20);
                this.paintHighlight(g, this.tableIconIds[0][i], x, y);
            }
            ++i;
        }
    }

    public final void paintDialogBox(Graphics g) {
        // paintSpeechBox and paintCharacterInfo also call paintInfoPanel, which picks the
        // character by state.state.
        this.paintInfoPanel(g);
    }

    public final void paintLeavePrompt(Graphics g) {
        // No background is cleared first; the box is drawn straight over whatever the canvas
        // already holds.
        this.fillRoundedBox(g, 5, 50, this.width - 10, this.height - 100, new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834});
        g.setColor(0);
        g.drawString("\u771f\u7684\u8981\u96e2\u958b\u904a\u6232?", this.width / 2, this.height / 3, 17);
        int button = 6;
        if (System.currentTimeMillis() % 1000L > 500L) {
            button = 5;
        }
        // quitChoice 1 makes the left option blink; any other value makes the right one blink.
        if (this.state.quitChoice == 1) {
            g.drawImage(this.images[button], this.width / 3, this.height - 70, 33);
            g.drawImage(this.images[5], this.width / 3 * 2, this.height - 70, 33);
        } else {
            g.drawImage(this.images[5], this.width / 3, this.height - 70, 33);
            g.drawImage(this.images[button], this.width / 3 * 2, this.height - 70, 33);
        }
        g.setColor(16777215);
        g.drawString("\u662f", this.width / 3, this.height - 75, 65);
        g.drawString("\u5426", this.width / 3 * 2, this.height - 75, 65);
    }

    public final void paintRanking(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.images[1], this.width / 2, 0, 17);
        g.drawImage(this.images[74], this.width / 2, 0, 17);
        g.drawImage(this.images[81], this.width / 2, 3, 17);
        g.drawImage(this.images[2], this.width / 2, this.height, 33);
        g.drawImage(this.images[46], 1, this.height - 1, 36);
        // If loading image 29 fails, drawImage gets a null image and throws. paintState's catch
        // then ends the frame at this point.
        if (this.images[29] == null) {
            try {
                this.loadImage(29);
            }
            catch (Exception exception) {}
            g.drawImage(this.images[29], this.width - 1, this.height - 1, 40);
        } else {
            g.drawImage(this.images[29], this.width - 1, this.height - 1, 40);
        }
        g.setColor(0);
        // Rows follow ranking, whose entries are seat indices. Row height is the portrait
        // height of seatOpponents[0] minus 4, and rows start below image 81.
        if (!GameThread.earnPending) {
            int i = 0;
            while (i < this.state.ranking.length) {
                int[] bc = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
                // Every row uses the height of seatOpponents[0]'s portrait, so all rows have the
                // same height. Boxes start at y 36, while text and portraits start at four thirds
                // of image 81's height.
                int rowHeight = this.images[this.imageIds[this.state.seatOpponents[0]]].getHeight() - 4;
                this.fillRoundedBox(g, 0, rowHeight * i + 36, this.width, rowHeight, bc);
                g.setColor(0, 0, 0);
                // The rank number is i + 1. With image 81 at 30 pixels tall and rows 40 pixels
                // high, row 1's portrait top is at 40 + 40 = 80 and its number is at 95.
                this.drawNumber(g, i + 1, 15, 15 + this.images[81].getHeight() * 4 / 3 + rowHeight * i, false, 59);
                g.drawImage(this.images[this.imageIds[this.state.seatOpponents[this.state.ranking[i]]]], 15, this.images[81].getHeight() * 4 / 3 + rowHeight * i, 20);
                g.drawString(this.state.characterNames[this.state.seatOpponents[this.state.ranking[i]]], this.images[this.imageIds[this.state.seatOpponents[0]]].getWidth() + 20, 15 + this.images[81].getHeight() * 4 / 3 + rowHeight * i, 20);
                this.drawNumber(g, this.state.scores[this.state.ranking[i]], this.width - 10, 15 + this.images[81].getHeight() * 4 / 3 + rowHeight * i, false, 59);
                ++i;
            }
        }
    }

    /** Shades the area of image {@code n} at the given position with the overlay image. */
    public final void paintHighlight(Graphics g, int n, int x, int y) {
        g.setClip(x, y, this.images[n].getWidth(), this.images[n].getHeight());
        try {
            // Loading is tried on every call; a failure is swallowed here.
            this.loadImage(55);
        }
        catch (Exception exception) {
        }
        g.drawImage(this.images[55], x, y, 20);
        g.setClip(0, 0, this.width, this.height);
    }

    /**
     * Like paintRanking, but in seat order. Each row shows the score before the round, with the
     * signed change below it.
     */
    public final void paintScoreBars(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.images[1], this.width / 2, 0, 17);
        g.drawImage(this.images[74], this.width / 2, 0, 17);
        g.drawImage(this.images[81], this.width / 2, 3, 17);
        g.drawImage(this.images[2], this.width / 2, this.height, 33);
        g.drawImage(this.images[46], 1, this.height - 1, 36);
        if (this.images[29] == null) {
            try {
                this.loadImage(29);
            }
            catch (Exception exception) {}
        }
        g.drawImage(this.images[29], this.width - 1, this.height - 1, 40);
        // The label is shown only when barsShown is set and barsAnimating is not.
        if (this.state.barsShown && !this.state.barsAnimating) {
            g.setFont(this.boldFont);
            // Right-baseline anchor, placed just left of image 29 in the bottom-right corner. The
            // two trailing numbers are the text and outline colours passed to drawOutlinedString.
            this.drawOutlinedString(g, "\u8fd4\u56de\u5730\u5716", this.width - 1 - this.images[29].getWidth(), this.height, 72, 284948, 12318406);
            g.setFont(this.font);
        }
        g.setColor(0);
        int i = 0;
        while (i < this.state.seatOpponents.length) {
            int[] bc = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
            // Row height is again the height of seatOpponents[0]'s portrait minus 4, for every
            // row.
            this.fillRoundedBox(g, 0, (this.images[this.imageIds[this.state.seatOpponents[0]]].getHeight() - 4) * i + 36, this.width, this.images[this.imageIds[this.state.seatOpponents[0]]].getHeight() - 4, bc);
            g.setColor(0, 0, 0);
            g.drawImage(this.images[this.imageIds[this.state.seatOpponents[i]]], 5, this.images[81].getHeight() * 4 / 3 + (this.images[this.imageIds[this.state.seatOpponents[0]]].getHeight() - 4) * i, 20);
            if (i == 0) {
                g.drawString(this.state.playerName, this.images[this.imageIds[this.state.seatOpponents[0]]].getWidth() + 10, 15 + this.images[81].getHeight() * 4 / 3 + (this.images[this.imageIds[this.state.seatOpponents[0]]].getHeight() - 4) * i, 20);
            } else {
                g.drawString(this.state.characterNames[this.state.seatOpponents[i]], this.images[this.imageIds[this.state.seatOpponents[0]]].getWidth() + 10, 15 + this.images[81].getHeight() * 4 / 3 + (this.images[this.imageIds[this.state.seatOpponents[0]]].getHeight() - 4) * i, 20);
            }
            // Each row shows the starting score and, on the line below, the signed change:
            // scores minus shownScores.
            this.drawNumber(g, this.state.shownScores[i], this.width - 10, 10 + this.images[81].getHeight() * 4 / 3 + (this.images[this.imageIds[this.state.seatOpponents[0]]].getHeight() - 4) * i, false, 59);
            // The change is placed one digit-glyph height below the starting score. For example,
            // scores 1200 and shownScores 1000 show 1000 with +200 under it.
            this.drawNumber(g, this.state.scores[i] - this.state.shownScores[i], this.width - 10, 10 + this.images[81].getHeight() * 4 / 3 + (this.images[this.imageIds[this.state.seatOpponents[0]]].getHeight() - 4) * i + this.images[59].getHeight(), true, 59);
            ++i;
        }
    }

    /** Draws a number right-aligned at x using a sheet of ten digit glyphs; signed values get a plus or minus mark. */
    private void drawNumber(Graphics g, int n, int x, int y, boolean sign, int img) {
        // The six-entry default remains only when n is 1000000 or more, because no branch below
        // matches. Six zero glyphs are then drawn.
        int[] digits = new int[6];
        int positive = 1;
        // Only a signed draw flips a negative value. positive remembers which mark to draw, and
        // from here on n is the absolute value.
        if (sign && n < 0) {
            positive = 0;
            n *= -1;
        }
        // Digits are stored least significant first. For example, 4721 gives thousands 4, hundreds
        // (4721 - 4000) / 100 = 7, tens (4721 - 4000 - 700) / 10 = 2 and units 1, so digits is {1,
        // 2, 7, 4}.
        if (n < 10) {
            digits = new int[]{n};
        } else if (n < 100) {
            digits = new int[]{n % 10, n / 10};
        } else if (n < 1000) {
            int hundreds = n / 100;
            digits = new int[]{n % 10, (n - hundreds * 100) / 10, hundreds};
        } else if (n < 10000) {
            int thousands = n / 1000;
            int hundreds = (n - thousands * 1000) / 100;
            digits = new int[]{n % 10, (n - thousands * 1000 - hundreds * 100) / 10, hundreds, thousands};
        } else if (n < 100000) {
            int tenThousands = n / 10000;
            int thousands = (n - tenThousands * 10000) / 1000;
            int hundreds = (n - (tenThousands * 10000 + thousands * 1000)) / 100;
            digits = new int[]{n % 10, (n - tenThousands * 10000 - thousands * 1000 - hundreds * 100) / 10, hundreds, thousands, tenThousands};
        } else if (n < 1000000) {
            int hundredThousands = n / 100000;
            int tenThousands = (n - hundredThousands * 100000) / 10000;
            int thousands = (n - hundredThousands * 100000 - tenThousands * 10000) / 1000;
            int hundreds = (n - hundredThousands * 100000 - (tenThousands * 10000 + thousands * 1000)) / 100;
            digits = new int[]{n % 10, (n - tenThousands * 10000 - hundredThousands * 100000 - thousands * 1000 - hundreds * 100) / 10, hundreds, thousands, tenThousands, hundredThousands};
        }
        int i = 0;
        while (i < digits.length) {
            // Each glyph is a tenth of the sheet's width. Digit d is cut from x offset d times
            // that width. Glyph i is right-anchored i widths left of x, so the units digit ends at
            // x and higher digits extend to the left.
            this.drawGlyphFrame(g, this.images[img], x - this.images[img].getWidth() / 10 * i, y, digits[i] * this.images[img].getWidth() / 10, 0, this.images[img].getWidth() / 10, this.images[img].getHeight(), 24);
            ++i;
        }
        // Zero gets no mark. The mark is right-anchored at the left edge of the leading digit:
        // image 0 for positive values, and image 67, set 3 pixels lower, for negative ones.
        if (sign && n != 0) {
            if (positive != 0) {
                try {
                    this.loadImage(0);
                    g.drawImage(this.images[0], x - digits.length * this.images[img].getWidth() / 10, y, 24);
                }
                catch (Exception exception) {
                }
                return;
            }
            try {
                this.loadImage(67);
                g.drawImage(this.images[67], x - digits.length * this.images[img].getWidth() / 10, y + 3, 24);
            }
            catch (Exception exception) {
            }
        }
    }

    /**
     * Images 29 and 46 are drawn without a null check here. paintState's catch covers a frame
     * where either image is missing.
     */
    public final void paintRoundResult(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.images[1], this.width / 2, 0, 17);
        g.drawImage(this.images[74], this.width / 2, 0, 17);
        g.drawImage(this.images[2], this.width / 2, this.height, 33);
        g.drawImage(this.images[46], 1, this.height - 1, 36);
        g.drawImage(this.images[29], this.width - 1, this.height - 1, 40);
        g.setColor(0);
        int[] bc = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
        // Move types 1 and 2 show only board.actorSeat's tiles in a wide strip. Other
        // types list every seat in 41-pixel rows.
        if (GameState2.board.moveType == 1 || GameState2.board.moveType == 2) {
            g.drawImage(this.images[81], this.width / 2, 3, 17);
            // The boxes are twice the canvas width and start a fifth of the width left of 0, so
            // their rounded ends fall off-screen and only flat bands show.
            int boxW = this.width * 2;
            int boxX = 0 - this.width / 5;
            this.fillRoundedBox(g, boxX, 36, boxW, 34, bc);
            this.fillRoundedBox(g, boxX, 152, boxW, 40, bc);
            MahjongHand hand = GameState2.board.players[GameState2.board.actorSeat];
            int jp = 0;
            // Tile strip geometry: the strip starts at 4 pixels on a 176-wide canvas and steps
            // cellWidth[0][7] = 9 per tile. A fourth tile is raised by -(17 / 4) = -4 pixels.
            int loc = this.width * 4 / 176;
            int dx = cellWidth[0][7];
            int dy = -cellHeight[0][7] / 4;
            int i = 0;
            // meldTiles is a flat list read in meld order: three tiles per meld, plus one more
            // when the meld type is 2. The fourth tile goes back to the middle tile's position
            // (loc - 2 * dx after the three steps) and is raised by dy, so it sits on top of the
            // middle tile.
            while (i < hand.meldTypes.size()) {
                int mode = (Integer)hand.meldTypes.elementAt(i);
                int j = 0;
                while (j < 3) {
                    this.drawGlyph(g, 0, 7, hand.meldTiles[jp], loc, 44);
                    ++jp;
                    loc += dx;
                    ++j;
                }
                if (mode == 2) {
                    this.drawGlyph(g, 0, 7, hand.meldTiles[jp], loc - dx * 2, 44 + dy);
                    ++jp;
                }
                ++i;
            }
            // Tiles after the melds, up to meldSize, continue in the same strip.
            while (jp < hand.meldSize) {
                this.drawGlyph(g, 0, 7, hand.meldTiles[jp], loc, 44);
                loc += dx;
                ++jp;
            }
            if (GameState2.wonCards != null) {
                i = 0;
                // Cards are shown six per page, starting at 6 * cardPage. For example, 8 cards on
                // page 1 loop twice and show cards 6 and 7. The i < 6 check limits a page to six
                // cards even when more remain.
                while (i < GameState2.wonCards.length - 6 * this.state.cardPage) {
                    if (i < 6) {
                        // The cards form two columns at x 15 and at the middle plus 10. Rows are
                        // 27 pixels apart from y 75, and each card is drawn over image 13.
                        int tx = i % 2 == 0 ? 15 : this.width / 2 + 10;
                        int ty = 75 + 27 * (i / 2);
                        g.setColor(16777215);
                        g.drawImage(this.images[13], tx - 10, ty - 5, 20);
                        // The text comes from MahjongGame.scoreTable[0], indexed by the card
                        // number.
                        g.drawString(MahjongGame.scoreTable[0][GameState2.wonCards[i + 6 * this.state.cardPage]], tx, ty, 20);
                    }
                    ++i;
                }
                g.drawImage(this.images[25], this.width / 2 - 15, this.height - 2, 33);
                g.drawImage(this.images[75], this.width / 2 + 15, this.height - 2, 33);
            }
            // Seat 0's portrait comes from playerCharacter. Other seats use the character sitting
            // there.
            if (GameState2.board.actorSeat == 0) {
                g.drawImage(this.images[this.imageIds[this.state.playerCharacter]], 16, 186, 33);
            } else {
                g.drawImage(this.images[this.imageIds[this.state.seatOpponents[GameState2.board.actorSeat]]], 16, 186, 33);
            }
            g.setColor(0);
            String sStr = "" + this.state.handValue;
            // A hand value of 24 or more wraps the number in a fixed prefix and parentheses;
            // smaller values show the number alone.
            if (this.state.handValue >= 24) {
                sStr = "\u7206\u68da(" + this.state.handValue + ")";
            }
            g.drawString("\u53f0\u6578:" + sStr, this.width / 2, 175, 33);
            // The second line is the actor seat's entry in GameState2.scoreDeltas.
            g.drawString("" + GameState2.scoreDeltas[GameState2.board.actorSeat], this.width / 2, 190, 33);
        } else {
            // Every seat gets a 41-pixel block: an orange band from 27 + 41i for the name and a
            // green band from 47 + 41i for the tiles. Each band has a 3-pixel white line on top,
            // outlined in black and running 1 pixel past both edges so its sides are off-screen.
            g.drawImage(this.images[80], this.width / 2, 22, 33);
            int i = 0;
            while (i < this.state.seatOpponents.length) {
                g.setColor(255, 149, 46);
                g.fillRect(0, 27 + i * 41, this.width, 21);
                g.setColor(16777215);
                g.fillRect(-1, 27 + i * 41, this.width + 2, 3);
                g.setColor(0);
                g.drawRect(-1, 27 + i * 41, this.width + 2, 3);
                g.setColor(29, 122, 0);
                g.fillRect(0, 47 + i * 41, this.width, 24);
                g.setColor(16777215);
                g.fillRect(-1, 47 + i * 41, this.width + 2, 3);
                g.setColor(0);
                g.drawRect(-1, 47 + i * 41, this.width + 2, 3);
                int loc = 0;
                int rowY = 51 + 41 * i;
                // Melds and the hand both step by cellWidth[0][6] = 9 pixels. A fourth meld tile
                // here is raised by a fixed 3 pixels.
                int unitx = cellWidth[0][6];
                MahjongHand hand = GameState2.board.players[i];
                int jp = 0;
                int j = 0;
                while (j < hand.meldTypes.size()) {
                    int mode = (Integer)hand.meldTypes.elementAt(j);
                    int k = 0;
                    while (k < 3) {
                        this.drawGlyph(g, 0, 7, hand.meldTiles[jp], loc, rowY);
                        ++jp;
                        loc += unitx;
                        ++k;
                    }
                    if (mode == 2) {
                        this.drawGlyph(g, 0, 7, hand.meldTiles[jp], loc - unitx * 2, rowY - 3);
                        ++jp;
                    }
                    ++j;
                }
                // The hand starts 2 pixels past the melds. It shows positionIndices[0] to
                // positionIndices[handSize - 2], so the last ordered tile is not drawn on this
                // screen.
                int handX = loc + 2;
                int handIndex = 0;
                while (handIndex < hand.handSize - 1) {
                    this.drawGlyph(g, 0, 6, hand.hand[hand.positionIndices[handIndex]], handX, rowY);
                    handX += unitx;
                    ++handIndex;
                }
                g.setColor(0, 0, 0);
                if (i == 0) {
                    // The name sits bottom-left at y 48 + 41i, inside the orange band and just
                    // above the green one.
                    g.drawString(this.state.playerName, 2, 48 + 41 * i, 36);
                } else {
                    g.drawString(this.state.characterNames[this.state.seatOpponents[i]], 2, 48 + 41 * i, 36);
                }
                ++i;
            }
            g.setColor(16777215);
            g.fillRect(-1, 190, this.width + 2, 3);
            g.setColor(0);
            g.drawRect(-1, 190, this.width + 2, 3);
        }
    }

    public final void paintTable(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        // Corner positions for the four seat buttons. The left pair ends 17 pixels left of the
        // centre line and the right pair starts 17 pixels right of it. The lower pair is at
        // mid-height, and the upper pair is two image-34 heights higher, less 3 pixels.
        int[][] corners = new int[][]{{this.width / 2 - 17 - this.images[34].getWidth(), this.height / 2}, {this.width / 2 + 17, this.height / 2}, {this.width / 2 + 17, this.height / 2 - this.images[34].getHeight() * 2 + 3}, {this.width / 2 - 17 - this.images[34].getWidth(), this.height / 2 - this.images[34].getHeight() * 2 + 3}};
        g.drawImage(this.images[1], this.width / 2, 0, 17);
        g.drawImage(this.images[48], 0, 0, 20);
        g.drawImage(this.images[62], this.width, 0, 24);
        g.drawImage(this.images[76], this.width / 2, 0, 17);
        // Image 40 moves by GameState2.hitOffsets for the current animFrame. The markers are then
        // centred on its resting position.
        g.drawImage(this.images[40], 138 + GameState2.hitOffsets[this.state.animFrame][0], 155 + GameState2.hitOffsets[this.state.animFrame][1], 20);
        this.drawMarkers(g, GameState2.seatOffsets[this.state.animFrame], 138 + this.images[40].getWidth() / 2, 155 + this.images[40].getHeight() / 2, 3);
        g.drawImage(this.images[87], this.width / 2, this.height / 2 - 7, 3);
        g.drawImage(this.images[73], 30, this.height * 3 / 4 - 5, 20);
        // The count of tiles left is 144 minus tilesDrawn, shown with two digits from sheet 58.
        // drawNumberAligned keeps only the last two digits: tilesDrawn 60 shows 84, and tilesDrawn
        // 0 shows 44.
        this.drawNumberAligned(g, 58, 144 - GameState2.board.tilesDrawn, 2, this.width / 2 + 3, 81, 20);
        int i = 0;
        while (i < 4) {
            g.drawImage(this.images[this.buttonIconIds[i]], corners[i][0], corners[i][1], 20);
            // Every seat's button except dealerSeat's is shaded, so the dealer's button is the
            // only unshaded one.
            if (GameState2.board.dealerSeat != i) {
                this.paintHighlight(g, this.buttonIconIds[i], corners[i][0], corners[i][1]);
            }
            ++i;
        }
        g.setColor(16777215);
        // The round number comes from GameState2.chineseNumbers at roundWind + 1, followed by a
        // fixed suffix.
        g.drawString(GameState2.chineseNumbers[GameState2.board.roundWind + 1] + "\u5c40", this.width / 2, 105, 17);
        i = 0;
        while (i < 4) {
            // Seats are painted in a rotating order that starts at activePlayer and wraps around.
            // For example, activePlayer 2 paints 2, 3, 0, 1, so later seats cover earlier ones.
            this.drawSeat(g, GameState2.board.players[(GameState2.activePlayer + i) % 4]);
            ++i;
        }
        int b = 190 * this.height / 208;
        // Events are read only while actionState is -2 and actionIndex is inside the list.
        // Otherwise the slots return to three empties, which also undoes the 4-slot or 0-slot
        // arrays some events install. The order matters: drawSeat ran above with the slots from
        // the previous call, and drawSpeechBox below sees the refilled slots.
        if (GameState2.board.actionState == -2 && GameState2.board.currentActions != null && GameState2.board.currentActions.size() > GameState2.board.actionIndex && GameState2.board.actionIndex >= 0) {
            this.drawHighlightBox(g, 0, b - rowStepY[0] - 3);
        } else {
            this.highlightSlots = new int[]{-1, -1, -1};
        }
        if (GameState2.board.stage != -1) {
            // When a flash starts, the sound plays once and the timer is set to 6. Each later
            // frame counts down. Frames draw with timers 6, 5, 4, 3, 2, 1, so the icon halves
            // alternate 1, 0, 1, 0, 1, 0. The next frame clears stage and draws nothing.
            if (GameState2.actionTimer == 0) {
                this.state.playSound(this.state.soundPungup, 1);
                GameState2.actionTimer = 6;
            } else if (GameState2.actionTimer == 1) {
                GameState2.actionTimer = 0;
                GameState2.board.stage = -1;
            } else {
                --GameState2.actionTimer;
            }
            // Stages 3 and 6 share effect icon 0. Stages 4 and 5, and any other value, draw no
            // icon but still run the timer above.
            switch (GameState2.board.stage) {
                case 0: {
                    this.drawFlashIcon(g, this.effectIconIds[3], this.width / 2, this.height / 2, 17);
                    break;
                }
                case 1: {
                    this.drawFlashIcon(g, this.effectIconIds[2], this.width / 2, this.height / 2, 17);
                    break;
                }
                case 2: {
                    this.drawFlashIcon(g, this.effectIconIds[1], this.width / 2, this.height / 2, 17);
                    break;
                }
                case 3: 
                case 6: {
                    this.drawFlashIcon(g, this.effectIconIds[0], this.width / 2, this.height / 2, 17);
                    break;
                }
                case 7: {
                    this.drawFlashIcon(g, this.effectIconIds[4], this.width / 2, this.height / 2, 17);
                }
            }
        }
        // clock counts minutes. For example, 1500 gives day 1500 / 1440 = 1 (shown as 002), hour
        // 25 % 24 = 1 and minute 0. The day wraps every 365 days and is shown 1-based with three
        // digits.
        int day = this.state.clock / 60 / 24;
        int hour = this.state.clock / 60 % 24;
        int minute = this.state.clock % 60;
        this.drawNumberAligned(g, 60, day % 365 + 1, 3, 50, 165, 36);
        this.drawNumberAligned(g, 60, hour, 2, 100, 165, 36);
        g.setColor(16777215);
        this.drawNumberAligned(g, 60, minute, 2, 120, 165, 36);
        i = 0;
        while (i < 4) {
            // Only the bubble for tipSpeaker is drawn, and only when the text is non-empty and
            // dialogSwitch is 1.
            if (this.state.message != null && !this.state.message.equals("") && this.state.tipSpeaker == i && this.state.dialogSwitch == 1) {
                this.drawSpeechBubble(g, this.state.tipSpeaker, this.state.message);
            }
            ++i;
        }
        // The choice box is drawn after the seats and bubbles, so it lies on top of them. When
        // eventHeld is set, the info panel is drawn over everything.
        this.drawSpeechBox(g);
        if (this.state.eventHeld) {
            this.paintInfoPanel(g);
        }
        // Each readyMarks entry latches once that seat has declared ready, so the mark stays even
        // if isWinning is cleared later. Nothing here resets the flags.
        if (GameState2.board.players[0].isWinning || this.state.readyMarks[0]) {
            this.state.readyMarks[0] = true;
            // Seat 0's mark has a fixed position. The other marks are placed from the canvas
            // centre and edges, offset by half the height of image 68.
            g.drawImage(this.images[45], 119, 184, 33);
        }
        if (GameState2.board.players[2].isWinning || this.state.readyMarks[2]) {
            this.state.readyMarks[2] = true;
            g.drawImage(this.images[45], this.width / 2, 20 + this.images[68].getHeight() / 2, 33);
        }
        if (GameState2.board.players[1].isWinning || this.state.readyMarks[1]) {
            this.state.readyMarks[1] = true;
            g.drawImage(this.images[45], this.width - 25, this.height / 2 + this.images[68].getHeight() / 2, 33);
        }
        if (GameState2.board.players[3].isWinning || this.state.readyMarks[3]) {
            this.state.readyMarks[3] = true;
            g.drawImage(this.images[45], 25, this.height / 2 + this.images[68].getHeight() / 2, 33);
        }
    }

    /** Draws one of the two halves of a flashing icon, alternating with the action timer. */
    public final void drawFlashIcon(Graphics g, int n, int x, int y, int align) {
        // The image holds two frames side by side, so one frame is half its width. The source x is
        // curW * ((actionTimer - 1) % 2): timer 6 uses the right half and timer 5 the left half.
        int curW = this.images[n].getWidth() / 2;
        int curH = this.images[n].getHeight();
        this.drawGlyphFrame(g, this.images[n], x, y, curW * ((GameState2.actionTimer - 1) % 2), 0, curW, curH, align);
    }

    public final void paintSpeechBox(Graphics g) {
        this.paintInfoPanel(g);
    }

    /** Draws one seat: flowers, discards, melds and the hand, laid out by the seat's side of the table. */
    public final void drawSeat(Graphics g, MahjongHand hand) {
        int discardX = 0;
        int discardY = 0;
        int discardDx = 0;
        int discardDy = 0;
        int x = 0;
        int y = 0;
        int dx = 0;
        int dy = 0;
        int gapX = 0;
        int gapY = 0;
        int raise = 0;
        int lastGapX = 0;
        int lastGapY = 0;
        int flowerX = 0;
        int flowerY = 0;
        int flowerDx = 0;
        int handFrame = 0;
        int meldFrame = 0;
        // Layout for each seat. Seat 0 is a bottom row read left to right, and seat 2 a top row
        // read right to left. Seats 1 and 3 are columns stepping 6 pixels down. raise lifts a
        // fourth meld tile, lastGapX and lastGapY separate the final hand tile, and handFrame and
        // meldFrame choose sprite frames. A seatWind outside 0 to 3 leaves every value at 0.
        switch (hand.seatWind) {
            case 0: {
                discardX = 30;
                discardY = 126;
                discardDx = cellWidth[0][6];
                discardDy = 0;
                x = 2;
                // Seat 0's tiles sit on the bottom edge: the canvas height minus a tile height of
                // 17.
                y = this.height - cellHeight[0][6];
                dx = cellWidth[0][6];
                dy = 0;
                gapX = 0;
                gapY = 0;
                raise = -5;
                lastGapX = 2;
                lastGapY = 0;
                flowerX = 30;
                flowerY = this.height * 3 / 4 + 15;
                flowerDx = 10;
                handFrame = 6;
                meldFrame = 7;
                break;
            }
            case 1: {
                discardX = 130;
                discardY = 133;
                discardDx = 0;
                // Seat 1's discards climb upward by cellHeight[0][1] - 4 = 7 pixels each. Seat 3's
                // discards below go down by the same 7.
                discardDy = -(cellHeight[0][1] - 4);
                x = this.width - 12 - cellWidth[0][0];
                y = 46;
                dx = 0;
                dy = 6;
                gapX = 5;
                gapY = -5;
                raise = -3;
                lastGapX = 0;
                lastGapY = -5;
                handFrame = 0;
                meldFrame = 1;
                break;
            }
            case 2: {
                discardX = 137;
                discardY = 37;
                discardDx = -cellWidth[0][6];
                discardDy = 0;
                // Seat 2 starts colStepX[0] * 2 = 14 pixels in from the right edge and moves left.
                x = this.width - colStepX[0] * 2;
                y = 6;
                dx = -cellWidth[0][6];
                dy = 0;
                gapX = 0;
                gapY = 0;
                raise = -3;
                lastGapX = -2;
                lastGapY = 0;
                handFrame = 9;
                meldFrame = 10;
                break;
            }
            case 3: {
                discardX = 32;
                discardY = 37;
                discardDx = 0;
                discardDy = cellHeight[0][4] - 4;
                x = 5;
                y = 26;
                dx = 0;
                dy = 6;
                gapX = 5;
                gapY = 5;
                raise = -3;
                lastGapX = 0;
                lastGapY = 5;
                handFrame = 3;
                meldFrame = 4;
                break;
            }
        }
        // Only seat 0 shows flowers on the table, in a row 10 pixels apart.
        if (hand.seatWind == 0) {
            int k = 0;
            while (k < GameState2.board.players[0].flowerCount) {
                this.drawFlower(g, hand.flowerTiles[k] - 136, flowerX, flowerY);
                flowerX += flowerDx;
                ++k;
            }
        }
        // At most the last 11 discards are shown. For example, with discardCount 15, first is 4,
        // and indices 14 down to 4 go at offsets 10 down to 0.
        int first = hand.discardCount - 11;
        if (first < 0) {
            first = 0;
        }
        int k = hand.discardCount - 1;
        while (k >= first) {
            int index = k;
            // Seat 3 walks the same range in reverse: k = 14 maps to index 4 and k = 4 maps to
            // index 14. Seat 3 therefore paints oldest first while the others paint newest first,
            // which decides which overlapping discard ends up on top.
            if (hand.seatWind == 3) {
                index = hand.discardCount - (k - first) - 1;
            }
            // Stops the walk when an index leaves the valid range.
            if (index < 0 || index >= hand.discardCount || index - first < 0) break;
            this.drawGlyph(g, 0, meldFrame, hand.discards[index], discardX + (index - first) * discardDx, discardY + (index - first) * discardDy);
            --k;
        }
        int meldIndex = 0;
        // Seats other than 1 draw their melds first, continuing x and y from the seat's start.
        // Seat 1 draws its melds after the hand, below.
        if (hand.seatWind != 1) {
            int p = 0;
            while (p < hand.meldTypes.size()) {
                int mode = (Integer)hand.meldTypes.elementAt(p);
                int m = 0;
                while (m < 3) {
                    this.drawGlyph(g, 0, meldFrame, hand.meldTiles[meldIndex], x, y);
                    ++meldIndex;
                    x += dx;
                    y += dy;
                    ++m;
                }
                if (mode == 2) {
                    this.drawGlyph(g, 0, meldFrame, hand.meldTiles[meldIndex], x - dx * 2, y - dy * 2 + raise);
                    ++meldIndex;
                }
                ++p;
            }
        }
        // Hand tiles are drawn only for seats other than GameState2.board.actorSeat.
        if (GameState2.board.actorSeat != hand.seatWind) {
            if (hand.seatWind == 1) {
                // When handSize leaves remainder 2 when divided by 3 (such as 14 or 11), seat 1
                // first steps back one position. It then draws positionIndices[handSize - 1] at
                // the head of its column.
                if (hand.handSize % 3 == 2) {
                    x -= dx;
                    y -= dy;
                }
                this.drawGlyph(g, 0, handFrame, hand.hand[hand.positionIndices[hand.handSize - 1]], x, y - 5);
            } else {
                // Other seats leave a gap between the melds and the hand.
                x += lastGapX + gapX;
                y += lastGapY + gapY;
            }
            // The value -1 matters. If the loop below never runs (handSize 1), the ++tile after it
            // yields 0, and positionIndices[0] is still drawn for seats other than 1.
            int tile = -1;
            int p = 0;
            while (p < hand.handSize - 1) {
                tile = p;
                // Seat 1 walks its hand backwards, shifted by the meld count. With handSize 14
                // and no melds, p = 0 draws positionIndices[12] and p = 12 draws
                // positionIndices[0].
                if (hand.seatWind == 1) {
                    tile = hand.handSize - 1 - p - 1 + hand.meldTypes.size();
                }
                this.drawGlyph(g, 0, handFrame, hand.hand[hand.positionIndices[tile]], x, y - 5);
                int q = 0;
                while (q < this.highlightSlots.length) {
                    // A hand tile matches a slot when both ids divided by 4 are equal. Empty slots
                    // (-1) and the slot at highlightIndex are skipped. On a match the tile gets a
                    // red outline and the slot is set to -1, so each slot outlines at most one
                    // tile across all seats this frame. For example, slots {20, 24, 28} with index
                    // 2 outline one tile of kind 5 and one of kind 6.
                    if (this.highlightSlots[q] < 0 || q == this.highlightIndex || hand.hand[hand.positionIndices[tile]] / 4 != this.highlightSlots[q] / 4) {
                        ++q;
                        continue;
                    }
                    g.setColor(16711680);
                    g.drawRect(x, y - 5, cellWidth[0][6] - 1, cellHeight[0][meldFrame]);
                    this.highlightSlots[q] = -1;
                    break;
                }
                x += dx;
                y += dy;
                ++p;
            }
            if (hand.seatWind != 1) {
                // After the loop, tile becomes handSize - 1, the last tile in order. With the
                // remainder-2 hand size it is drawn after an extra lastGapX or lastGapY gap.
                ++tile;
                if (hand.handSize % 3 == 2) {
                    if (hand.seatWind == 0) {
                        // Seat 0 also draws a red cursor around pendingTile, counted back from the
                        // end of the loop. With handSize 14, pendingTile 3 and 9-pixel tiles,
                        // cursorX = x - 9 * 10, which lands on tile 3. When pendingTile is the
                        // last tile (13), the gap is added so the cursor lands on the separated
                        // tile.
                        int cursorX = x - cellWidth[0][meldFrame] * (hand.handSize - GameState2.board.pendingTile - 1);
                        if (GameState2.board.pendingTile == hand.handSize - 1) {
                            cursorX += lastGapX;
                        }
                        g.setColor(16711680);
                        // The clip is reset before the cursor is drawn so the outline is never cut
                        // off.
                        g.setClip(0, 0, this.width, this.height);
                        g.drawRect(cursorX - 1, y - 5, cellWidth[0][meldFrame] + 1, cellHeight[0][meldFrame]);
                    }
                    x += lastGapX;
                    y += lastGapY;
                }
                this.drawGlyph(g, 0, handFrame, hand.hand[hand.positionIndices[tile]], x, y - 5);
            } else {
                this.drawGlyph(g, 0, handFrame, hand.hand[hand.positionIndices[tile]], x, y - 5);
            }
        }
        if (hand.seatWind == 1) {
            int sideIndex = 0;
            int p = 0;
            while (p < hand.meldTypes.size()) {
                int mode = (Integer)hand.meldTypes.elementAt(p);
                int m = 0;
                while (m < 3) {
                    // On seat 1, every meld tile after the first is clipped to 15 by 11 pixels at
                    // its own position, so only that part of each overlapping side tile shows. The
                    // full clip is restored after each tile.
                    if (sideIndex != 0) {
                        g.setClip(x, y, 15, 11);
                    }
                    this.drawGlyph(g, 0, meldFrame, hand.meldTiles[sideIndex], x, y);
                    g.setClip(0, 0, this.width, this.height);
                    ++sideIndex;
                    x += dx;
                    y += dy;
                    ++m;
                }
                if (mode == 2) {
                    this.drawGlyph(g, 0, meldFrame, hand.meldTiles[sideIndex], x - dx * 2, y - dy * 2 + raise);
                    ++sideIndex;
                }
                ++p;
            }
        }
    }

    public final void drawSpeechBox(Graphics g) {
        // The grey box is inset 50 pixels left and right and 40 pixels top and bottom, with a
        // black strip at its top that holds the event's tile.
        if (this.actionLabel != null && this.actionLabel != "") {
            g.setColor(13421772);
            g.fillRect(50, 40, this.width - 100, this.height - 80);
            g.setColor(0);
            g.drawRect(50, 40, this.width - 100, this.height - 80);
            g.fillRect(60, 42, this.width - 120, 25);
            int i = 0;
            while (i < this.highlightSlots.length) {
                // Only the slot at highlightIndex is drawn in the strip. An empty slot there
                // leaves the strip blank.
                if (this.highlightSlots[i] >= 0 && i == this.highlightIndex) {
                    this.drawGlyph(g, 0, 6, this.highlightSlots[i], 85, 48);
                }
                ++i;
            }
            i = 0;
            // There is one row per touchWords entry, spaced by the height of the first choice icon
            // plus 3. choiceIconIds has five entries, so touchWords must have no more than five.
            // The row equal to actionLabel gets images 86 and 57 at its two ends; every other row
            // is shaded.
            while (i < GameState2.touchWords.length) {
                if (this.actionLabel.equals(GameState2.touchWords[i])) {
                    g.drawImage(this.images[this.choiceIconIds[i]], this.width / 2, 70 + (this.images[this.choiceIconIds[0]].getHeight() + 3) * i, 17);
                    g.drawImage(this.images[86], 52, 70 + (this.images[this.choiceIconIds[0]].getHeight() + 3) * i, 20);
                    g.drawImage(this.images[57], this.width - 50 - 2, 70 + (this.images[this.choiceIconIds[0]].getHeight() + 3) * i, 24);
                } else {
                    g.drawImage(this.images[this.choiceIconIds[i]], this.width / 2, 70 + (this.images[this.choiceIconIds[0]].getHeight() + 3) * i, 17);
                    this.paintHighlight(g, this.choiceIconIds[i], this.width / 2 - this.images[this.choiceIconIds[i]].getWidth() / 2, 70 + (this.images[this.choiceIconIds[0]].getHeight() + 3) * i);
                }
                ++i;
            }
        }
    }

    /** Sets the action label and the tiles to highlight for the current table event of the local seat. */
    public final void drawHighlightBox(Graphics g, int x, int y) {
        // Callers use this first to set the action label and the tiles to highlight for the
        // current table event. Nothing is drawn unless event[0] equals GameState2.activePlayer, and
        // the label is cleared first, so any other event leaves drawSpeechBox blank. Slots hold
        // tile ids and are later compared by id / 4, so ids that differ by 4 are neighbouring
        // kinds. highlightIndex names the slot that drawSpeechBox shows in the box; drawSeat
        // outlines the other slots in the hand.
        g.setColor(16711680);
        this.actionLabel = null;
        // The element is read without a bounds check. paintTable calls this only after it has
        // checked that actionIndex is inside currentActions.
        int[] event = (int[])GameState2.board.currentActions.elementAt(GameState2.board.actionIndex);
        if (event[0] == GameState2.activePlayer) {
            // Worked example for kinds 0 to 2 with event[2] = 40. Kind 0 gives {32, 36, 40} and
            // shows slot 2. Kind 1 gives {36, 40, 44} and shows slot 1. Kind 2 gives {40, 44, 48}
            // and shows slot 0. In each case the event's tile goes in the box, and the other two
            // kinds are outlined in the hand.
            switch (event[1]) {
                case 0: {
                    this.actionLabel = "\u4e0a";
                    this.highlightIndex = 2;
                    this.highlightSlots[0] = event[2] - 8;
                    this.highlightSlots[1] = this.highlightSlots[0] + 4;
                    this.highlightSlots[2] = this.highlightSlots[0] + 8;
                    return;
                }
                case 1: {
                    this.actionLabel = "\u4e0a";
                    this.highlightIndex = 1;
                    this.highlightSlots[0] = event[2] - 4;
                    this.highlightSlots[1] = this.highlightSlots[0] + 4;
                    this.highlightSlots[2] = this.highlightSlots[0] + 8;
                    return;
                }
                case 2: {
                    this.actionLabel = "\u4e0a";
                    this.highlightIndex = 0;
                    this.highlightSlots[0] = event[2];
                    this.highlightSlots[1] = this.highlightSlots[0] + 4;
                    this.highlightSlots[2] = this.highlightSlots[0] + 8;
                    return;
                }
                case 3: {
                    // All three slots hold the same id. Slot 0 goes in the box, and slots 1 and 2
                    // can outline two matching tiles.
                    this.actionLabel = "\u78b0";
                    this.highlightIndex = 0;
                    this.highlightSlots[0] = event[2];
                    this.highlightSlots[1] = this.highlightSlots[0];
                    this.highlightSlots[2] = this.highlightSlots[0];
                    return;
                }
                case 4: {
                    this.actionLabel = "\u69d3";
                    this.highlightIndex = 0;
                    // The array is replaced with four slots here. paintTable restores three slots
                    // whenever no event is active.
                    this.highlightSlots = new int[4];
                    this.highlightSlots[0] = event[2];
                    this.highlightSlots[1] = this.highlightSlots[0];
                    this.highlightSlots[2] = this.highlightSlots[0];
                    this.highlightSlots[3] = this.highlightSlots[0];
                    return;
                }
                case 5: 
                case 16: {
                    this.actionLabel = "\u80e1";
                    this.highlightIndex = 1;
                    // Only the middle slot holds the tile. It is the shown slot, so the box shows
                    // it and nothing in the hand is outlined.
                    this.highlightSlots[0] = -1;
                    this.highlightSlots[1] = event[2];
                    this.highlightSlots[2] = -1;
                    return;
                }
                case 6: {
                    this.actionLabel = "\u807d";
                    // With no slots, nothing is drawn in the box or outlined. highlightIndex keeps
                    // whatever value it had before.
                    this.highlightSlots = new int[0];
                    break;
                }
                case 7: 
                case 8: 
                case 9: 
                case 10: 
                case 11: 
                case 12: 
                case 13: 
                case 14: 
                case 15: {
                    this.actionLabel = "\u69d3";
                    this.highlightIndex = 0;
                    this.highlightSlots = new int[4];
                    // These kinds carry the id offset by 144. For example, event[2] = 150 gives
                    // slots of 6, and ids 4 to 7 are outlined.
                    this.highlightSlots[0] = event[2] - 144;
                    this.highlightSlots[1] = this.highlightSlots[0];
                    this.highlightSlots[2] = this.highlightSlots[0];
                    this.highlightSlots[3] = this.highlightSlots[0];
                    return;
                }
                case 17: 
                case 18: 
                case 19: {
                    this.actionLabel = "\u80e1";
                    this.highlightSlots = new int[0];
                    return;
                }
                case 20: {
                    this.actionLabel = "\u80e1";
                    this.highlightSlots = new int[0];
                    return;
                }
                case 21: {
                    // Kind 21 sets no label. Unless singleAction is set, it moves actionIndex on
                    // by one and wraps around: with three actions, index 2 becomes 0.
                    if (GameState2.board.singleAction) {
                        return;
                    }
                    GameState2.board.actionIndex = (GameState2.board.actionIndex + 1) % GameState2.board.currentActions.size();
                    return;
                }
            }
        }
    }

    public final void drawFlower(Graphics g, int tile, int x, int y) {
        // Cell tile of the flower strip is 10 by 14 pixels at x offset tile * 10. For example,
        // flower id 138 becomes cell 2 at x 20.
        this.drawGlyphFrame(g, this.images[26], x, y, tile * 10, 0, 10, 14, 20);
    }

    /** Draws a tile body for the given frame and, for face-up frames, its face taken from the tile sheet. */
    public final void drawGlyph(Graphics g, int set, int frame, int tile, int x, int y) {
        int sheet = -1;
        int overlay = -1;
        // Only set 0 is given sheet 52 and an overlay image.
        if (set == 0) {
            sheet = 52;
            overlay = cellImageIds[set][frame];
        }
        // The body is cut from sheet 52 at pieceSrcX and pieceSrcY with the frame's cell size.
        // Frame 6, for example, uses the 9 by 17 cell at (12, 0).
        this.drawGlyphFrame(g, this.images[sheet], x, y, pieceSrcX[set][frame], pieceSrcY[set][frame], cellWidth[set][frame], cellHeight[set][frame], 20);
        int srcX = 0;
        int srcY = 0;
        int faceW = 0;
        int faceH = 0;
        int specialX = 0;
        int specialY = 0;
        // tile >> 2 is the tile kind. The face sheet is a grid 9 wide and 4 tall, where kind % 9
        // and kind / 9 give the cell, turned to match the frame. For example, tile 45 is kind 11,
        // which gives 2 and 1. Frame 7 cuts the face at (14, 11). Frame 10 mirrors both axes and
        // cuts at ((8 - 2) * 7, (3 - 1) * 11) = (42, 22). Frames 1 and 4 swap the axes.
        switch (frame) {
            case 1: {
                faceW = rowStepX[set];
                faceH = colStepY[set];
                srcX = (tile >> 2) / 9 * faceW;
                srcY = (8 - (tile >> 2) % 9) * faceH;
                specialX = 3 * rowStepX[set];
                specialY = colStepY[set];
                break;
            }
            case 4: {
                faceW = rowStepX[set];
                faceH = colStepY[set];
                srcX = (3 - (tile >> 2) / 9) * faceW;
                srcY = (tile >> 2) % 9 * faceH;
                specialX = 0;
                specialY = 7 * colStepY[set];
                break;
            }
            case 6: 
            case 7: {
                faceW = colStepX[set];
                faceH = rowStepY[set];
                srcX = (tile >> 2) % 9 * faceW;
                srcY = (tile >> 2) / 9 * faceH;
                specialX = 7 * colStepX[set];
                specialY = 3 * rowStepY[set];
                break;
            }
            case 10: {
                faceW = colStepX[set];
                faceH = rowStepY[set];
                srcX = (8 - (tile >> 2) % 9) * faceW;
                srcY = (3 - (tile >> 2) / 9) * faceH;
                specialX = colStepX[set];
                specialY = 0;
                break;
            }
        }
        // Every tile id of 200 or more draws the same special face, at the fixed cell chosen above
        // for each frame.
        boolean special = tile >= 200;
        // Frames without an overlay draw only the body. The face is placed 1 pixel right of
        // pieceOffsetX. For frame 6 it is 1 pixel above pieceOffsetY, which gives y + 5; for other
        // frames it is 1 pixel below.
        if (overlay != -1) {
            if (special) {
                if (frame == 6) {
                    this.drawGlyphFrame(g, this.images[overlay], x + pieceOffsetX[set][frame] + 1, y + pieceOffsetY[set][frame] - 1, specialX, specialY, faceW, faceH, 20);
                    return;
                }
                this.drawGlyphFrame(g, this.images[overlay], x + pieceOffsetX[set][frame] + 1, y + pieceOffsetY[set][frame] + 1, specialX, specialY, faceW, faceH, 20);
                return;
            }
            if (frame == 6) {
                this.drawGlyphFrame(g, this.images[overlay], x + pieceOffsetX[set][frame] + 1, y + pieceOffsetY[set][frame] - 1, srcX, srcY, faceW, faceH, 20);
                return;
            }
            this.drawGlyphFrame(g, this.images[overlay], x + pieceOffsetX[set][frame] + 1, y + pieceOffsetY[set][frame] + 1, srcX, srcY, faceW, faceH, 20);
        }
    }

    public final void paintCharacterInfo(Graphics g) {
        this.paintInfoPanel(g);
    }

    public final void paintFunctionMenu(Graphics g) {
        g.setColor(255, 250, 226);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.images[43], 2, 2, 20);
        g.drawImage(this.images[29], this.width - 4, this.height - 4, 40);
        g.drawImage(this.images[46], 4, this.height - 4, 36);
        // infoMode selects the page: 0 is the menu, 1 the call list, 2 one call's details, and 3
        // the schedule. Any other value draws only the frame.
        if (this.state.infoMode != 0) {
            // On every page except the menu, the icon of the chosen menu item is drawn under image
            // 43 in the top-right corner.
            g.drawImage(this.images[this.menuIconIds[this.state.infoIndex]], this.width - this.images[43].getWidth() / 2, this.images[43].getHeight(), 40);
        }
        g.drawImage(this.images[13], this.width / 2, 32, 33);
        switch (this.state.infoMode) {
            case 0: {
                g.setColor(16777215);
                g.drawString("\u529f\u80fd\u8868", this.width / 2, 24, 65);
                int i = 0;
                while (i < this.state.infoItems.length) {
                    int[] bc = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
                    if (this.state.infoIndex == i) {
                        // The selected row uses a five-layer red palette instead of the six-layer
                        // grey one. The layers here are plain rectangles, each inset one more
                        // pixel, not rounded boxes.
                        bc = new int[]{0, 16718105, 16758454, 11538705, 16579834};
                    }
                    int rowW = this.width;
                    int y = i * 34 + 50;
                    int layer = 0;
                    while (layer < bc.length) {
                        g.setColor(bc[layer]);
                        g.fillRect(layer, y + layer, rowW - layer * 2, 34 - layer * 2);
                        ++layer;
                    }
                    g.drawImage(this.images[this.menuIconIds[i]], 15, 46 + 34 * i + 11, 20);
                    g.setColor(0, 0, 0);
                    g.drawString(this.state.infoItems[i], this.width / 2, 50 + 34 * i + 11, 17);
                    ++i;
                }
                break;
            }
            case 1: {
                g.setColor(16777215);
                g.drawString("\u901a\u8a71\u7d00\u9304", this.width / 2, 24, 65);
                // With no calls, the empty message is drawn and the loop below draws no rows.
                if (this.state.callIndices.length < 1) {
                    g.setColor(0, 0, 0);
                    g.drawString("\u66ab\u6642\u672a\u6709\u901a\u8a71\u7d00\u9304", this.width / 2, this.height / 2, 65);
                }
                int i = 0;
                while (i < this.state.callIndices.length) {
                    int[] bc = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
                    if (this.state.listIndex == i) {
                        bc = new int[]{0, 16718105, 16758454, 11538705, 16579834};
                    }
                    int rowW = this.width;
                    int y = i * 23 + 50;
                    int layer = 0;
                    while (layer < bc.length) {
                        g.setColor(bc[layer]);
                        g.fillRect(layer, y + layer, rowW - layer * 2, 23 - layer * 2);
                        ++layer;
                    }
                    g.drawImage(this.images[36], 10, 23 * i + 53, 20);
                    // An entry whose payload[1] is 1 gets image 35 next to image 36.
                    if (this.state.actionQueue.getPayload(this.state.callIndices[i])[1] == 1) {
                        g.drawImage(this.images[35], 40, 23 * i + 53, 20);
                    }
                    int caller = this.state.actionQueue.getId(this.state.callIndices[i]);
                    int startTime = this.state.actionQueue.getFirstTime(this.state.callIndices[i]);
                    // Times are in minutes. Hours wrap at 24 and minutes are zero-padded: 605
                    // becomes "10:05".
                    int hour = startTime / 60 % 24;
                    int minute = startTime % 60;
                    String pad = "";
                    if (minute < 10) {
                        pad = "0";
                    }
                    g.setColor(0, 0, 0);
                    g.drawString(this.state.characterNames[caller], this.width / 2, 23 * i + 53 - 1, 17);
                    g.drawString(hour + ":" + pad + minute, this.width - 5, 23 * i + 53 - 1, 24);
                    ++i;
                }
                break;
            }
            case 2: {
                g.setColor(16777215);
                g.drawString("\u901a\u8a71\u7d00\u9304", this.width / 2, 24, 65);
                int[] bc = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
                int w = this.width - 8;
                this.fillRoundedBox(g, 4, 36, w, this.state.panelHeight + 16, bc);
                int layer = 0;
                while (layer < bc.length - 1) {
                    g.setColor(bc[layer]);
                    // The divider lines from y 106 use the box colours except the last, inset by 4
                    // plus the palette length.
                    g.fillRect(4 + bc.length, 106 + layer, this.width - 2 * (4 + bc.length), 1);
                    ++layer;
                }
                int caller = this.state.actionQueue.getId(this.state.callIndices[this.state.listIndex]);
                int startTime = this.state.actionQueue.getFirstTime(this.state.callIndices[this.state.listIndex]);
                int hour = startTime / 60 % 24;
                int minute = startTime % 60;
                String pad = "";
                if (minute < 10) {
                    pad = "0";
                }
                int[] bc2 = new int[]{0, 16777215, 16751417};
                this.fillRoundedBox(g, this.width / 5 - 24, 26 + this.images[this.imageIds[caller]].getHeight() / 2, 48, 48, bc2);
                g.drawImage(this.images[this.imageIds[caller]], this.width / 5, 50, 17);
                g.setColor(0, 0, 0);
                g.drawString(this.state.characterNames[caller], this.images[this.imageIds[caller]].getWidth() + 20, 50, 20);
                g.drawString(hour + ":" + pad + minute, this.width - 12, 50, 24);
                int[] entry = this.state.actionQueue.getPayload(this.state.callIndices[this.state.listIndex]);
                // Drawing this page writes into state on every frame: it sets timeLabel from
                // payload[0] and then calls showChatMessage. For example, payload[0] = 2000 gives
                // "Day 2 9:20".
                int entryDay = entry[0] / 60 / 24;
                int entryHour = entry[0] / 60 % 24;
                int entryMinute = entry[0] % 60;
                String entryPad = "";
                if (entryMinute < 10) {
                    entryPad = "0";
                }
                this.state.timeLabel = "Day " + (entryDay % 365 + 1) + " " + entryHour + ":" + entryPad + entryMinute;
                this.state.showChatMessage(caller);
                g.setColor(0, 0, 0);
                this.drawWrappedText(g, this.state.chatMessages[caller], 10, this.height / 2 + 10, this.width - 20, this.height / 3, false);
                return;
            }
            case 3: {
                g.setColor(16777215);
                g.drawString("\u65e5\u7a0b\u8868", this.width / 2, 24, 65);
                if (this.state.scheduleIndices != null) {
                    int rows = 2;
                    // schedulePage is the page number, with two entries per page. The last page
                    // shows one row when the count is odd: length 5 gives 3 pages, and page 2 shows
                    // entry 4 alone.
                    if (this.state.scheduleIndices.length < (this.state.schedulePage + 1) * 2) {
                        rows = 1;
                    }
                    int row = 0;
                    while (row < rows) {
                        int[] bc = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
                        this.fillRoundedBox(g, 1, 55 + 60 * row, this.width - 2, 57, bc);
                        int person = this.state.actionQueue.getId(this.state.scheduleIndices[this.state.schedulePage * 2 + row]);
                        int startTime = this.state.actionQueue.getFirstTime(this.state.scheduleIndices[this.state.schedulePage * 2 + row]);
                        int hour = startTime / 60 % 24;
                        int minute = startTime % 60;
                        String pad = "";
                        if (minute < 10) {
                            pad = "0";
                        }
                        g.setColor(0, 0, 0);
                        g.drawString(this.state.characterNames[person], 30, 60 + 60 * row, 20);
                        g.drawString(hour + ":" + pad + minute, this.width - 8, 60 + 60 * row, 24);
                        g.drawImage(this.images[50], 8, 60 + 60 * row + 3, 20);
                        // Kind 1 draws image 46 over image 50 and kind 2 draws image 33; any other
                        // kind shows image 50 alone.
                        if (this.state.actionQueue.getKind(this.state.scheduleIndices[this.state.schedulePage * 2 + row]) == 1) {
                            g.drawImage(this.images[46], 8, 60 + 60 * row + 3, 20);
                        } else if (this.state.actionQueue.getKind(this.state.scheduleIndices[this.state.schedulePage * 2 + row]) == 2) {
                            g.drawImage(this.images[33], 8, 60 + 60 * row + 3, 20);
                        }
                        int endTime = this.state.actionQueue.getSecondTime(this.state.scheduleIndices[this.state.schedulePage * 2 + row]);
                        // The second line combines the person's place name with the end time from
                        // getSecondTime, formatted like the start time.
                        int endDay = endTime / 60 / 24;
                        int endHour = endTime / 60 % 24;
                        int endMinute = endTime % 60;
                        String endPad = "";
                        if (endMinute < 10) {
                            endPad = "0";
                        }
                        g.drawString(this.state.placeNames[person] + "day" + (endDay % 365 + 1) + " " + endHour + ":" + endPad + endMinute, 10, 80 + 60 * row, 20);
                        ++row;
                    }
                    g.drawImage(this.images[49], this.width / 2 - 15, this.height - 5, 40);
                    g.drawImage(this.images[63], this.width / 2 + 15, this.height - 5, 36);
                    // The page count is (length + 1) / 2, so 5 entries show "1/3" on the first
                    // page.
                    g.drawString(this.state.schedulePage + 1 + "/" + (this.state.scheduleIndices.length + 1) / 2, this.width / 2, this.height - 5, 33);
                    return;
                }
                g.setColor(0);
                g.drawString("\u66ab\u6642\u672a\u6709\u4efb\u4f55\u9810\u7d04", this.width / 2, this.height / 2, 65);
                break;
            }
        }
    }

    public final void paintInfoPanel(Graphics g) {
        int[] outer = new int[]{0, 9671571, 16579834};
        // Draws three nested boxes: a three-layer frame from (5, 45) that is height - 70 tall,
        // then a 50-pixel header and an 80-pixel text box. The inner boxes are inset by the
        // frame's 3 layers: the header starts at (8, 48) and the text box at y 99, both width - 16
        // wide.
        this.fillRoundedBox(g, 5, 45, this.width - 10, this.height - 90 + 20, outer);
        int[] inner = new int[]{11184809, 5987163, 16579834};
        int headerX = 5 + outer.length;
        int headerY = 45 + outer.length;
        int headerW = this.width - headerX * 2;
        this.fillRoundedBox(g, headerX, headerY, headerW, 50, inner);
        int textX = 5 + outer.length;
        int textY = 45 + outer.length + 1 + 50;
        int textW = this.width - headerX * 2;
        this.fillRoundedBox(g, textX, textY, textW, 80, inner);
        g.setColor(0);
        // Screen 14 picks the character with currentPlace; every other screen uses talkTarget. The
        // value then indexes imageIds and characterNames.
        if (this.state.state != 14) {
            g.drawImage(this.images[this.imageIds[this.state.talkTarget]], 15, 52, 20);
            g.drawString(this.state.characterNames[this.state.talkTarget], this.width / 4 * 3, 60, 17);
        } else {
            g.drawImage(this.images[this.imageIds[this.state.currentPlace]], 15, 52, 20);
            g.drawString(this.state.characterNames[this.state.currentPlace], this.width / 4 * 3, 60, 17);
        }
        g.setFont(this.boldFont);
        // infoText is wrapped in bold inside the text box, inset by 3 pixels on each side.
        this.drawWrappedText(g, this.state.infoText, textX + outer.length, textY + outer.length, textW - outer.length * 2, 80 - outer.length * 2, false);
        g.setFont(this.font);
    }

    public final void paintTravelMap(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.images[54], this.width / 2, 0, 17);
        g.setFont(this.boldFont);
        int[] bc = new int[]{0, 16437713, 13375255, 15758195, 3895095};
        int boxX = this.width / 2;
        int boxW = this.width / 2;
        this.fillRoundedBox(g, boxX, 0, boxW, 21, bc);
        // Only the cell under the cursor (mapRow, mapCol) is drawn, so there is at most one place
        // name and one marker. 999 marks a cell that is not there and draws nothing. -1 shows a
        // dash in place of a name. The marker goes at GameState2.pointPositions for that cell's
        // mapPoints entry.
        for (int row = 0; row < this.state.mapCells.length; ++row) {
            for (int col = 0; col < this.state.mapCells[row].length; ++col) {
                if (this.state.mapCells[row][col] != 999 && this.state.mapCol == col && this.state.mapRow == row) {
                    g.setColor(16777215);
                    if (this.state.mapCells[row][col] != -1) {
                        g.drawString(this.state.placeNames[this.state.mapCells[row][col]], boxX + boxW / 2, 21 - bc.length, 65);
                    } else {
                        g.drawString("-", boxX + boxW / 2, 21 - bc.length, 65);
                    }
                    g.setColor(0, 0, 0);
                    g.drawImage(this.images[24], GameState2.pointPositions[this.state.mapPoints[row][col]][0], GameState2.pointPositions[this.state.mapPoints[row][col]][1], 33);
                }
            }
        }
        // Image 40 moves by hitOffsets in the bottom-right corner, and the markers are centred on
        // it, as on the table screen.
        g.drawImage(this.images[40], this.width - 10 + GameState2.hitOffsets[this.state.animFrame][0], this.height + GameState2.hitOffsets[this.state.animFrame][1], 40);
        this.drawMarkers(g, GameState2.seatOffsets[this.state.animFrame], this.width - 10 - this.images[40].getWidth() / 2, this.height - this.images[40].getHeight() / 2, 3);
        g.drawImage(this.images[37], 0, 0, 20);
        g.setColor(0);
        this.drawNumber(g, this.state.money, this.width / 2 - 5, 5, false, 59);
        g.drawImage(this.images[73], 0, this.height, 36);
        // The clock is split the same way as in paintTable and shown in the bottom-left corner.
        int day = this.state.clock / 60 / 24;
        int hour = this.state.clock / 60 % 24;
        int minute = this.state.clock % 60;
        this.drawNumberAligned(g, 60, day % 365 + 1, 3, 20, this.height - 2, 36);
        this.drawNumberAligned(g, 60, hour, 2, 71, this.height - 2, 36);
        g.setColor(16777215);
        this.drawNumberAligned(g, 60, minute, 2, 91, this.height - 2, 36);
        int button = 6;
        if (System.currentTimeMillis() % 1000L > 500L) {
            button = 5;
        }
        switch (this.state.mapMode) {
            case 2: {
                int[] panel = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
                int panelW = this.width - 30;
                int panelH = this.height - 80;
                this.fillRoundedBox(g, 15, 40, panelW, panelH, panel);
                g.setColor(0);
                // When the destination is the current place, and the current place is not
                // seatOpponents[0], only a message is shown and the rest of the box is skipped.
                if (this.state.currentPlace == this.state.destination && this.state.currentPlace != this.state.seatOpponents[0]) {
                    this.drawWrappedText(g, "\u4f60\u5df2\u7d93\u5728" + this.state.placeNames[this.state.currentPlace], 15 + panel.length * 2, 40 + panel.length * 2, panelW - panel.length * 4, panelH - panel.length * 4, false);
                    return;
                }
                g.drawString("\u5730\u9ede: " + this.state.placeNames[this.state.destination], 20, 50, 20);
                g.drawString("\u8cbb\u7528: " + this.state.travelCost, 20, 70, 20);
                // Arrival is the clock plus travelTime, in minutes, shown on a 12-hour clock.
                // Hours below 12 and exactly 12 each get their own prefix. Later hours get a third
                // prefix and have 12 subtracted. For example, 1530 gives day 1 (shown as 2), hour
                // 1 and minute 30.
                int arrival = this.state.clock + this.state.travelTime;
                int arrivalDay = arrival / 60 / 24;
                int arrivalHour = arrival / 60 % 24;
                int arrivalMinute = arrival % 60;
                g.drawString("\u5230\u9054\u6642\u9593:", 20, 90, 20);
                String period = "";
                if (arrivalHour < 12) {
                    period = "\u4e0a\u5348";
                } else if (arrivalHour == 12) {
                    period = "\u4e2d\u5348";
                } else if (arrivalHour > 12) {
                    period = "\u4e0b\u5348";
                    arrivalHour -= 12;
                }
                String pad = "";
                if (arrivalMinute < 10) {
                    pad = "0";
                }
                g.drawString("day" + (arrivalDay + 1) + " :" + period + arrivalHour + ":" + pad + arrivalMinute, 20, 110, 20);
                // travelConfirm true makes the left option blink.
                if (this.state.travelConfirm) {
                    g.drawImage(this.images[button], this.width / 3, this.height - 50, 33);
                    g.drawImage(this.images[5], this.width / 3 * 2, this.height - 50, 33);
                } else {
                    g.drawImage(this.images[5], this.width / 3, this.height - 50, 33);
                    g.drawImage(this.images[button], this.width / 3 * 2, this.height - 50, 33);
                }
                g.setColor(16777215);
                g.drawString("\u662f", this.width / 3, this.height - 55, 65);
                g.drawString("\u5426", this.width / 3 * 2, this.height - 55, 65);
                break;
            }
            case 3: 
            case 4: 
            case 5: {
                this.paintInfoPanel(g);
                // Mode 3 adds a two-option row under the panel, where infoChoice 1 makes the left
                // option blink. Modes 4 and 5 show only the panel.
                if (this.state.mapMode == 3) {
                    if (this.state.infoChoice == 1) {
                        g.drawImage(this.images[button], this.width / 3, this.height - 30, 33);
                        g.drawImage(this.images[5], this.width / 3 * 2, this.height - 30, 33);
                    } else {
                        g.drawImage(this.images[5], this.width / 3, this.height - 30, 33);
                        g.drawImage(this.images[button], this.width / 3 * 2, this.height - 30, 33);
                    }
                    g.setColor(16777215);
                    g.drawString("\u662f", this.width / 3, this.height - 35, 65);
                    g.drawString("\u5426", this.width / 3 * 2, this.height - 35, 65);
                    return;
                }
                break;
            }
        }
    }

    /** Draws the portrait, name and speech text of an opponent seat (1 to 3). */
    public final void drawSpeechBubble(Graphics g, int seat, String text) {
        if (seat < 4 && seat > 0) {
            // Each table is indexed by seat, and entry 0 is unused. Each colors row is a
            // three-layer palette for the portrait, name and text boxes of that seat.
            int[][] colors = new int[][]{{0, 0, 0}, {16777215, 16711680, 16773360}, {16777215, 16577, 15005439}, {16777215, 15550208, 16772572}};
            int[] nameColors = new int[]{0, 8781824, 17552, 8407808};
            int[] portraitX = new int[]{0, 140, 6, 0};
            int[] portraitY = new int[]{0, 45, 0, 109};
            int[] nameX = new int[]{0, 75, 6, 37};
            int[] nameY = new int[]{0, 62, 45, 126};
            int[] textX = new int[]{0, 62, 41, 0};
            int[] textY = new int[]{0, 90, 4, 154};
            this.fillRoundedBox(g, portraitX[seat], portraitY[seat], 35, 46, colors[seat]);
            g.drawImage(this.images[this.imageIds[this.state.seatOpponents[seat]]], portraitX[seat] + 17, portraitY[seat] + 46 - colors[seat].length, 33);
            this.fillRoundedBox(g, nameX[seat], nameY[seat], 63, 27, colors[seat]);
            this.fillRoundedBox(g, textX[seat], textY[seat], 113, 29, colors[seat]);
            g.setColor(nameColors[seat]);
            // The offset colors.length * 2 is 8, since colors has four rows. Names and text
            // therefore start 8 pixels below the tops of their boxes, centred across them.
            g.drawString(this.state.characterNames[this.state.seatOpponents[seat]], nameX[seat] + 31, nameY[seat] + colors.length * 2, 17);
            g.setFont(this.boldFont);
            g.drawString(text, textX[seat] + 56, textY[seat] + colors.length * 2, 17);
            g.setFont(this.font);
        }
    }

    public final void paintSleepPrompt(Graphics g) {
        this.fillRoundedBox(g, 5, 50, this.width - 10, this.height - 100, new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834});
        int button = 6;
        if (System.currentTimeMillis() % 1000L > 500L) {
            button = 5;
        }
        // waitConfirm 1 makes the left option blink.
        if (this.state.waitConfirm == 1) {
            g.drawImage(this.images[button], this.width / 3, this.height - 70, 33);
            g.drawImage(this.images[5], this.width / 3 * 2, this.height - 70, 33);
        } else {
            g.drawImage(this.images[5], this.width / 3, this.height - 70, 33);
            g.drawImage(this.images[button], this.width / 3 * 2, this.height - 70, 33);
        }
        g.setColor(16777215);
        g.drawString("\u662f", this.width / 3, this.height - 75, 65);
        g.drawString("\u5426", this.width / 3 * 2, this.height - 75, 65);
        g.setColor(0);
        g.drawString("\u7761", this.width / 3, this.height / 3, 17);
        g.drawString("\u5c0f\u6642", this.width / 3 * 2, this.height / 3, 17);
        g.drawImage(this.images[75], this.width / 2, this.height / 3 - 6, 33);
        g.drawImage(this.images[25], this.width / 2, this.height / 3 + 20, 17);
        // A 20-pixel square is filled behind the hour count, centred between the two words above
        // and below images 75 and 25.
        g.fillRect(this.width / 2 - 10, this.height / 3 - 3, 20, 20);
        g.setColor(0xFFFFFFF);
        g.drawString("" + this.state.waitHours, this.width / 2, this.height / 3, 17);
    }

    public final void drawMarkers(Graphics g, int[] frames, int x, int y, int anchor) {
        int i = 0;
        while (i < frames.length) {
            // Image 64 holds two frames side by side. Each non-negative entry draws its frame at
            // the same point, and negative entries are skipped. For example, {0, -1} draws the
            // left half once.
            if (frames[i] >= 0) {
                int w = this.images[64].getWidth() / 2;
                int h = this.images[64].getHeight();
                this.drawGlyphFrame(g, this.images[64], x, y, w * frames[i], 0, w, h, anchor);
            }
            ++i;
        }
    }

    public final void paintHelpText(Graphics g) {
        g.drawImage(this.images[1], this.width / 2, this.height, 33);
        g.drawImage(this.images[74], this.width / 2, 0, 17);
        g.setColor(0);
        // showingAbout picks title image 78; otherwise image 82 is drawn.
        if (this.state.showingAbout) {
            g.drawImage(this.images[78], this.width / 2, 2, 17);
        } else {
            g.drawImage(this.images[82], this.width / 2, 2, 17);
        }
        g.drawImage(this.images[2], this.width / 2, this.height, 33);
        g.drawImage(this.images[46], 1, this.height - 1, 36);
        g.drawImage(this.images[33], this.width - 1, this.height - 1, 40);
        int[] bc = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
        int h = this.state.panelHeight + 16;
        this.fillRoundedBox(g, 4, 36, 152, h, bc);
        g.setFont(this.font);
        g.setColor(0, 0, 0);
        // The text is 136 pixels wide, beside a scroll bar at x 160 from y 36. The bar is given
        // the panel height h as its length and h + 16 as the text height.
        this.drawScrollingText(g, this.state.textPages, 12, 44, 136, h - 16, false, false);
        this.drawHighlightBoxText(g, 136, h + 16, h, 160, 36, this.state.textPages);
    }

    /** Draws the scroll bar beside a wrapped text, computing the scroll range on first use. */
    private void drawHighlightBoxText(Graphics g, int lineWidth, int textHeight, int barHeight, int barX, int barY, String text) {
        // -1 means the range has not been worked out yet. It is computed once as the wrapped line
        // count plus 2 minus the visible lines, with a minimum of 1, and stays until something
        // sets it back to -1. For example, 20 lines with a 16-pixel font and a text height of 136
        // give 8 visible lines and a scrollMax of 14.
        if (this.state.scrollMax == -1) {
            String[] lines = this.wrapLines(g, text, lineWidth);
            this.state.visibleLines = textHeight / g.getFont().getHeight();
            this.state.scrollMax = lines.length + 2 - this.state.visibleLines;
            if (this.state.scrollMax < 1) {
                this.state.scrollMax = 1;
            }
        }
        // scrollPosition is clamped to 0 to scrollMax before the knob position is computed.
        if (this.state.scrollPosition < 0 && this.state.scrollMax > 0) {
            this.state.scrollPosition = 0;
        } else if (this.state.scrollPosition > this.state.scrollMax) {
            this.state.scrollPosition = this.state.scrollMax;
        }
        int[] bc = new int[]{0, 7960953, 15987698, 5987163, 15987698};
        this.fillRoundedBox(g, barX, barY, 12, barHeight, bc);
        // The knob moves over the bar length less half the knob height. For example, a bar of 120,
        // a 10-pixel knob and position 7 of 14 give 115 * 7 / 14 = 57, so the knob sits at barY +
        // 58, drawn 5 pixels higher. scrollMax is at least 1, so the division is defined.
        int knobY = 1 + ((barHeight - this.images[65].getHeight() / 2) * this.state.scrollPosition / this.state.scrollMax + barY);
        g.drawImage(this.images[65], barX + 5, knobY - 5, 17);
    }

    public final void fillRoundedBox(Graphics g, int x, int y, int width, int height, int[] bc) {
        int i = 0;
        // Each colour is a rounded rectangle inset by its index, so earlier colours show only as
        // 1-pixel rings and the last colour fills the middle. For example, six colours on a
        // 100-wide box end with a 90-wide fill at inset 5.
        while (i < bc.length) {
            g.setColor(bc[i]);
            g.fillRoundRect(x + i, y + i, width - i * 2, height - i * 2, 10, 10);
            ++i;
        }
    }

    public final void paintSettings(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.images[1], this.width / 2, 0, 17);
        g.setColor(0);
        g.drawImage(this.images[74], this.width / 2, 0, 17);
        g.drawImage(this.images[83], this.width / 2, 3, 17);
        g.drawImage(this.images[2], this.width / 2, this.height, 33);
        g.drawImage(this.images[46], 1, this.height - 1, 36);
        g.drawImage(this.images[33], this.width - 1, this.height - 1, 40);
        int[] bc = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
        int w = this.width - 8;
        this.fillRoundedBox(g, 4, 36, w, this.state.panelHeight + 16, bc);
        String[] items = new String[]{"\u8072\u97f3\u8a2d\u5b9a", "\u5c0d\u8a71\u958b\u95dc", "\u522a\u9664\u89d2\u8272"};
        int i = 0;
        // Rows are 30 pixels apart from a third of the height, each drawn over image 13. Every row
        // except optionIndex is shaded.
        while (i < this.state.optionCount) {
            g.drawImage(this.images[13], this.width / 3, this.height / 3 + i * 30, 17);
            g.setColor(16777215);
            g.drawString(items[i], this.width / 3, this.height / 3 + i * 30 + 4, 17);
            if (this.state.optionIndex != i) {
                this.paintHighlight(g, 13, this.width / 3 - this.images[13].getWidth() / 2, this.height / 3 + i * 30);
            }
            ++i;
        }
        // Draws volume + 1 bars, 7 pixels apart. Bar k is 2 + 3k pixels tall and all bars end at
        // barY + 17. Each bar is black with a 4-pixel coloured core, and bars after the third use
        // the darker blue. For example, volume 4 draws bars 2, 5, 8, 11 and 14 pixels tall.
        int barX = this.width * 3 / 5 + 15;
        int barY = this.height / 3 + 3;
        int k = 0;
        while (k <= this.state.volume) {
            g.setColor(0);
            g.fillRect(barX + 6 * k + k, barY + 15 - 3 * k, 6, 2 + 3 * k);
            if (k > 2) {
                g.setColor(8, 115, 198);
            } else {
                g.setColor(4, 174, 249);
            }
            g.fillRect(barX + 6 * k + 1 + k, barY + 15 - 3 * k + 1, 4, 2 + 3 * k - 2);
            ++k;
        }
        // The current choice is drawn in black and the other word in grey. dialogSwitch 1 selects
        // the left word.
        if (this.state.dialogSwitch == 1) {
            g.setColor(0);
            g.drawString("\u958b", this.width * 4 / 5 - 4, this.height / 3 + 30 + 3, 24);
            g.setColor(205, 205, 205);
            g.drawString("\u95dc", this.width * 4 / 5 + 4, this.height / 3 + 30 + 3, 20);
        } else {
            g.setColor(205, 205, 205);
            g.drawString("\u958b", this.width * 4 / 5 - 4, this.height / 3 + 30 + 3, 24);
            g.setColor(0);
            g.drawString("\u95dc", this.width * 4 / 5 + 4, this.height / 3 + 30 + 3, 20);
        }
        // The third row's choice is drawn only when optionCount exceeds 2. items holds three
        // labels, so optionCount must stay at 3 or below.
        if (this.state.optionCount > 2) {
            if (this.state.resetChoice == 1) {
                g.setColor(0);
                g.drawString("\u662f", this.width * 4 / 5 - 4, this.height / 3 + 60 + 3, 24);
                g.setColor(205, 205, 205);
                g.drawString("\u5426", this.width * 4 / 5 + 4, this.height / 3 + 60 + 3, 20);
            } else {
                g.setColor(205, 205, 205);
                g.drawString("\u662f", this.width * 4 / 5 - 4, this.height / 3 + 60 + 3, 24);
                g.setColor(0);
                g.drawString("\u5426", this.width * 4 / 5 + 4, this.height / 3 + 60 + 3, 20);
            }
        }
        // The delete confirmation is drawn over the whole settings screen. resetChoice 1 makes the
        // left option blink, and it also chooses which word of the third row is black.
        if (this.state.confirmReset) {
            this.fillRoundedBox(g, 5, 50, this.width - 10, this.height - 100, bc);
            g.setColor(0);
            g.drawString("\u771f\u7684\u8981\u522a\u9664\u89d2\u8272?", this.width / 2, this.height / 3, 17);
            int button = 6;
            if (System.currentTimeMillis() % 1000L > 500L) {
                button = 5;
            }
            if (this.state.resetChoice == 1) {
                g.drawImage(this.images[button], this.width / 3, this.height - 70, 33);
                g.drawImage(this.images[5], this.width / 3 * 2, this.height - 70, 33);
            } else {
                g.drawImage(this.images[5], this.width / 3, this.height - 70, 33);
                g.drawImage(this.images[button], this.width / 3 * 2, this.height - 70, 33);
            }
            g.setColor(16777215);
            g.drawString("\u662f", this.width / 3, this.height - 75, 65);
            g.drawString("\u5426", this.width / 3 * 2, this.height - 75, 65);
        }
    }

    public final void paintRecords(Graphics g) {
        // rankingTab picks a page: 0 is the player profile with stats, 1 is counts per hand name,
        // and 2 is characters with their friendliness. Any other value draws only the bottom
        // images.
        if (this.state.rankingTab == 0) {
            g.setColor(16777215);
            g.fillRect(0, 0, this.width, this.height);
            g.drawImage(this.images[1], this.width / 2, 0, 17);
            g.drawImage(this.images[74], this.width / 2, 0, 17);
            g.drawImage(this.images[84], this.width / 2, 3, 17);
            g.drawImage(this.images[2], this.width / 2, this.height, 33);
            g.drawImage(this.images[46], 1, this.height - 1, 36);
            g.drawImage(this.images[33], this.width - 1, this.height - 1, 40);
            int[] bc = new int[]{0, 9671571, 16579834};
            int w = this.width - 8;
            this.fillRoundedBox(g, 4, 38, w, this.state.panelHeight + 8, bc);
            int headerW = this.width - 16;
            g.setColor(0);
            int[] bc2 = new int[]{11184809, 5987163, 16579834};
            this.fillRoundedBox(g, 8, 42, headerW, 55, bc2);
            int listW = this.width - 16;
            this.fillRoundedBox(g, 8, 100, listW, 80, new int[]{11184809, 5987163, 16579834});
            g.setColor(0, 0, 0);
            g.drawImage(this.images[this.imageIds[this.state.playerCharacter]], 16, 69, 6);
            g.drawString("\u59d3\u540d: " + this.state.playerName, 58, 42 + bc2.length - 2, 20);
            g.drawString("\u91d1\u9322: " + this.state.money, 58, 60 + bc2.length - 2, 20);
            g.drawString("\u540d\u8072: " + this.state.rating, 58, 78 + bc2.length - 2, 20);
            g.setFont(this.font);
            g.setColor(0, 0, 0);
            g.drawRect(8 + bc.length + 64, 100 + bc.length, 1, 80 - bc.length * 2);
            int i = 0;
            // Shows cursorLimit rows starting at scroll, 19 pixels apart. topScores holds strings.
            // A non-numeric entry makes parseInt throw, and paintState's catch ends the frame.
            while (i < this.state.cursorLimit) {
                g.setColor(0, 0, 0);
                g.fillRect(8 + bc.length, 100 + i * 19 + 2, listW - bc.length * 2, 1);
                g.setColor(126, 126, 126);
                g.fillRect(8 + bc.length, 100 + bc.length + i * 19, 63, 18);
                g.setColor(16777215);
                g.drawString(GameState2.statLabels[i + this.state.scroll], this.width / 4, 121 + i * 19, 33);
                this.drawNumber(g, Integer.parseInt(GameState2.topScores[i + this.state.scroll]), 137, 104 + i * 19, false, 59);
                ++i;
            }
            // The scroll range is topScores.length - cursorLimit. The bar is placed at y 100 and
            // is 63 + 16 pixels long.
            this.drawScrollBarRow(g, this.state.scroll, GameState2.topScores.length, this.state.cursorLimit, 100, 63);
        } else if (this.state.rankingTab == 1) {
            g.drawImage(this.images[1], this.width / 2, this.height, 33);
            g.drawImage(this.images[74], this.width / 2, 0, 17);
            g.setColor(0);
            g.drawImage(this.images[79], this.width / 2, 2, 17);
            g.drawImage(this.images[2], this.width / 2, this.height, 33);
            g.drawImage(this.images[46], 1, this.height - 1, 36);
            g.drawImage(this.images[33], this.width - 1, this.height - 1, 40);
            int[] bc = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
            int h = this.state.panelHeight + 16;
            this.fillRoundedBox(g, 4, 36, 152, h, bc);
            g.setFont(this.font);
            g.setColor(0, 0, 0);
            g.drawRect(4 + bc.length + 64, 36 + bc.length, 1, h - bc.length * 2);
            int j = 0;
            while (j < this.state.cursorLimit) {
                g.setColor(0, 0, 0);
                g.fillRect(4 + bc.length, 61 + j * 21, 152 - bc.length * 2, 1);
                g.setColor(126, 126, 126);
                g.fillRect(4 + bc.length, 36 + bc.length + j * 21, 63, 18);
                g.setColor(16777215);
                g.setFont(this.boldFont);
                g.drawString(GameState2.handNames[j + this.state.scroll], this.width / 4, 57 + j * 21, 65);
                // The top list row also gets a header cell on the right.
                if (j + this.state.scroll == 0) {
                    g.setColor(126, 126, 126);
                    g.fillRect(4 + bc.length + 66, 36 + bc.length + j * 21, 74, 18);
                    g.setColor(16777215);
                    g.drawString("\u6b21\u6578", this.width / 3 * 2, 57 + j * 21, 65);
                }
                // Unlike the stats page, a bad topWins entry only skips that number; the row is
                // still drawn.
                try {
                    this.drawNumber(g, Integer.parseInt(GameState2.topWins[j + this.state.scroll]), 137, 45 + j * 21, false, 59);
                }
                catch (Exception exception) {
                }
                ++j;
            }
            this.drawScrollBarRow(g, this.state.scroll, GameState2.topWins.length, this.state.cursorLimit, 36, this.state.panelHeight);
        } else if (this.state.rankingTab == 2) {
            g.drawImage(this.images[1], this.width / 2, this.height, 33);
            g.drawImage(this.images[74], this.width / 2, 0, 17);
            g.drawImage(this.images[46], 1, this.height - 1, 36);
            g.drawImage(this.images[33], this.width - 1, this.height - 1, 40);
            g.setColor(0);
            g.drawImage(this.images[77], this.width / 2, 2, 17);
            g.drawImage(this.images[2], this.width / 2, this.height, 33);
            int[] bc = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
            int w = this.width - 8;
            int h = this.state.panelHeight + 16;
            this.fillRoundedBox(g, 4, 36, w, h, bc);
            g.setFont(this.font);
            g.setColor(126, 126, 126);
            g.fillRect(4 + bc.length, 36 + bc.length, 93, 11);
            g.fillRect(4 + bc.length + 96, 36 + bc.length, 60, 11);
            g.setColor(16777215);
            g.setFont(this.boldFont);
            g.drawString("\u660e\u661f", 4 + bc.length + 46, 36 + bc.length / 3, 17);
            g.drawString("\u53cb\u597d\u5ea6", 4 + bc.length + 96 + 30, 36 + bc.length / 3, 17);
            g.setFont(this.font);
            g.setColor(0, 0, 0);
            g.drawRect(104, 36 + bc.length, 1, h - bc.length * 2);
            int k = 0;
            // Three characters are shown from scroll onward, 44 pixels apart. Characters not yet
            // met get a fixed label; met ones get getRelationLabel of their friendliness.
            while (k < 3) {
                g.setColor(0, 0, 0);
                g.fillRect(4 + bc.length, 55 + k * 44, w - bc.length * 2, 1);
                g.drawImage(this.images[this.imageIds[this.state.scroll + k]], this.width / 5, 56 + k * 44, 17);
                g.drawString(this.state.characterNames[this.state.scroll + k], this.width / 5 + this.images[this.imageIds[k]].getWidth() / 2, 72 + k * 44, 20);
                if (this.state.metOpponents[this.state.scroll + k]) {
                    this.drawOutlinedString(g, this.state.getRelationLabel(this.state.friendliness[this.state.scroll + k]), 4 + bc.length + 96 + 30, 72 + k * 44, 17, 0, 16709782);
                } else {
                    this.drawOutlinedString(g, "\u964c\u8def\u4eba", 4 + bc.length + 96 + 30, 72 + k * 44, 17, 0, 16709782);
                }
                ++k;
            }
        }
        // Tabs 1 and 2 also draw images 25 and 75 outside the central pair of images 49 and 63.
        if (this.state.rankingTab != 0) {
            g.drawImage(this.images[49], this.width / 2 - 2, this.height, 40);
            g.drawImage(this.images[63], this.width / 2 + 2, this.height, 36);
            g.drawImage(this.images[25], this.width / 2 + 4 + this.images[63].getWidth(), this.height - 2, 36);
            g.drawImage(this.images[75], this.width / 2 - 4 - this.images[63].getWidth(), this.height - 2, 40);
            return;
        }
        g.drawImage(this.images[49], this.width / 2 - 2, this.height, 40);
        g.drawImage(this.images[63], this.width / 2 + 2, this.height, 36);
    }

    public final void drawScrollBarRow(Graphics g, int position, int total, int pageSize, int top, int visible) {
        int barY = top;
        int barH = visible + 16;
        int[] bc = new int[]{0, 7960953, 15987698, 5987163, 15987698};
        this.fillRoundedBox(g, 160, barY, 12, barH, bc);
        // The bar is 12 pixels wide at x 160 and visible + 16 tall. position runs from 0 to total
        // - pageSize, where the knob reaches the bottom. For example, total 10, page size 4,
        // position 3, a bar of 79 and a 9-pixel knob give 70 * 3 / 6 = 35.
        int y1 = barY + (barH - this.images[65].getHeight()) * position / (total - pageSize);
        g.drawImage(this.images[65], 165, y1, 17);
    }

    public final int pow10(int p) {
        // Returns 10 to the power p by repeated multiplication; p of 0 or less returns 1.
        int result = 1;
        int i = 0;
        while (i < p) {
            result = 10 * result;
            ++i;
        }
        return result;
    }

    /** Draws a number with a fixed count of digits, leading zeros included, from a ten-glyph digit image. */
    public final void drawNumberAligned(Graphics g, int n, int value, int digitCount, int x, int y, int anchor) {
        int[] digits = new int[digitCount];
        int i = 0;
        while (i < digitCount) {
            // Digits are stored most significant first, leading zeros included. Value 7 with two
            // digits gives {0, 7}. Larger values lose their leading digits: 123 with two digits
            // gives {2, 3}.
            digits[i] = value / this.pow10(digitCount - 1 - i) % 10;
            ++i;
        }
        int glyphWidth = this.images[n].getWidth() / 10;
        int h = this.images[n].getHeight();
        int digit = 0;
        while (digit < digits.length) {
            // Glyphs go left to right from x, one glyph width plus 1 pixel apart.
            this.drawGlyphFrame(g, this.images[n], x + glyphWidth * digit + digit, y, digits[digit] * glyphWidth, 0, glyphWidth, h, anchor);
            ++digit;
        }
    }

    public final void paintCharacterCreate(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.images[1], this.width / 2, 0, 17);
        g.drawImage(this.images[74], this.width / 2, 0, 17);
        g.drawImage(this.images[84], this.width / 2, 3, 17);
        g.drawImage(this.images[2], this.width / 2, this.height, 33);
        g.drawImage(this.images[46], 1, this.height - 1, 36);
        g.drawImage(this.images[33], this.width - 1, this.height - 1, 40);
        // Before step 1, playerName follows the highlighted character on every frame. Characters
        // form 2 rows of 5, indexed faceRow * 5 + faceColumn.
        if (this.state.nameStep < 1) {
            this.state.playerName = this.state.characterNames[this.state.faceColumn + this.state.faceRow * 5];
        }
        int[] bc = new int[]{0, 9671571, 16579834};
        int w = this.width - 8;
        this.fillRoundedBox(g, 4, 38, w, this.state.panelHeight + 8, bc);
        int headerW = this.width - 16;
        g.setColor(0);
        this.fillRoundedBox(g, 8, 42, headerW, 55, new int[]{11184809, 5987163, 16579834});
        // The portrait shows the highlighted character, not playerCharacter.
        g.drawImage(this.images[this.imageIds[this.state.faceColumn + this.state.faceRow * 5]], 13, 69, 6);
        g.setColor(0);
        g.drawString("\u59d3\u540d: " + this.state.playerName, 58, 59, 68);
        g.setColor(0);
        int k = 0;
        while (k < 2) {
            int j = 0;
            while (j < 5) {
                // The selected cell uses image 51 and the rest use image 50. Cells are spaced by
                // image 51's size plus 5 pixels across and 3 pixels down.
                if (this.state.faceRow == k && this.state.faceColumn == j) {
                    g.drawImage(this.images[51], 55 + j * (5 + this.images[51].getWidth()), 60 + k * (3 + this.images[51].getHeight()), 20);
                } else {
                    g.drawImage(this.images[50], 55 + j * (5 + this.images[51].getWidth()), 60 + k * (3 + this.images[51].getHeight()), 20);
                }
                ++j;
            }
            ++k;
        }
        int introW = this.width - 16;
        this.fillRoundedBox(g, 8, 100, introW, 80, new int[]{11184809, 5987163, 16579834});
        // At name step 1 a red rectangle marks the name line. Its width comes from a fixed sample
        // string, not from playerName. At other steps the highlighted character's intro text is
        // shown.
        if (this.state.nameStep == 1) {
            g.setColor(16711680);
            g.drawRect(56, 43, g.getFont().stringWidth("NAME: \u5c0f\u5bb9\u5152"), g.getFont().getHeight());
        } else {
            g.setColor(0);
            this.drawWrappedText(g, this.state.characterIntros[this.state.faceRow * 5 + this.state.faceColumn], 13, 105, introW - 10, 70, false);
        }
        // Step 2 lays a confirmation box over the screen.
        if (this.state.nameStep == 2) {
            int[] bc2 = new int[]{0, 9671571, 16579834, 11184809, 5987163, 16579834};
            this.fillRoundedBox(g, 40, 90, this.width - 80, this.height - 180, bc2);
            g.setColor(0, 0, 0);
            g.drawString("\u5efa\u7acb\u89d2\u8272?", this.width / 2, this.height / 2 + 8, 65);
        }
    }

    public final void paintSplash(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0);
        g.drawImage(this.images[56], this.width / 2, this.height / 2, 3);
    }

    public final void paintPressAnyKey(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.images[27], this.width / 2, this.height, 33);
        g.setColor(16777215);
        // The prompt shows only in the second half of each second, so it blinks once per second.
        if (System.currentTimeMillis() % 1000L > 500L) {
            g.drawString("\u8acb\u6309\u4efb\u4f55\u9375", this.width / 2, 165, 17);
        }
    }

    public final void paintMainMenu(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.images[27], this.width / 2, this.height, 33);
        g.setColor(16777215);
        // Only the current menu item is drawn, in place of the prompt on the same screen.
        g.drawString(this.state.menuItems[this.state.menuIndex], this.width / 2, 165, 17);
    }

    public final void initTables() {
        // Portraits 14 to 23 for characters 0 to 9. Most screen lists below load all ten because
        // painters index them by seat or character.
        this.imageIds = new int[]{14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
        this.menuIconIds = new int[]{31, 39, 42, 30};
        this.buttonIconIds = new int[]{34, 44, 47, 38};
        this.choiceIconIds = new int[]{7, 10, 4, 12, 11};
        // Both rows hold the same icons. paintPauseMenu uses row 1 for the selected entry and row
        // 0 for the rest.
        this.tableIconIds = new int[][]{{3, 9, 8}, {3, 9, 8}};
        this.effectIconIds = new int[]{85, 28, 61, 66, 68};
    }

    private void loadSpriteSet(int screen) {
        // Each case sets the image indices that the matching screen's painter draws. Some painters
        // also call loadImage for the images they need, such as 29, 55, 0 and 67, so those still
        // load when a list leaves them out. Screen numbers with no case keep the previous list.
        switch (screen) {
            case 1: 
            case 2: {
                GameCanvas.resourceIds = new int[]{27};
                break;
            }
            case 8: {
                GameCanvas.resourceIds = new int[]{54, 75, 25, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 40, 5, 6, 37, 64, 60, 73, 59, 24};
                break;
            }
            case 9: {
                GameCanvas.resourceIds = new int[]{43, 46, 35, 36, 29, 46, 33, 31, 39, 42, 30, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 49, 63, 13, 50};
                break;
            }
            case 11: {
                GameCanvas.resourceIds = new int[]{1, 48, 62, 76, 87, 73, 52, 69, 70, 71, 72, 40, 45, 64, 34, 38, 44, 47, 60, 26, 86, 57, 7, 10, 4, 12, 11, 24, 58, 85, 28, 61, 66, 68, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 55};
                break;
            }
            case 12: {
                GameCanvas.resourceIds = new int[]{69, 52, 81, 80, 2, 46, 33, 29, 13, 25, 75, 2, 1, 74, 59, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
                break;
            }
            case 4: {
                // This list reads state.playerCharacter, so state must be set before screen 4 is
                // loaded.
                GameCanvas.resourceIds = new int[]{84, this.imageIds[this.state.playerCharacter], 2, 46, 33, 1, 74, 65, 79, 59, 77, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 49, 63, 25, 75};
                break;
            }
            case 3: {
                GameCanvas.resourceIds = new int[]{84, 51, 50, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 2, 46, 33, 74, 1};
                break;
            }
            case 5: {
                GameCanvas.resourceIds = new int[]{74, 83, 2, 46, 33, 13, 1, 6, 5};
                break;
            }
            case 6: {
                GameCanvas.resourceIds = new int[]{82, 2, 46, 33, 78, 74, 65, 1};
                break;
            }
            case 18: {
                GameCanvas.resourceIds = new int[]{81, 2, 46, 33, 14, 15, 29, 16, 17, 18, 19, 20, 21, 22, 23, 1, 74, 59};
            }
            case 13: {
                GameCanvas.resourceIds = new int[]{81, 2, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 1, 46, 29, 33, 74, 59};
                break;
            }
            case 17: {
                GameCanvas.resourceIds = new int[]{32, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 26, 41, 3, 8, 9, 1};
                break;
            }
            case 0: {
                GameCanvas.resourceIds = new int[]{56};
                break;
            }
            case 7: {
                GameCanvas.resourceIds = new int[]{5, 6};
                break;
            }
            case 10: 
            case 14: 
            case 15: {
                GameCanvas.resourceIds = new int[]{14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
            }
        }
    }

    public final void loadScreen(int screen) {
        this.loadSpriteSet(screen);
        try {
            // Load failures are swallowed. A painter that later draws a missing image throws, and
            // paintState's catch ends that frame.
            if (resourceIds != null) {
                this.loadResources(resourceIds);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public final void paintLoading(Graphics g) throws Exception {
        int w = this.width / 2;
        g.setColor(15058018);
        // A rounded box half the canvas width and 20 pixels tall, centred, with a second box inset
        // by 1 pixel inside it.
        g.fillRoundRect(this.width / 2 - w / 2, this.height / 2 - 10, w, 20, 10, 10);
        g.setColor(16513522);
        g.fillRoundRect(this.width / 2 - w / 2 + 1, this.height / 2 - 10 + 1, w - 2, 18, 10, 10);
        String sStr = "Loading";
        // The dot count advances at most every 200 ms and wraps after three, so the text cycles
        // through "Loading" followed by zero to three dots.
        if (System.currentTimeMillis() - this.lastLoadTick > 200L) {
            this.lastLoadTick = System.currentTimeMillis();
            ++this.loadDots;
            this.loadDots %= 4;
        }
        int i = 0;
        while (i < this.loadDots) {
            sStr = sStr + ".";
            ++i;
        }
        g.setFont(this.boldFont);
        this.drawOutlinedString(g, sStr, this.width / 2, this.height / 2 - 10 + 2, 17, 9658624, 16048550);
    }

    /**
     * handlingKey blocks re-entry while a key is being handled. Keys are also ignored until the
     * state is ready, and while inputBlocked is set. Exceptions from handleKey are swallowed so
     * handlingKey is always cleared afterwards.
     */
    public final void keyPressed(int keyCode) {
        if (!this.state.handlingKey && this.state.ready && !this.inputBlocked) {
            this.state.handlingKey = true;
            try {
                this.board.handleKey(keyCode);
            }
            catch (Exception exception) {
            }
            this.state.handlingKey = false;
        }
    }

    /**
     * Left empty: hiding the canvas changes no state here.
     */
    public final void hideNotify() {
    }

    static {
        // Rows are sets 0 and 1 and columns are frames 0 to 11. drawSeat uses frames 6 and 7 for
        // seat 0, 0 and 1 for seat 1, 9 and 10 for seat 2, and 3 and 4 for seat 3.
        // paintRoundResult uses 6 and 7.
        pieceOffsetX = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
        pieceOffsetY = new int[][]{{0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0}};
        pieceSrcX = new int[][]{{5, 40, 0, 0, 40, 0, 12, 31, 21, 21, 31, 21}, {0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 0, 0}};
        pieceSrcY = new int[][]{{0, 6, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
        cellWidth = new int[][]{{6, 15, 0, 6, 15, 0, 9, 9, 10, 10, 9, 10}, {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9}};
        cellHeight = new int[][]{{17, 11, 0, 17, 11, 0, 17, 17, 17, 17, 17, 17}, {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15}};
        rowStepY = new int[]{11, 11};
        colStepX = new int[]{7, 7};
        colStepY = new int[]{7, 7};
        rowStepX = new int[]{11, 11};
        cellImageIds = new int[][]{{-1, 71, -1, -1, 72, -1, 69, 69, -1, -1, 70, -1}, {-1, 71, -1, -1, 72, -1, 69, 69, -1, -1, 70, -1}};
    }
}
