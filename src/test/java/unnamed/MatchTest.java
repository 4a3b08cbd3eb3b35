/*
 * Plays mahjong matches through keys. beforeMatch enters the pre-match screen (state 10) and waits
 * for the game thread's setup. rigged installs a MahjongGame with a chosen hand and next wall tile
 * as GameState2.board while the pause menu (state 17) holds the engine still. The predicates read
 * the board's phase, actionState, currentActions and actionIndex, where each offered move is an
 * int array of seat, move type and tile. From these they tell seat 0's own turn apart from offers
 * it may pass. The tests follow a match through seating, discards, claims, kongs, drawn and won
 * rounds, the score bars (state 18) and the ranking (state 13).
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.GameMidlet;

import org.junit.Test;

/** A match through keys: before it, the table, the round result, the score bars and the ranking. */
public class MatchTest {
	/** At character place's place, where an appointment has just started a match (state 10). */
	static GameState2 beforeMatch(int place) throws Exception {
		GameState2 game = MapTest.onMap();
		game.currentPlace = place;
		game.setState(10);
		// Seats and scores are read only after the game thread clears initPending.
		Emulator.waitFor(() -> !GameMidlet.instance.thread.initPending, 5000);
		return game;
	}

	/**
	 * A new board where seat 0 deals and is about to draw next onto hand. It is set up in the
	 * pause menu, so the engine runs only once BACK resumes the table.
	 */
	static GameState2 rigged(int[] hand, int next) throws Exception {
		GameState2 game = beforeMatch(4);
		game.setState(17);
		MahjongGame b = new MahjongGame();
		// init and one seeded step give a dealt board. Clearing pendingActions and setting phase
		// 1, seat 0 and actionState -1 then drop whatever that step queued.
		b.init(1, 0);
		MahjongGame.seed = 1234567;
		b.step();
		b.pendingActions.removeAllElements();
		b.phase = 1;
		b.currentSeat = 0;
		b.actionState = -1;
		MahjongHand p = b.players[0];
		for (int i = 0; i < hand.length; i++) {
			p.hand[i] = (short) hand[i];
		}
		p.handSize = hand.length;
		p.flowerCount = 0;
		// Identity order makes hand position i show hand[i], so what the cursor points at can be
		// predicted.
		MahjongHand.fillIdentity(p.positionIndices);
		// The tile at tilesDrawn is the next one drawn.
		b.wall[b.tilesDrawn] = (short) next;
		GameState2.board = b;
		Emulator.press(KeyCodes.BACK);
		return game;
	}

	/** Three sets of three, two runs and one east wind: drawing another east wind wins. */
	static final int[] READY = { 0, 1, 2, 4, 8, 12, 36, 37, 38, 40, 44, 48, 72, 73, 74, 108 };

	/** Seat 0's own turn; with more than the discard offered, the table has moved off the discard. */
	static boolean ownTurn() {
		MahjongGame b = GameState2.board;
		return b.phase == 2 && seat0Chooses() && b.currentSeat == 0 && (b.singleAction || move()[1] != 21);
	}

	/** The table waits on a choice, and the selected move is seat 0's. */
	static boolean seat0Chooses() {
		MahjongGame b = GameState2.board;
		// actionState -2 with an in-range actionIndex means the table waits on a choice, and
		// move()[0] is the seat that makes it.
		return b.actionState == -2 && b.currentActions != null && b.actionIndex < b.currentActions.size()
				&& move()[0] == 0;
	}

	static int[] move() {
		return (int[]) GameState2.board.currentActions.elementAt(GameState2.board.actionIndex);
	}

	/** An offer to seat 0 off its own turn (a claim, a ready or a win call), which BACK passes. */
	static boolean offerToPass() {
		MahjongGame b = GameState2.board;
		return seat0Chooses() && (b.currentSeat != 0 || b.phase == 3 || b.phase == 4);
	}

	static boolean claimOffered() {
		// Move types up to 5 are the claims offered on another seat's discard.
		return offerToPass() && GameState2.board.currentSeat != 0 && move()[1] <= 5;
	}

