/*
 * Tests the mahjong rule engine on small boards built by hand. board() deals a real game from a
 * fixed seed and then empties every hand. hand() and sorted() load tile numbers in sorted order,
 * and the two scenario builders leave a finished win ready for scoring and payment. Tests write
 * public fields directly and read static results right after the call that fills them. A tile's
 * kind is its number divided by four, so tiles 36 to 39 are kind 9.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The rule engine: dealing, claims, the hand split, scoring entries, the dealer and payments. */
public class RulesTest {
	/** A dealt board with every hand emptied, so a test can lay out its own. */
	static MahjongGame board(int dealer) {
		MahjongGame b = new MahjongGame();
		b.init(1, dealer);
		// The seed is set after init and before step, which does the deal, so every board starts
		// from the same wall.
		MahjongGame.seed = 5;
		b.step();
		for (int i = 0; i < 4; i++) {
			b.players[i].reset();
		}
		return b;
	}

	/**
	 * Only the first tiles.length slots are overwritten, and handSize then hides any older tiles
	 * beyond them.
	 */
	static void hand(MahjongHand p, int... tiles) {
		for (int i = 0; i < tiles.length; i++) {
			p.hand[i] = (short) tiles[i];
		}
		p.handSize = tiles.length;
		MahjongHand.sortAndRecord(p.hand, p.handSize, null);
	}

	static short[] sorted(int... tiles) {
		// Seventeen slots hold a complete winning hand of sixteen tiles plus one, the size
		// canDecompose is given below.
		short[] s = new short[17];
		for (int i = 0; i < tiles.length; i++) {
			s[i] = (short) tiles[i];
		}
		MahjongHand.sortAndRecord(s, tiles.length, null);
		return s;
	}

	/** Seat 1, with a red dragon pung shown, wins on the dealer's (seat 0's) first discard. */
	static MahjongGame winOnTheDealersDiscard() {
		MahjongGame b = board(0);
		MahjongHand p = b.players[1];
		p.meldTiles[0] = 124;
		p.meldTiles[1] = 125;
		p.meldTiles[2] = 126;
		p.meldSize = 3;
		p.meldTypes.addElement(Integer.valueOf(1));
		// With the three melded tiles this makes sixteen. Kinds 0 and 7 are triplets and 1-3 and
		// 4-6 are runs, so tile 32 (kind 8) waits for 33 to make the pair.
		hand(p, 0, 1, 2, 4, 8, 12, 16, 20, 24, 28, 29, 30, 32);
		b.currentSeat = 0;
		// The discard is recorded both in the shared pile and in seat 0's own discards before seat
		// 1 claims it.
		b.discardPile[0] = 33;
		b.discardIndex = 1;
		b.players[0].discards[0] = 33;
		b.players[0].discardCount = 1;
		b.winOnDiscard(1);
		return b;
	}

	/** seat wins by drawing the last of tiles, with no melds, after discards of its own. */
	static MahjongGame selfDrawn(int seat, int... tiles) {
		MahjongGame b = board(0);
		hand(b.players[seat], tiles);
		b.currentSeat = seat;
		b.discardIndex = 5;
		b.players[seat].discardCount = 2;
		b.declareConcealedKong();
		return b;
	}

	@Test
	public void dealingPutsEachOfTheTilesOnTheWallOnceAndHandsOutSixteen() {
		short[] previous = null;
		// Five deals use seeds 1, 40001, 80001, 120001 and 160001. previous is null on the first
		// pass, so that pass's inequality check holds trivially.
		for (int seed = 1; seed < 200000; seed += 40000) {
			MahjongGame b = new MahjongGame();
			b.init(1, 0);
			MahjongGame.seed = seed;
			b.step();
			short[] wall = b.wall.clone();
			Arrays.sort(wall);
			for (int i = 0; i < 144; i++) {
				assertEquals(i, wall[i]);
			}
			// Hands plus flowers must be exactly the first tilesDrawn wall tiles, so every tile
			// drawn for a flower is accounted for.
			short[] dealt = new short[b.tilesDrawn];
			int n = 0;
			for (int seat = 0; seat < 4; seat++) {
				MahjongHand p = b.players[seat];
				assertEquals(16, p.handSize);
				System.arraycopy(p.hand, 0, dealt, n, p.handSize);
				n += p.handSize;
				System.arraycopy(p.flowerTiles, 0, dealt, n, p.flowerCount);
				n += p.flowerCount;
			}
			assertEquals(b.tilesDrawn, n);
			short[] drawn = Arrays.copyOf(b.wall, b.tilesDrawn);
			Arrays.sort(drawn);
			Arrays.sort(dealt);
			assertArrayEquals(drawn, dealt);
			assertFalse(Arrays.equals(previous, b.wall));
			// The reference is kept, not a copy; the next board has its own wall array.
			previous = b.wall;
		}
	}

