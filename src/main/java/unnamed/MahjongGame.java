/*
 * Runs one four-seat mahjong game as a state machine. step() dispatches on phase to deal, draw,
 * act on the drawn tile, settle a discard or settle a claim, and it does nothing while actorSeat
 * or stage hold an outcome. Moves are int triples queued in pendingActions, and nextClaimGroup()
 * hands them out one seat group at a time through currentActions. actionState carries the answer:
 * -2 waits, -1 passes, and any other value lets the step carry out the move at actionIndex.
 * encodeHand() turns a finished hand into scoreTable column indices, whose points are kept in row
 * 1.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Mahjong rule engine: dealing, turn flow, claims and hand scoring.
 */
public final class MahjongGame {

    /**
     * Only source of the shuffle in deal(): each wall position picks seed modulo the number of
     * tiles still unpicked, so a given seed always yields the same wall.
     */
    public static int seed = 0;
    /**
     * Kept in 0..3 by the modulo in deal(); encodeHand() reads it as the wind kind 27 + roundWind.
     */
    public int roundWind = 0;
    public int dealerSeat = 0;
    public int firstDealer = 0;
    public MahjongHand[] players = null;
    /**
     * -2 means a choice is awaited and the step returns unchanged, and -1 means pass. In phase 2
     * any other value is passed to playTurnAction() as the hand position to discard.
     */
    public int actionState = 0;
    /**
     * Position in currentActions of the move the step carries out.
     */
    public int actionIndex = 0;
    public int pendingTile = 0;
    /**
     * 0 deal, 1 draw, 2 act on the drawn tile, 3 settle a discard, 4 settle a claim, matching the
     * switch in step().
     */
    public int phase = 0;
    public int currentSeat = 0;
    /**
     * 144 tile numbers. Numbers below 136 are ordinary tiles whose kind is number / 4, so there
     * are 34 kinds. Numbers 136..143 are the flowers.
     */
    public short[] wall = null;
    /**
     * Read cursor into pendingActions used by nextClaimGroup(); reset to 0 after each discard.
     */
    public int queueIndex = 0;
    /**
     * Raised by flower draws, kongs and discardTile(), and cleared when a tile is discarded.
     * encodeHand() adds entry 8 while it is at least 1.
     */
    public int kongCount = 0;
    /**
     * Counts tiles taken into hands; 144 means the wall is used up.
     */
    public int tilesDrawn = 0;
    /**
     * deal() keeps the dealer when this is 3, and drawTurn() sets 3 when the wall is empty. A win
     * sets 1 and the two kong paths set 2.
     */
    public int moveType = 0;
    /**
     * actorSeat and stage must both be back at -1 before step() does anything.
     */
    public int actorSeat = -1;
    public int previousSeat = -1;
    /**
     * Winner of the last finished hand; step() passes it to deal() as the winner.
     */
    public int lastSeat = -1;
    public int turnCount = 0;
    /**
     * Consecutive hands the dealer has kept the seat; deal() writes twice this value into
     * scoreTable[1][27].
     */
    public int repeatCount = 0;
    public int turnNumber = 0;
    /**
     * Static sequence number put at the front of every log line; deal() resets it to 0.
     */
    public static int logIndex = 0;
    public int minimumPoints = 0;
    /**
     * 94 slots filled with -1 by deal(); discardIndex counts the used slots, and ming() reads the
     * latest discard at discardIndex - 1.
     */
    public short[] discardPile = null;
    /**
     * Move triples in priority order; several neighbouring entries for one seat form one group for
     * nextClaimGroup().
     */
    public Vector pendingActions = new Vector();
    public Vector currentActions = new Vector();
    public Vector logEntries = new Vector();
    public int discardIndex = 0;
    /**
     * -1 while play can go on; the action methods set 0..7 to record what just happened, which
     * stops step() until it is -1 again.
     */
    public int stage = -1;
    public boolean discarded = false;
    /**
     * Set when the only move on offer is the discard.
     */
    public boolean singleAction = false;
    /**
     * Row 0 holds labels and row 1 holds points as decimal strings, 41 columns each, matched by
     * index. Column 27 is rewritten on every deal, and because the table is static every game
     * instance shares it.
     */
    public static String[][] scoreTable = {
            {"元箭刻1", "元箭刻2", "風刻1", "風刻2", "平胡", "自摸", "門前清", "海底撈月", "槓上開花",
                    "碰碰胡", "混一色", "小三元", "清一色", "字一色", "天胡", "地胡", "大三元", "小四喜",
                    "大四喜", "四槓", "莊家", "半求人", "搶摃", "聽牌", "獨聽", "花牌1", "花牌2",
                    "連莊拉莊", "三暗刻", "一組花", "全求人", "不求人自摸", "地聽", "四暗刻", "嚦咕嚦咕",
                    "天聽", "八仙過海", "七搶一", "人胡", "五暗刻", "雙倍嚦咕嚦咕"},
            {"1", "2", "1", "2", "2", "1", "1", "1", "1", "4", "4", "4", "12", "12", "24", "16", "8", "8",
                    "16", "4", "1", "1", "1", "1", "1", "1", "1", "2", "2", "2", "2", "2", "4", "5",
                    "8", "8", "8", "8", "8", "13", "13"}};
    public static final int[] tileIds =
            {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};