	/** Waits for seat 0's own turn, passing with BACK whatever it is offered before, for any shuffle. */
	static void waitForOwnTurn() throws Exception {
		Emulator.waitFor(() -> ownTurn() || offerToPass(), 20000);
		// Offers come in whatever order the shuffle gives, so BACK is pressed and the wait
		// repeated until the own turn arrives.
		while (!ownTurn()) {
			Emulator.press(KeyCodes.BACK);
			Emulator.waitFor(() -> ownTurn() || offerToPass(), 20000);
		}
	}

	@Test
	public void beforeTheMatchSeatsFourDifferentCharactersAndAnyKeyDeals() throws Throwable {
		GameState2 game = beforeMatch(4);
		// Seat 0 holds the player's face 0. Seat 1 holds the character of place 4, whose baseMoney
		// becomes that seat's score.
		assertEquals(0, game.seatOpponents[0]);
		assertEquals(4, game.seatOpponents[1]);
		assertEquals(game.baseMoney[4], game.scores[1]);
		assertEquals(game.money, game.scores[0]);
		assertTrue(game.metOpponents[4]);
		for (int i = 0; i < 4; i++) {
			for (int j = i + 1; j < 4; j++) {
				assertTrue(game.seatOpponents[i] != game.seatOpponents[j]);
			}
		}
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE);
		assertEquals(11, game.state);
		// The seed set by this deal must differ from the one the next match deals with.
		int seed = MahjongGame.seed;
		Emulator.paint();