	@Test
	public void aHandDealtReadyIsOfferedItsCallInEveryRound() {
		MahjongGame b = new MahjongGame();
		b.init(1, 0);
		MahjongGame.seed = 1;
		b.queueIndex = 2; // as the previous round's claims left it
		b.step();
		b.step();
		assertArrayEquals(new int[] { 2, 6, 0 }, (int[]) b.currentActions.elementAt(0));
	}

	@Test
	public void aDiscardOffersWinsKongsAndPungsToAnySeatButChowsOnlyToTheNext() {
		MahjongGame b = board(0);
		hand(b.players[0], 3, 15, 27, 39, 51, 63, 75, 87, 99, 111, 115, 119, 123, 127, 131, 135);
		hand(b.players[1], 49, 53, 61, 110, 111, 114, 115, 118, 119, 122, 123, 126, 127, 130, 131, 134);
		// Seat 2 can win on kind 14, and its 52 and 60 would also make a run with it. It is not
		// the seat after the discarder, so no chow is offered to it.
		hand(b.players[2], 0, 1, 2, 5, 9, 13, 36, 37, 38, 96, 97, 98, 108, 109, 52, 60);
		// Three copies of kind 14 let seat 3 claim either a kong or a pung.
		hand(b.players[3], 57, 58, 59, 50, 54, 112, 113, 116, 117, 120, 121, 124, 125, 128, 129, 132);
		b.currentSeat = 0;
		b.discardPile[0] = 56;
		b.discardIndex = 1;
		b.ming();
		// Entries are compared in order, so the queue's ordering is part of the contract.
		int[][] expected = { { 2, 5, 56 }, { 3, 4, 56 }, { 3, 3, 56 }, { 1, 1, 56 }, { 1, 0, 56 } };
		assertEquals(expected.length, b.pendingActions.size());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(expected[i], (int[]) b.pendingActions.elementAt(i));
		}
	}

	@Test
	public void theHandSplitsIntoAPairAndSetsWithRunsInsideOneSuit() {
		MahjongHand p = board(0).players[0];
		// Kind 0 triplet, runs 1-3 and 10-12, triplets of kinds 9 and 18, pair of kind 27.
		// Swapping 109 for 112 leaves no pair.
		assertTrue(p.canDecompose(sorted(0, 1, 2, 4, 8, 12, 36, 37, 38, 40, 44, 48, 72, 73, 74, 108, 109), 17));
		assertFalse(p.canDecompose(sorted(0, 1, 2, 4, 8, 12, 36, 37, 38, 40, 44, 48, 72, 73, 74, 108, 112), 17));
		assertTrue(p.canDecompose(sorted(24, 28, 32, 0, 1), 5));
		// Kinds 7, 8, 9 cross the suit boundary at kind 9, and kinds 27 to 29 below are honors, so
		// neither forms a run.
		assertFalse(p.canDecompose(sorted(28, 32, 36, 0, 1), 5));
		assertFalse(p.canDecompose(sorted(108, 112, 116, 0, 1), 5));
		hand(p, 0, 1, 2, 4, 8, 12, 36, 37, 38, 40, 44, 48, 72, 73, 74, 108);
		assertTrue(p.isReadyHand());
		// The sixteen tiles wait only on kind 27, so 109 completes the hand and 113 (kind 28) does
		// not.
		assertEquals(1, p.waitCount);
		assertTrue(p.canWinWith(109));
		assertFalse(p.canWinWith(113));
	}

	@Test
	public void sevenPairsAndATripletWinAndCountDoubleWhenTheyAlsoSplit() {
		MahjongHand p = board(0).players[0];
		// Pairs of seven kinds plus a kind 33 triplet; -1 checks the hand as it stands, with no
		// extra tile.
		hand(p, 0, 1, 16, 17, 32, 33, 48, 49, 80, 81, 108, 109, 120, 121, 132, 133, 134);
		p.updateCounts(p.hand, p.handSize);
		assertEquals(1, p.classifyWait(-1));
		assertFalse(p.canCompleteWith(-1));
		assertTrue(p.canWinWith(-1));
		// The same tiles read as both seven pairs with a triplet and as four runs, a pair and a
		// triplet, hence the result 2.
		hand(p, 0, 1, 4, 5, 8, 9, 12, 13, 16, 17, 20, 21, 36, 37, 72, 73);
		p.updateCounts(p.hand, p.handSize);
		assertEquals(2, p.classifyWait(74));
		hand(p, 0, 1, 4, 5, 8, 9, 12, 13, 16, 17, 20, 21, 36, 37, 72, 73, 74);
		p.updateCounts(p.hand, p.handSize);
		assertEquals(2, p.classifyWait(-1));
	}

	@Test
	public void scoringEntriesOfKnownHands() {
		// the dealer dealt in, one dragon triplet, one suit with honors
		assertArrayEquals(new short[] { 20, 0, 10 }, winOnTheDealersDiscard().encodeHand(1));
		// a wind triplet, five concealed triplets, all triplets, self-drawn concealed, concealed
		assertArrayEquals(new short[] { 2, 39, 9, 31, 6 },
				selfDrawn(2, 36, 37, 38, 40, 41, 42, 44, 45, 46, 72, 73, 74, 108, 109, 110, 112, 113).encodeHand(2));
		// seven pairs and a triplet, a dragon triplet, self-drawn concealed
		assertArrayEquals(new short[] { 34, 0, 31 },
				selfDrawn(3, 0, 1, 16, 17, 32, 33, 48, 49, 80, 81, 108, 109, 120, 121, 132, 133, 134).encodeHand(3));
	}

	@Test
	public void theDealerStaysOnItsOwnWinOrADrawAndTheWindTurnsAfterAFullRound() {
		MahjongGame b = new MahjongGame();
		b.init(1, 2);
		b.step();
		assertEquals(2, b.dealerSeat);
		b.moveType = 1;
		// A win by dealer seat 2 keeps the deal and raises repeatCount to 1; a draw raises it to
		// 2.
		b.deal(2);
		assertEquals(2, b.dealerSeat);
		assertEquals(1, b.repeatCount);
		assertEquals("2", MahjongGame.scoreTable[1][27]);
		b.moveType = 3;
		b.deal(-1);
		assertEquals(2, b.dealerSeat);
		assertEquals(2, b.repeatCount);
		// Each win by a non-dealer passes the deal on, 2→3→0→1→2, and clears repeatCount. The wind
		// turns only when the deal returns to seat 2.
		int[] winners = { 1, 1, 2, 3 };
		int[] dealers = { 3, 0, 1, 2 };
		for (int i = 0; i < 4; i++) {
			b.moveType = 1;
			b.deal(winners[i]);
			assertEquals(dealers[i], b.dealerSeat);
			assertEquals(0, b.repeatCount);
			assertEquals(i < 3 ? 0 : 1, b.roundWind);
		}
	}

	@Test
	public void theAiCountsPairsAndTripletsAndKeepsToTheSuitItHasMelded() {
		MahjongHand p = board(0).players[1];
		// Pairs are kinds 0 and 33 and the triplet is kind 1; tiles 20 to 60 are single tiles of
		// other kinds.
		hand(p, 0, 1, 4, 5, 6, 20, 24, 28, 36, 40, 44, 48, 52, 56, 60, 132, 133);
		p.analyzeSuits();
		assertEquals(2, p.pairCount);
		assertEquals(1, p.tripletCount);
		// a pung of 1 bamboo (kind 9), then of 1 dots (kind 18), with more of its suit in hand
		boolean[][] used = { { true, false, true, false }, { true, true, false, false } };
		for (int i = 0; i < used.length; i++) {
			// reset clears the previous pass's meld before a pung of kind 9, then of kind 18, is
			// laid down.
			p.reset();
			for (int k = 0; k < 3; k++) {
				p.meldTiles[k] = (short) (36 + 36 * i + k);
			}
			p.meldSize = 3;
			p.meldTypes.addElement(Integer.valueOf(1));
			hand(p, 40 + 36 * i, 44 + 36 * i, 48 + 36 * i, 52 + 36 * i, 56 + 36 * i, 60 + 36 * i, 64 + 36 * i, 0, 4, 8, 12, 16, 20);
			p.analyzeSuits();
			// usedSuits and wantedSuits are static, so they are read straight after analyzeSuits.
			assertArrayEquals(used[i], MahjongHand.usedSuits);
			assertTrue(MahjongHand.wantedSuits[1 + i]);
		}
	}

	@Test
	public void onlyTheDiscarderPaysForAWinOnItsTile() throws Exception {
		MahjongGame b = winOnTheDealersDiscard();
		Emulator.start();
		GameState2 game = new GameState2(null);
		GameState2.board = b;
		// Seat 0 dealt in and loses the whole payment, seat 1 gains it, and seats 2 and 3 are
		// unchanged, as shown in both scores and scoreDeltas.
		game.scores = new int[] { 500, 500, 500, 500 };
		game.scoreRound();
		int pay = game.handValue * GameState2.POINT_VALUE;
		assertTrue(pay > 0);
		assertArrayEquals(new int[] { 500 - pay, 500 + pay, 500, 500 }, game.scores);
		assertArrayEquals(new int[] { -pay, pay, 0, 0 }, GameState2.scoreDeltas);
	}
}