    // creates the four hands and resets the dealer state
    public final void init(int minimumPoints, int firstDealer) {
        // The hands get a reference to this game and their seat number.
        this.firstDealer = firstDealer;
        this.minimumPoints = minimumPoints;
        this.roundWind = 0;
        // -1 makes the next deal() seat the dealer at firstDealer.
        this.dealerSeat = -1;
        this.players = new MahjongHand[4];
        for (short seat = 0; seat < 4; ++seat) {
            this.players[seat] = new MahjongHand(this, seat);
        }
        this.phase = 0;
        this.repeatCount = 0;
        this.actorSeat = -1;
        this.lastSeat = -1;
    }

    // shuffles the wall, deals the hands and rotates the dealer after the previous round's winner
    public final void deal(int winner) {
        this.singleAction = false;
        this.discarded = false;
        for (short seat = 0; seat < 4; ++seat) {
            this.players[seat].reset();
        }
        this.logEntries = new Vector();
        this.pendingTile = 0;
        this.turnCount = 0;
        this.actionState = -1;
        this.phase = 1;
        this.wall = new short[144];
        this.discardPile = new short[94];
        this.discardIndex = 0;
        this.queueIndex = 0;
        this.turnNumber = 0;
        logIndex = 0;
        this.pendingActions = new Vector();

        // -1 marks an empty discard slot.
        for (short pos = 0; pos < this.discardPile.length; ++pos) {
            this.discardPile[pos] = -1;
        }
        short[] tiles = new short[144];
        for (short pos = 0; pos < 144; ++pos) {
            tiles[pos] = pos;
        }

        // Swap-remove shuffle: take tiles[pick], then move the last unpicked tile into that slot
        // so no tile is picked twice. With seed 200, pos 0 picks 200 % 144 = 56, and tiles[56]
        // becomes 143. Pos 1 then picks 200 % 143 = 57.
        for (short pos = 0; pos < 144; ++pos) {
            int pick = seed % (144 - pos);
            this.wall[pos] = tiles[pick];
            tiles[pick] = tiles[144 - pos - 1];
        }

        // dealerSeat is below 0 only after init(), so the first deal starts at firstDealer.
        if (this.dealerSeat < 0) {
            this.dealerSeat = this.firstDealer;
        } else if (winner == this.dealerSeat || this.moveType == 3) {
            ++this.repeatCount;
        } else {
            // Example: dealer 3 becomes (3 + 1) % 4 = 0, and repeatCount starts again.
            ++this.dealerSeat;
            this.repeatCount = 0;
            this.dealerSeat %= 4;
            // The round wind advances only when the dealer seat comes back round to firstDealer.
            if (this.firstDealer == this.dealerSeat) {
                this.roundWind = (this.roundWind + 1) % 4;
            }
        }

        // Example: repeatCount 2 gives entry 27 the points "4".
        scoreTable[1][27] = String.valueOf(this.repeatCount * 2);
        this.roundWind = (this.roundWind + this.dealerSeat / 4) % 4;
        this.currentSeat = this.dealerSeat;
        this.tilesDrawn = 0;

        for (short seat = 0; seat < 4; ++seat) {
            // Each hand is filled up to 16 tiles, and every draw counts toward tilesDrawn.
            while (this.players[seat].handSize < 16) {
                this.players[seat].drawTile();
                ++this.tilesDrawn;
            }
            MahjongHand.fillIdentity(this.players[seat].positionIndices);
        }

        // Offsets 1..3 skip the dealer, so only the other three seats may declare a ready hand
        // (action 6) at the start.
        for (short offset = 1; offset < 4; ++offset) {
            int seat = (this.currentSeat + offset) % 4;
            if (this.players[seat].isReadyHand()) {
                this.pendingActions.addElement(this.newMove(seat, 6, 0));
            }
        }

        // Phase 3 lets resolveDiscard() offer the declarations one group at a time. When the queue
        // runs out, nextSeat() undoes the decrement, so the dealer draws first. Dealer 0 gives -1
        // here, then (-1 + 1) % 4 = 0.
        if (this.pendingActions.size() > 0) {
            --this.currentSeat;
            this.phase = 3;
        } else {
            this.phase = 1;
        }

        // Clears the last hand's markers so step() can go on.
        this.moveType = 0;
        this.actorSeat = -1;
        this.previousSeat = -1;
        this.stage = -1;
    }