		game.setState(8);
		game.currentPlace = 6;
		game.setState(10);
		Emulator.waitFor(() -> !GameMidlet.instance.thread.initPending, 5000);
		assertEquals(6, game.seatOpponents[1]);
		Emulator.press(KeyCodes.FIRE);
		assertTrue(MahjongGame.seed != seed);
	}

	@Test
	public void onYourTurnTheCursorPicksTheDiscardAndBackPassesAClaim() throws Throwable {
		// Seeding GameState2.random makes the random choices it drives repeat from run to run.
		GameState2.random.setSeed(7);
		GameState2 game = beforeMatch(4);
		Emulator.press(KeyCodes.FIRE);
		MahjongHand me = GameState2.board.players[0];
		waitForOwnTurn();
		// The cursor starts on the last hand position. RIGHT wraps it to 0, and two LEFT_ALT
		// presses wrap it back to handSize - 2.
		assertEquals(me.handSize - 1, GameState2.board.pendingTile);
		Emulator.press(KeyCodes.RIGHT);
		assertEquals(0, GameState2.board.pendingTile);
		Emulator.press(KeyCodes.LEFT_ALT, 2);
		assertEquals(me.handSize - 2, GameState2.board.pendingTile);
		// Setting tipTimer to 10001 makes a tip appear: the tip text of the character seated at
		// tipSpeaker.
		game.tipTimer = 10001;
		Emulator.waitFor(() -> game.message.length() > 0, 5000);
		assertEquals(game.tips[game.seatOpponents[game.tipSpeaker]], game.message);
		Emulator.paint();
		int tile = me.hand[me.positionIndices[GameState2.board.pendingTile]];
		int discards = me.discardCount;
		Emulator.press(KeyCodes.FIRE);
		Emulator.waitFor(() -> me.discardCount > discards, 5000);
		// The stored discard gives back the chosen tile code through % 200.
		assertEquals(tile, me.discards[discards] % 200);

		boolean passed = false;
		// Plays on for up to 200 steps, discarding with FIRE and passing other offers, until seat
		// 0 is offered a claim. Passing that claim resets actionState to -1.
		for (int turn = 0; turn < 200 && !passed && game.state == 11; turn++) {
			Emulator.waitFor(() -> ownTurn() || offerToPass() || game.state != 11, 20000);
			if (claimOffered()) {
				Emulator.paint();
				Emulator.press(KeyCodes.BACK);
				assertEquals(-1, GameState2.board.actionState);
				passed = true;
			} else if (offerToPass()) {
				Emulator.press(KeyCodes.BACK);
			} else if (ownTurn()) {
				Emulator.press(KeyCodes.FIRE);
				Emulator.waitFor(() -> !ownTurn(), 5000);
			}
		}
		assertTrue(passed);
	}

	@Test
	public void backOnYourTurnReturnsToTheDiscardThenPausesAndThePauseMenuResumes() throws Throwable {
		// The drawn 3 completes four tiles of kind 0 (codes 0 to 3), so move type 7 is offered
		// first instead of the discard.
		int[] hand = { 0, 1, 2, 8, 12, 16, 40, 44, 48, 72, 76, 80, 108, 112, 116, 120 };
		GameState2 game = rigged(hand, 3);
		Emulator.waitFor(MatchTest::ownTurn, 5000);
		assertEquals(7, move()[1]);
		// The first BACK leaves only the discard (singleAction, type 21), and the second BACK
		// opens the pause menu.
		Emulator.press(KeyCodes.BACK);
		assertTrue(GameState2.board.singleAction);
		assertEquals(21, move()[1]);
		Emulator.press(KeyCodes.BACK);
		assertEquals(17, game.state);
		Emulator.paint();
		Emulator.press(KeyCodes.RIGHT, 3);
		assertEquals(2, game.pauseIndex);
		Emulator.press(KeyCodes.LEFT);
		assertEquals(1, game.pauseIndex);
		// BACK in the pause menu resumes the table, and BACK at the table opens the menu again.
		// After reopening, one RIGHT selects the entry that leaves for the map.
		Emulator.press(KeyCodes.BACK);
		assertEquals(11, game.state);
		Emulator.press(KeyCodes.BACK);
		assertEquals(17, game.state);
		Emulator.press(KeyCodes.FIRE);
		assertEquals(11, game.state);
		Emulator.press(KeyCodes.BACK);
		Emulator.press(KeyCodes.RIGHT);
		Emulator.press(KeyCodes.FIRE);
		assertEquals(8, game.state);
	}

	@Test
	public void upAndDownMoveOverTheOfferedKongsAndFireDeclaresOne() throws Throwable {
		// Four tiles of kind 0 are in hand, and the drawn 7 completes four of kind 1. So two kongs
		// and the discard are offered, with the kong of the drawn kind (tile 4) selected first.
		int[] hand = { 0, 1, 2, 3, 4, 5, 6, 40, 44, 48, 72, 76, 80, 108, 112, 116 };
		GameState2 game = rigged(hand, 7);
		Emulator.waitFor(MatchTest::ownTurn, 5000);
		assertEquals(3, GameState2.board.currentActions.size());
		assertEquals(4, move()[2]);
		Emulator.press(KeyCodes.UP);
		assertEquals(0, move()[2]);
		Emulator.press(KeyCodes.DOWN);
		assertEquals(4, move()[2]);
		// UP_ALT moves like UP, selecting the kind-0 kong that FIRE then declares as meld type 2.
		Emulator.press(KeyCodes.UP_ALT);
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE);
		MahjongHand me = GameState2.board.players[0];
		Emulator.waitFor(() -> me.meldTypes.size() == 1, 5000);
		assertEquals(Integer.valueOf(2), me.meldTypes.elementAt(0));
		assertEquals(0, me.meldTiles[0] / 4);
		assertEquals(1, me.turnCount);
		assertEquals(11, game.state);
	}

	@Test
	public void starEndsTheRoundDrawnAndTheNextRoundKeepsTheDealer() throws Throwable {
		GameState2 game = beforeMatch(4);
		Emulator.press(KeyCodes.FIRE);
		waitForOwnTurn();
		int dealer = GameState2.board.dealerSeat;
		int[] before = game.scores.clone();
		short[] wall = GameState2.board.wall.clone();
		// Key code 42 ends the round drawn (moveType 3), and no money changes hands.
		Emulator.press(42);
		Emulator.waitForState(12, 5000);
		assertEquals(3, GameState2.board.moveType);
		assertArrayEquals(before, game.scores);
		Emulator.waitFor(() -> game.gamesPlayed == 1, 5000);
		// A drawn round counts as a game played but as neither a win nor a loss.
		assertEquals(0, game.wins + game.losses);
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE);
		assertEquals(18, game.state);
		Emulator.press(KeyCodes.FIRE);
		Emulator.waitFor(() -> !game.barsAnimating, 5000);
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE);
		assertEquals(11, game.state);
		// After a draw the dealer keeps the seat, repeatCount rises to 1 and the new round deals a
		// fresh wall.
		assertEquals(dealer, GameState2.board.dealerSeat);
		assertEquals(1, GameState2.board.repeatCount);
		assertEquals(0, GameState2.board.moveType);
		assertFalse(java.util.Arrays.equals(wall, GameState2.board.wall));
	}

	@Test
	public void aSelfDrawnWinIsScoredPaidByAllThreeAndCounted() throws Throwable {
		GameState2 game = rigged(READY, 109);
		// Giving the other seats 1000 each keeps them above zero after paying, so the match goes
		// on to another round.
		game.scores[1] = game.scores[2] = game.scores[3] = 1000;
		int[] before = game.scores.clone();
		Emulator.waitFor(MatchTest::ownTurn, 5000);
		assertEquals(20, move()[1]);
		Emulator.press(KeyCodes.FIRE);
		Emulator.waitForState(12, 5000);
		assertEquals(2, GameState2.board.moveType);
		assertEquals(0, GameState2.board.actorSeat);
		int points = 0;
		for (int i = 0; i < GameState2.wonCards.length; i++) {
			// scoreTable[1] holds each won card's points as text, and their sum is the hand value.
			points += Integer.parseInt(MahjongGame.scoreTable[1][GameState2.wonCards[i]]);
		}
		assertTrue(points > 0);
		assertEquals(points, game.handValue);
		// On a self-drawn win each of the three other seats pays points * POINT_VALUE, and the
		// winner collects all three payments.
		int pay = points * GameState2.POINT_VALUE;
		assertEquals(before[0] + 3 * pay, game.scores[0]);
		for (int seat = 1; seat < 4; seat++) {
			assertEquals(before[seat] - pay, game.scores[seat]);
		}
		Emulator.waitFor(() -> game.wins == 1, 5000);
		assertEquals(1, game.gamesPlayed);
		assertEquals(points, game.totalPoints);
		assertEquals(1, game.cardWins[GameState2.wonCards[0]]);
		Emulator.paint();
		// The result shows six cards per page, so a seventh card puts a page 1 behind DOWN.
		if (GameState2.wonCards.length > 6) {
			Emulator.press(KeyCodes.DOWN);
			assertEquals(1, game.cardPage);
			Emulator.paint();
			Emulator.press(KeyCodes.UP);
		}
		Emulator.press(KeyCodes.FIRE);
		assertEquals(18, game.state);
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE);
		Emulator.waitFor(() -> game.shownScores[0] > before[0], 5000);
		// During the animation seat 0's bar has risen above the old score but not yet reached the
		// new one.
		assertTrue(game.shownScores[0] < game.scores[0]);
		Emulator.press(KeyCodes.FIRE);
		Emulator.waitFor(() -> java.util.Arrays.equals(game.scores, game.shownScores), 5000);
		Emulator.press(KeyCodes.FIRE);
		assertEquals(11, game.state);
		assertEquals(0, GameState2.board.dealerSeat);
		assertEquals(1, GameState2.board.repeatCount);
	}

	@Test
	public void aSeatWithoutMoneyEndsTheMatchWithTheRankingAndPartingWords() throws Throwable {
		GameState2 game = rigged(READY, 109);
		// Seat 2 has 1 left, so paying for the self-drawn win leaves it without money and the
		// match ends after this round.
		game.scores[2] = 1;
		int start = game.startMoney;
		Emulator.waitFor(MatchTest::ownTurn, 5000);
		assertEquals(20, move()[1]);
		Emulator.press(KeyCodes.FIRE);
		Emulator.waitForState(12, 5000);
		// Three FIREs pass the result and the score bars, and the next opens the ranking (state
		// 13) instead of a new round.
		Emulator.press(KeyCodes.FIRE, 3);
		Emulator.press(KeyCodes.FIRE);
		assertEquals(13, game.state);
		// Once earnPending clears, seat 0's final score has become the character's money and the
		// rating is set.
		Emulator.waitFor(() -> !GameThread.earnPending, 5000);
		assertEquals(0, game.ranking[0]);
		assertEquals(game.scores[0], game.money);
		assertTrue(game.money > start);
		assertEquals(3, game.rating);
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE);
		// The character of place 4 speaks its parting words on state 10 before the map returns.
		assertEquals(10, game.state);
		assertEquals(4, game.talkTarget);
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE);
		assertEquals(8, game.state);
	}
}