    // draws a tile for the current seat and queues what it can do with it
    public final void drawTurn() {
        this.log(0, 0, this.currentSeat);
        // A used-up wall records an exhausted hand instead of drawing.
        if (this.tilesDrawn >= 144) {
            this.moveType = 3;
        } else {
            int drawn = this.players[this.currentSeat].drawTile();
            ++this.tilesDrawn;
            ++this.turnNumber;
            // An ordinary tile builds the move list: options 20 down to 7 in that order, then the
            // discard (21) of the last hand position. By default actionIndex points at the
            // discard.
            if (drawn < 136) {
                this.actionState = -2;
                // Slots are indexed by action number, and -1 marks an action that is not possible.
                short[] slots = this.players[this.currentSeat].buildClaimSlots();
                this.pendingActions = new Vector();

                for (int action = 20; action >= 7; --action) {
                    if (slots[action] != -1) {
                        this.pendingActions.addElement(this.newMove(this.currentSeat, action, slots[action]));
                    }
                }

                this.pendingActions.addElement(this.newMove(this.currentSeat, 21,
                        this.players[this.currentSeat].handSize - 1));
                this.currentActions = this.pendingActions;
                if (this.currentActions.size() == 1) {
                    this.singleAction = true;
                }

                this.actionIndex = this.pendingActions.size() - 1;
                this.pendingTile = ((int[]) this.pendingActions.elementAt(this.actionIndex))[2];
                this.phase = 2;
            } else {
                // Flower branch: nothing is offered here, and kongCount grows as for a replacement
                // draw.
                this.stage = 5;
                ++this.kongCount;
                // There are eight flower tiles (136..143). If the drawer holds one and a later
                // seat holds the other seven, that seat alone gets action 18. The scan stops at
                // the first later seat holding any flower.
                if (this.players[this.currentSeat].flowerCount == 1 && this.turnCount == 8) {
                    for (int offset = 1; offset < 4; ++offset) {
                        int seat = (this.currentSeat + offset) % 4;
                        if (this.players[seat].flowerCount == 7) {
                            this.pendingActions.removeAllElements();
                            this.pendingActions.addElement(this.newMove(seat, 18, 0));
                            this.players[seat].specialYakuUsed = true;
                            this.currentActions = this.pendingActions;
                            this.phase = 4;
                            this.actionState = -2;
                            this.actionIndex = 0;
                            break;
                        }

                        if (this.players[seat].flowerCount > 0) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * phase 1 makes the next step() draw for the new seat.
     */
    public final void nextSeat() {
        this.currentSeat = (this.currentSeat + 1) % 4;
        this.phase = 1;
    }

    // carries out the chosen action of the seat that just drew
    public final void playTurnAction(int idx) {
        // -2 means no choice yet, so the step leaves all state untouched.
        if (this.actionState != -2) {
            int[] move = (int[]) this.currentActions.elementAt(this.actionIndex);
            this.log(this.actionState, this.actionIndex, move[0]);
            switch (move[1]) {
                // Every action from 7 to 15 leads to the same meld routine.
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    this.discardTile();
                    break;
                case 17:
                    this.finishRon();
                    break;
                case 19:
                    this.declareSelfKong();
                    break;
                case 20:
                    this.declareConcealedKong();
                    break;
                case 21:
                    // Action 21 is the discard.
                    this.discarded = true;
                    // A hand that has declared ready must throw the tile in its last position,
                    // whatever idx asked for.
                    if (this.players[this.currentSeat].isWinning) {
                        idx = this.players[this.currentSeat].positionIndices[this.players[this.currentSeat].handSize - 1];
                    }

                    this.players[this.currentSeat].discardTile(idx);
                    // kongCount is cleared here, so entry 8 can only apply to a win straight after
                    // a replacement draw.
                    this.kongCount = 0;
                    // ming() fills pendingActions, and phase 3 with actionState -1 makes
                    // resolveDiscard() start handing out the groups.
                    this.ming();
                    this.queueIndex = 0;
                    this.actionState = -1;
                    this.phase = 3;
                    break;
                default:
                    break;
            }

            this.singleAction = false;
            // discardTile() may have put the winning claims on that tile into currentActions and
            // set phase 4, so the list is kept for resolveClaim().
            if (this.phase != 4) {
                this.currentActions = null;
            }
        }
    }

    // resolves the claims raised by a kong or a flower draw
    public final void resolveClaim() {
        // A pass steps the seat back and then forward, so the same seat draws again. Seat 2 goes
        // to 1 and back to 2, in phase 1. The 5 logged as the seat is not a seat number (seats are
        // 0..3) and marks the pass.
        if (this.actionState == -1) {
            this.log(this.actionState, 0, 5);
            --this.currentSeat;
            this.nextSeat();
        } else if (this.actionState != -2) {
            int[] move = (int[]) this.currentActions.elementAt(this.actionIndex);
            this.log(this.actionState, this.actionIndex, move[0]);
            switch (move[1]) {
                case 16:
                    this.claimWin(move[0]);
                    break;
                case 18:
                    this.declareKongClaim(move[0]);
                    break;
                default:
                    break;
            }

            this.currentActions = null;
        }
    }

    // resolves the claims on the last discard
    public final void resolveDiscard() {
        // A pass moves on to the next queued seat group; when none is left, the turn goes to the
        // next seat.
        if (this.actionState == -1) {
            this.log(this.actionState, 0, 5);
            this.nextClaimGroup();
        } else {
            if (this.actionState == -2) {
                return;
            }
            int[] move = (int[]) this.currentActions.elementAt(this.actionIndex);
            this.log(this.actionState, this.actionIndex, move[0]);
            switch (move[1]) {
                // After a chow or pung the claimer holds one tile too many, so the only move
                // offered is to discard its last hand position. Phase 2 then waits for that
                // choice.
                case 0:
                    this.chowLow(move[0]);
                    this.pendingActions = new Vector();
                    this.singleAction = true;
                    this.pendingActions.addElement(this.newMove(this.currentSeat, 21,
                            this.players[this.currentSeat].handSize - 1));
                    this.currentActions = this.pendingActions;
                    this.actionIndex = this.pendingActions.size() - 1;
                    this.pendingTile = ((int[]) this.pendingActions.elementAt(this.actionIndex))[2];
                    this.phase = 2;
                    this.actionState = -2;
                    return;
                case 1:
                    this.chowMiddle(move[0]);
                    this.pendingActions = new Vector();
                    this.singleAction = true;
                    // Same triple that newMove() would build: {seat, 21, last hand position}.
                    this.pendingActions.addElement(new int[]{this.currentSeat, 21, this.players[this.currentSeat].handSize - 1});
                    this.currentActions = this.pendingActions;
                    this.actionIndex = this.pendingActions.size() - 1;
                    this.pendingTile = ((int[]) this.pendingActions.elementAt(this.actionIndex))[2];
                    this.phase = 2;
                    this.actionState = -2;
                    return;
                case 2:
                    this.chowHigh(move[0]);
                    this.pendingActions = new Vector();
                    this.singleAction = true;
                    this.pendingActions.addElement(new int[]{this.currentSeat, 21, this.players[this.currentSeat].handSize - 1});
                    this.currentActions = this.pendingActions;
                    this.actionIndex = this.pendingActions.size() - 1;
                    this.pendingTile = ((int[]) this.pendingActions.elementAt(this.actionIndex))[2];
                    this.phase = 2;
                    this.actionState = -2;
                    return;
                case 3:
                    this.pung(move[0]);
                    this.pendingActions = new Vector();
                    this.singleAction = true;
                    this.pendingActions.addElement(new int[]{this.currentSeat, 21, this.players[this.currentSeat].handSize - 1});
                    this.currentActions = this.pendingActions;
                    this.actionIndex = this.pendingActions.size() - 1;
                    this.pendingTile = ((int[]) this.pendingActions.elementAt(this.actionIndex))[2];
                    this.phase = 2;
                    this.actionState = -2;
                    return;
                case 4:
                    // A kong sets phase 1 with the seat already moved to the claimer, so the
                    // claimer draws next.
                    this.kong(move[0]);
                    this.pendingActions = new Vector();
                    this.phase = 1;
                    return;
                case 5:
                    this.winOnDiscard(move[0]);
                    return;
                case 6:
                    // Declaring ready uses no turn; declareReady() moves straight to the next
                    // group.
                    this.declareReady(move[0]);
                    break;
                default:
                    break;
            }
        }
    }

    // claim chilow
    public final void chowLow(int idx) {
        // Each claim passes its seat number on to the hand. Moving currentSeat to the claimer
        // makes play go on from that seat, and stage 0 records a chow.
        this.players[idx].addChowLow(idx);
        this.currentSeat = idx;
        this.stage = 0;
    }

    // claim chimiddle
    public final void chowMiddle(int idx) {
        this.players[idx].addChowMiddle(idx);
        this.currentSeat = idx;
        this.stage = 0;
    }

    // claim chihigh
    public final void chowHigh(int idx) {
        this.players[idx].addChowHigh(idx);
        this.currentSeat = idx;
        this.stage = 0;
    }

    // pong
    public final void pung(int idx) {
        // stage 1 records a pung.
        this.players[idx].addPung(idx);
        this.currentSeat = idx;
        this.stage = 1;
    }

    // this is open kong
    public final void kong(int idx) {
        // A kong counts toward kongCount like a replacement draw, and stage 2 records it.
        this.players[idx].addKong(idx);
        ++this.kongCount;
        this.currentSeat = idx;
        this.stage = 2;
    }

    // win on a discard
    public final void winOnDiscard(int seat) {
        // currentSeat is still the discarder here, so previousSeat records whose tile won.
        // encodeHand() uses it for entries 20 and 38.
        this.actorSeat = seat;
        this.lastSeat = this.actorSeat;
        this.previousSeat = this.currentSeat;
        this.players[this.actorSeat].commitHand(seat);
        this.moveType = 1;
        this.stage = 3;
    }

    public final void declareReady(int seat) {
        // stage 7 is set after nextClaimGroup(), so step() stops until stage goes back to -1.
        this.players[seat].markWinning(seat);
        this.nextClaimGroup();
        this.stage = 7;
    }

    // moves the queued moves of the next seat into currentActions, or passes the turn on
    public final void nextClaimGroup() {
        int[] move;
        // Only neighbouring entries for one seat are grouped. For the queue {1,5},{1,4},{2,3}, the
        // first group is seat 1's two moves and queueIndex becomes 2.
        if (this.queueIndex < this.pendingActions.size()) {
            this.actionState = -2;
            this.currentActions = new Vector();

            do {
                move = (int[]) this.pendingActions.elementAt(this.queueIndex);
                this.currentActions.addElement(move);
                ++this.queueIndex;
            } while (this.queueIndex < this.pendingActions.size() && move[0] == ((int[]) this.pendingActions.elementAt(this.queueIndex))[0]);

            this.actionIndex = 0;
        } else {
            // An empty queue means nobody claimed, so the turn passes on.
            this.nextSeat();
        }
    }

    public final void discardTile() {
        // Phase 1 and actionState -1 by default let the same seat draw a replacement tile.
        this.players[this.currentSeat].applyChosenMeld();
        ++this.kongCount;
        this.stage = 2;
        this.actionState = -1;
        this.phase = 1;
        // claimIndex is used as a tile: claimWin() copies it into the winner's hand. A negative
        // value means nothing can be claimed.
        short claimTile = this.players[this.currentSeat].claimIndex;
        if (claimTile >= 0) {
            this.pendingActions = new Vector();

            // Each of the other three seats that can win with that tile gets action 16. Any such
            // claim switches to phase 4 and waits for a choice.
            for (int offset = 1; offset < 4; ++offset) {
                int seat = (this.currentSeat + offset) % 4;
                if (this.players[seat].canWinWith(claimTile)) {
                    this.pendingActions.addElement(new int[]{seat, 16, claimTile});
                }
            }

            if (this.pendingActions.size() > 0) {
                this.phase = 4;
                this.currentActions = this.pendingActions;
                this.actionState = -2;
                this.actionIndex = 0;
            }
        }
    }

    /**
     * Action 20 ends the hand with moveType 2 and stage 3, and the current seat recorded as
     * winner.
     */
    public final void declareConcealedKong() {
        this.actorSeat = this.currentSeat;
        this.lastSeat = this.actorSeat;
        this.players[this.actorSeat].commitTiles();
        this.moveType = 2;
        this.stage = 3;
        this.actionState = -1;
    }

    public final void claimWin(int seat) {
        this.actorSeat = seat;
        this.lastSeat = this.actorSeat;
        this.previousSeat = this.currentSeat;
        this.currentSeat = seat;
        // The claimed tile is appended at the end of the winner's hand before commitWin() runs.
        // previousSeat has to be stored before currentSeat is overwritten.
        this.players[this.actorSeat].hand[this.players[this.actorSeat].handSize] = this.players[previousSeat].claimIndex;
        ++this.players[this.actorSeat].handSize;
        this.players[this.actorSeat].commitWin(this.actorSeat);
        this.moveType = 1;
        this.stage = 3;
        this.actionState = -1;
    }

    /**
     * Action 19: same outcome markers as declareConcealedKong(), but with stage 6 and
     * appendHandTiles().
     */
    public final void declareSelfKong() {
        this.actorSeat = this.currentSeat;
        this.lastSeat = this.actorSeat;
        this.players[this.actorSeat].appendHandTiles();
        this.moveType = 2;
        this.stage = 6;
        this.actionState = -1;
    }

    public final void finishRon() {
        this.actorSeat = this.currentSeat;
        this.lastSeat = this.actorSeat;

        // previousSeat becomes the first later seat holding exactly one flower. If there is none,
        // it keeps its old value.
        for (int offset = 1; offset < 4; ++offset) {
            int seat = (this.currentSeat + offset) % 4;
            if (this.players[seat].flowerCount == 1) {
                this.previousSeat = seat;
                break;
            }
        }

        this.players[this.actorSeat].finishHand();
        this.moveType = 1;
        this.stage = 6;
        this.actionState = -1;
    }

    public final void declareKongClaim(int seat) {
        this.actorSeat = seat;
        this.lastSeat = this.actorSeat;
        this.previousSeat = this.currentSeat;
        this.currentSeat = seat;
        // The claimant draws one tile before its hand is finished.
        this.players[this.actorSeat].drawTile();
        this.players[this.actorSeat].finishHandRaw(seat);
        this.moveType = 1;
        this.stage = 6;
        this.actionState = -1;
    }

    // core of the game: advances one step of the current phase
    public final void step() {
        // Any recorded outcome (actorSeat or stage not -1) blocks all phases, including a new
        // deal.
        if (this.actorSeat == -1 && this.stage == -1) {
            switch (this.phase) {
                case 0:
                    this.deal(this.lastSeat);
                    break;
                case 1:
                    this.drawTurn();
                    break;
                case 2:
                    // actionState is passed as the hand position for a discard (action 21).
                    this.playTurnAction(this.actionState);
                    break;
                case 3:
                    this.resolveDiscard();
                    break;
                case 4:
                    this.resolveClaim();
                    break;
                default:
                    break;
            }
        }
    }

    // collects the moves the seats can make on the last discard
    public final void ming() {
        this.pendingActions = new Vector();
        short[][] options = new short[3][];
        // The discarder may declare ready on its own discard; it goes first in the queue unless
        // the hand has already declared.
        if (this.players[this.currentSeat].isReadyHand() && !this.players[this.currentSeat].isWinning) {
            this.pendingActions.addElement(this.newMove(this.currentSeat, 6, 0));
        }

        for (int other = 0; other < 3; ++other) {
            // options[0..2] belong to the seats 1, 2 and 3 places after the discarder, each
            // indexed by action 0..5, with -1 for none.
            options[other] = this.players[(this.currentSeat + other + 1) % 4].collectClaims(this.discardPile[this.discardIndex - 1]);
        }

        // Priority order: action 5 for all three seats in seat order, then 4, then 3.
        // nextClaimGroup() then offers the groups in this order.
        for (int action = 5; action > 2; --action) {
            for (int other = 0; other < 3; ++other) {
                if (options[other][action] != -1) {
                    this.pendingActions.addElement(this.newMove((this.currentSeat + other + 1) % 4, action, options[other][action]));
                }
            }
        }

        // only the next seat may chow
        for (int action = 2; action >= 0; --action) {
            // Chows 2, 1, 0 come last and only from options[0].
            if (options[0][action] != -1) {
                this.pendingActions.addElement(this.newMove((this.currentSeat + 1) % 4, action, options[0][action]));
            }
        }
    }

    // lists the scoring entries (indices into scoreTable) of a seat's hand
    public final short[] encodeHand(int index) {
        MahjongHand player = this.players[index];
        boolean hasChow = false;
        boolean hasPung = false;
        boolean selfDrawnNoHelp = false;
        boolean specialWin = false;
        boolean allHonors = false;
        boolean heavenly = false;
        boolean earthly = false;
        // 0 is an ordinary shape; 1 and 2 add entries 34 and 40 and count as special wins.
        short waitType = player.classifyWait(-1);
        int openTriplets = 0;
        int tripletCount = 0;
        int kongMelds = 0;

        // A kind counts as a triplet with three or four copies, so kongs count too.
        for (int kind = 0; kind < player.tileCounts.length; ++kind) {
            if (player.tileCounts[kind] >= 3) {
                ++tripletCount;
            }
        }

        // Meld types: 0 chow, 1 pung, 2 kong. Pungs and kongs both count as open triplets.
        for (int meld = 0; meld < player.meldTypes.size(); ++meld) {
            int meldType = ((Integer) player.meldTypes.elementAt(meld)).intValue();
            if (meldType == 0) {
                hasChow = true;
            } else if (meldType == 1) {
                hasPung = true;
                ++openTriplets;
            } else if (meldType == 2) {
                hasPung = true;
                ++openTriplets;
                ++kongMelds;
            }
        }

        int chowCount = 0;
        if (tripletCount < 5) {
            for (int meld = 0; meld < player.meldTypes.size(); ++meld) {
                if (((Integer) player.meldTypes.elementAt(meld)).intValue() == 0) {
                    ++chowCount;
                }
            }

            // Only when every meld is a chow is the concealed part searched for the sequences that
            // would make five.
            if (chowCount == player.meldTypes.size()) {
                Vector pairs = new Vector();

                // Pairs are found only between neighbouring positions, and after a match the loop
                // skips past both tiles.
                for (int pos = 0; pos < player.handSize - 1; ++pos) {
                    if (player.hand[pos] / 4 == player.hand[pos + 1] / 4) {
                        pairs.addElement(new Integer(pos));
                        ++pos;
                    }
                }

                // try each pair as the eye and count the sequences left in the concealed tiles
                for (int pair = 0; pair < pairs.size(); ++pair) {
                    short pairPos = ((Integer) pairs.elementAt(pair)).shortValue();
                    short[] tiles = new short[player.hand.length];

                    for (int pos = 0; pos < player.hand.length; ++pos) {
                        tiles[pos] = player.hand[pos];
                    }

                    int remaining = MahjongHand.removeTiles(tiles, player.handSize, new short[]{pairPos, 2});
                    int sequences = 0;
                    int kind;
                    // Kinds 0..26 are three suits of nine, so a sequence can start only where kind
                    // % 9 is below 7. Example: chowCount 2 allows up to 3 tries, and 3 sequences
                    // found give 2 + 3 = 5.
                    for (int tries = 0; tries < 5 - chowCount && (kind = tiles[0] / 4) < 25 && kind % 9 < 7; ++tries) {
                        short second = MahjongHand.indexOfKind(tiles, remaining, kind + 1);
                        short third = MahjongHand.indexOfKind(tiles, remaining, kind + 2);
                        if (second != -1 && third != -1) {
                            // The offsets second - 1 and third - 2 make up for the positions that
                            // shift down as each earlier tile is removed.
                            remaining = MahjongHand.removeTiles(tiles,
                                    MahjongHand.removeTiles(tiles, MahjongHand.removeTiles(tiles, remaining, new short[]{0, 1}),
                                            new short[]{(short) (second - 1), 1}),
                                    new short[]{(short) (third - 2), 1});
                            ++sequences;
                        }
                    }

                    if (chowCount + sequences == 5) {
                        // chowCount 5 later means a hand made only of sequences (entry 4).
                        chowCount = 5;
                        break;
                    }
                }
            }
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The hand counts as concealed when its meld count equals its own turnCount.
        boolean concealed = player.meldTypes.size() - player.turnCount == 0;
        // Entry 20 applies to the dealer winning or to the dealer having given up the winning
        // tile. Entry 27 takes its points from repeatCount.
        if (index == this.dealerSeat || this.previousSeat == this.dealerSeat) {
            stream.write(20);
            if (this.repeatCount >= 1) {
                stream.write(27);
            }
        }

        if (player.isDrawnOut) {
            stream.write(37);
            // A hand that cannot win returns with only the dealer entries and this one.
            if (!player.canWinWith(-1)) {
                return this.toShortArray(stream);
            }
        } else if (player.flowerCount == 8) {
            stream.write(36);
            if (!player.canWinWith(-1)) {
                return this.toShortArray(stream);
            }
        } else {
            int firstSet = 0;
            int secondSet = 0;
            int ownFlowers = 0;
            // Seat position counted from the dealer. For dealer 1 and seat 3 this is 2, so flower
            // tile 142 (142 - 136 = 6, set 1, position 2) is one of its own.
            int seatOffset = (index + 4 - this.dealerSeat) % 4;

            for (int flower = 0; flower < player.flowerCount; ++flower) {
                int flowerTile = player.flowerTiles[flower] - 136;
                int set = flowerTile / 4;
                if (flowerTile % 4 == seatOffset) {
                    ++ownFlowers;
                }

                switch (set) {
                    case 0:
                        ++firstSet;
                        break;
                    case 1:
                        ++secondSet;
                        break;
                    default:
                        break;
                }
            }

            // All four flowers of one set give entry 29. One or two own flowers give entries 25 or
            // 26; more give nothing.
            if (firstSet == 4 || secondSet == 4) {
                stream.write(29);
            }

            switch (ownFlowers) {
                case 1:
                    stream.write(25);
                    break;
                case 2:
                    stream.write(26);
                    break;
                default:
                    break;
            }
        }

        // Entry 14: nothing discarded yet, concealed, and the winner is the dealer.
        if (this.discardIndex == 0 && concealed && this.dealerSeat == index) {
            stream.write(14);
            heavenly = true;
            specialWin = true;
        }

        if (concealed && this.dealerSeat != index && player.discardCount == 0) {
            stream.write(15);
            earthly = true;
            specialWin = true;
        }

        // Entry 38 needs a valid previousSeat whose hand has exactly one discard.
        if (concealed && this.previousSeat >= 0 && this.previousSeat <= 3 && this.players[this.previousSeat].discardCount == 1) {
            stream.write(38);
            specialWin = true;
        }

        if (waitType == 1) {
            stream.write(34);
            specialWin = true;
        } else if (waitType == 2) {
            stream.write(40);
            specialWin = true;
        }

        if (kongMelds >= 4) {
            stream.write(19);
        }

        int dragonTriplets = 0;
        for (int dragon = 0; dragon < 3; ++dragon) {
            // A dragon kind counts with exactly three copies, or with four only for an ordinary
            // shape.
            if (player.tileCounts[31 + dragon] == 3 || player.tileCounts[31 + dragon] == 4 && waitType == 0) {
                ++dragonTriplets;
            }
        }

        // With at least a pair of every dragon, three triplets give 16 and two give 11; otherwise
        // one or two triplets give 0 or 1.
        if (player.tileCounts[31] >= 2 && player.tileCounts[32] >= 2 && player.tileCounts[33] >= 2 && waitType == 0) {
            if (dragonTriplets == 3) {
                stream.write(16);
            } else if (dragonTriplets == 2) {
                stream.write(11);
            }
        } else if (dragonTriplets == 1) {
            stream.write(0);
        } else if (dragonTriplets == 2) {
            stream.write(1);
        }

        // Unless all four winds are held at least in pairs, the round wind and seat wind triplets
        // are counted. For the dealer in round wind 0 both are kind 27, so one triplet counts
        // twice and gives entry 3.
        if (player.tileCounts[27] < 2 || player.tileCounts[28] < 2 || player.tileCounts[29] < 2 || player.tileCounts[30] < 2 || waitType != 0) {
            int windTriplets = 0;
            if (waitType == 0) {
                if (player.tileCounts[27 + this.roundWind] >= 3) {
                    ++windTriplets;
                }

                if (player.tileCounts[27 + (index + 4 - this.dealerSeat) % 4] >= 3) {
                    ++windTriplets;
                }
            } else {
                if (player.tileCounts[27 + this.roundWind] == 3) {
                    ++windTriplets;
                }

                if (player.tileCounts[27 + (index + 4 - this.dealerSeat) % 4] == 3) {
                    ++windTriplets;
                }
            }

            if (windTriplets == 1) {
                stream.write(2);
            } else if (windTriplets == 2) {
                stream.write(3);
            }
        } else if (player.tileCounts[27] >= 3 && player.tileCounts[28] >= 3 && player.tileCounts[29] >= 3 && player.tileCounts[30] >= 3) {
            stream.write(18);
        } else {
            stream.write(17);
        }

        // Entry 7: all 144 tiles drawn, and the winner is the seat whose turn it is.
        if (this.tilesDrawn == 144 && index == this.currentSeat) {
            stream.write(7);
        }

        if (this.kongCount >= 1 && !player.isClosedOut) {
            stream.write(8);
        }

        if (player.isClosedOut) {
            stream.write(22);
        }

        if (player.isWinning) {
            // A declared-ready hand scores one of 35, 32 or 23, plus 24 when waitCount is 1.
            if (player.furiten && !earthly) {
                stream.write(35);
            } else if (player.isHeavenly) {
                stream.write(32);
            } else {
                stream.write(23);
            }

            if (player.waitCount == 1) {
                stream.write(24);
            }
        }

        // Open triplets not offset by the hand's turnCount are taken away. Example: 4 triplets, 2
        // open and turnCount 1 gives 4 - 1 = 3, so entry 28.
        int concealedTriplets = tripletCount - (openTriplets - player.turnCount);
        if (waitType == 0 && concealedTriplets >= 3) {
            if (concealedTriplets == 3) {
                stream.write(28);
            } else if (concealedTriplets == 4) {
                stream.write(33);
            } else if (concealedTriplets == 5) {
                stream.write(39);
            }
        }

        // If presentMask overlaps all three allBut masks, entry 10 needs at least one of the three
        // two-suit masks left untouched. Missing any of the first three overlaps writes entry 12
        // instead.
        if ((MahjongHand.allButCharactersMask & player.presentMask) != 0L && (MahjongHand.allButBambooMask & player.presentMask) != 0L && (MahjongHand.allButDotsMask & player.presentMask) != 0L) {
            if ((MahjongHand.bambooAndDotsMask & player.presentMask) == 0L
                    || (MahjongHand.charactersAndDotsMask & player.presentMask) == 0L
                    || (MahjongHand.charactersAndBambooMask & player.presentMask) == 0L) {
                stream.write(10);
            }
        } else {
            stream.write(12);
        }

        // Entry 4 needs five sequences with no pung or kong, and is blocked by any special win.
        if (chowCount == 5 && !hasPung && !specialWin) {
            stream.write(4);
        }

        // For five triplets without a chow, entries 13 and 9 are exclusive. Entry 13 needs
        // presentMask to lie entirely inside honorKindsMask.
        if (tripletCount == 5 && !hasChow) {
            if ((MahjongHand.honorKindsMask & player.presentMask) == player.presentMask) {
                stream.write(13);
                allHonors = true;
            }

            if (!allHonors) {
                stream.write(9);
            }
        }

        // Entry 31 takes the place of entry 5 for a concealed self-draw that is not entry 14.
        // Entry 21 needs five melds with turnCount 0.
        if (index == this.currentSeat && !player.isDrawnOut && !player.isClosedOut) {
            if (concealed && !heavenly) {
                stream.write(31);
                selfDrawnNoHelp = true;
            } else if (player.meldTypes.size() == 5 && player.turnCount == 0) {
                stream.write(21);
            }

            if (!selfDrawnNoHelp) {
                stream.write(5);
            }
        }

        // Same meld test as entry 21, but for a win on another seat's tile.
        if (player.meldTypes.size() == 5 && player.turnCount == 0 && index != this.currentSeat) {
            stream.write(30);
        }

        // The closed-hand entry is dropped when any special win is listed.
        if (concealed && !specialWin) {
            stream.write(6);
        }

        return this.toShortArray(stream);
    }

    /**
     * All written indices are 0..40, so each byte converts to the same short value. Closing a
     * ByteArrayOutputStream has no effect; the catch only satisfies the checked exception.
     */
    public final short[] toShortArray(ByteArrayOutputStream stream) {
        byte[] bytes = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
        }
        short[] values = new short[bytes.length];

        for (int pos = 0; pos < bytes.length; ++pos) {
            values[pos] = (short) bytes[pos];
        }

        return values;
    }

    /**
     * One line per decision: "index&&phase&&state&&choice&&seat". Example: pass number 7 in phase
     * 3 logs "7&&3&&-1&&0&&5".
     */
    public final void log(int state, int choice, int seat) {
        this.logEntries.addElement(new StringBuffer().append(logIndex).append("&&").append(this.phase).append("&&").append(state).append("&&").append(choice).append("&&").append(seat).toString());
        ++logIndex;
    }

    // a move is {seat, action, tile}
    public final int[] newMove(int seat, int action, int tile) {
        // move[2] depends on the action: a hand position for 21, a tile for 16, and 0 for 6 and
        // 18.
        int[] move = new int[3];
        move[0] = seat;
        move[1] = action;
        move[2] = tile;
        return move;
    }
}
