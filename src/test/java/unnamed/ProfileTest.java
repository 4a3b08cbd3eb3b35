/*
 * Covers the character profile: creation in three steps inside state 3 (face grid, name box,
 * confirm), deleting the character from settings, the three records tabs of state 4, and saving on
 * quit. Building a new GameState2 with null reads back what was saved, as a later start would.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.GameMidlet;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Character creation, deleting it, the records pages and saving across starts. */
public class ProfileTest {
	/** From the menu's play entry through the three creation steps, naming the character name. */
	static GameState2 create(String name) throws Exception {
		GameState2 game = Emulator.at(2);
		// The first FIRE opens creation, the second takes the face under the cursor, and the third
		// opens the name box.
		Emulator.press(KeyCodes.FIRE);
		Emulator.press(KeyCodes.FIRE);
		Emulator.press(KeyCodes.FIRE);
		// Setting the text and calling commandAction with okCommand does what typing and OK would.
		game.nameBox.setString(name);
		GameMidlet.instance.thread.commandAction(game.okCommand, game.nameBox);
		// The last FIRE confirms the profile and opens the map.
		Emulator.press(KeyCodes.FIRE);
		return game;
	}

	@Test
	public void createCharacterThroughFaceNameAndConfirm() throws Throwable {
		GameState2 game = Emulator.at(2);
		Emulator.press(KeyCodes.FIRE);
		assertEquals(3, game.state);
		// The face grid has five columns and two rows and wraps both ways: LEFT from column 0
		// gives column 4, and UP from row 0 gives row 1.
		Emulator.press(KeyCodes.LEFT);
		assertEquals(4, game.faceColumn);
		Emulator.press(KeyCodes.UP);
		assertEquals(1, game.faceRow);
		Emulator.press(KeyCodes.DOWN_ALT);
		Emulator.press(KeyCodes.RIGHT);
		Emulator.press(KeyCodes.DOWN);
		assertEquals(0, game.faceColumn);
		assertEquals(1, game.faceRow);
		Emulator.paint();
		assertEquals(game.characterNames[5], game.playerName);
		// Row 1, column 0 is face 5, one row of five past face 0.
		Emulator.press(KeyCodes.FIRE);
		assertEquals(5, game.playerCharacter);
		assertEquals(1, game.nameStep);
		Emulator.press(KeyCodes.FIRE);
		assertTrue(game.nameInputActive);
		final GameState2 shown = game;
		Emulator.waitFor(() -> Display.getDisplay(shown.midlet).getCurrent() == shown.nameBox, 5000);
		// The name box takes at most six characters.
		assertEquals(6, game.nameBox.getMaxSize());
		game.nameBox.setString("a|b\nc");
		GameMidlet.instance.thread.commandAction(game.okCommand, game.nameBox);
		// The bar and the line break each become a space.
		assertEquals("a b c", game.playerName);
		Emulator.waitFor(() -> Display.getDisplay(shown.midlet).getCurrent() == GameMidlet.instance.canvas, 5000);
		assertEquals(2, game.nameStep);
		Emulator.paint();
		// BACK then FIRE reopens the name box, and cancelling it leaves the earlier name in place.
		Emulator.press(KeyCodes.BACK);
		Emulator.press(KeyCodes.FIRE);
		game.nameBox.setString("xyz");
		GameMidlet.instance.thread.commandAction(game.cancelCommand, game.nameBox);
		assertEquals("a b c", game.playerName);
		Emulator.press(KeyCodes.FIRE);
		assertEquals(8, game.state);
		// A new character starts at home with 1000 money at 8 * 60. seatOpponents[0] takes the
		// chosen face, and there are no appointments, so getKind1Indices gives null.
		assertEquals(1000, game.money);
		assertEquals(8 * 60, game.clock);
		assertEquals(game.homeTown, game.currentPlace);
		assertEquals(5, game.seatOpponents[0]);
		assertEquals(null, game.actionQueue.getKind1Indices());
		Emulator.paint();
	}

	@Test
	public void emptyNameGetsTheDefaultAndBackPastTheFirstStepDropsTheProfile() throws Throwable {
		// A name of spaces only falls back to a fixed default.
		GameState2 game = create("   ");
		assertEquals("\u7121\u540d", game.playerName);

		game = Emulator.at(2);
		Emulator.press(KeyCodes.FIRE);
		Emulator.press(KeyCodes.FIRE);
		assertEquals(0, game.playerCharacter);
		// BACK from the name step stays in state 3. A second BACK leaves creation and sets the
		// chosen face back to -1.
		Emulator.press(KeyCodes.BACK);
		assertEquals(3, game.state);
		Emulator.press(KeyCodes.BACK);
		assertEquals(2, game.state);
		assertEquals(-1, game.playerCharacter);
	}

	@Test
	public void deletingTheCharacterLeadsToCreationAgainAlsoAfterARestart() throws Throwable {
		GameState2 game = create("abc");
		// saveAll writes the profile, so a new GameState2 reads the name back.
		game.saveAll();
		assertEquals("abc", new GameState2(null).playerName);
		game.setState(2);
		game.menuIndex = 2;
		Emulator.press(KeyCodes.FIRE);
		// UP selects the delete option and the first LEFT raises its prompt. Confirming clears the
		// character both in memory and in what a new start reads.
		Emulator.press(KeyCodes.UP);
		Emulator.press(KeyCodes.LEFT);
		Emulator.press(KeyCodes.LEFT);
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE);
		assertEquals(2, game.state);
		assertEquals(-1, game.playerCharacter);
		assertEquals(-1, new GameState2(null).playerCharacter);
		game.menuIndex = 1;
		// With no character, the records entry opens creation again.
		Emulator.press(KeyCodes.FIRE);
		assertEquals(3, game.state);
	}

	@Test
	public void recordsCycleThreePagesAndScrollWithinTheirRows() throws Throwable {
		GameState2 game = create("abc");
		game.gamesPlayed = 7;
		game.wins = 3;
		game.cardWins[9] = 2;
		game.metOpponents[4] = true;
		game.friendliness[4] = 85;
		game.setState(2);
		game.menuIndex = 1;
		Emulator.press(KeyCodes.FIRE);
		assertEquals(4, game.state);
		// The first tab lists games played, wins and money as text, and money is still the
		// starting 1000.
		assertEquals("7", GameState2.topScores[0]);
		assertEquals("3", GameState2.topScores[1]);
		assertEquals("1000", GameState2.topScores[7]);
		Emulator.paint();
		// Ten presses overshoot, so scrolling stops at the rows beyond the visible cursorLimit
		// going down and at 0 going up.
		Emulator.press(KeyCodes.DOWN, 10);
		assertEquals(GameState2.topScores.length - game.cursorLimit, game.scroll);
		Emulator.press(KeyCodes.UP, 10);
		assertEquals(0, game.scroll);
		Emulator.press(KeyCodes.RIGHT);
		assertEquals(1, game.rankingTab);
		// Hand names sit one row below their card indices, so card 9 is row 10 and shows its two
		// wins.
		assertEquals(MahjongGame.scoreTable[0][9], GameState2.handNames[10]);
		assertEquals("2", GameState2.topWins[10]);
		Emulator.paint();
		Emulator.press(KeyCodes.RIGHT);
		assertEquals(2, game.rankingTab);
		assertEquals("\u77e5\u5df1", game.getRelationLabel(game.friendliness[4]));
		Emulator.press(KeyCodes.DOWN, 10);
		// On the third tab, ten DOWN presses stop the scroll at 7.
		assertEquals(7, game.scroll);
		Emulator.paint();
		// The tabs wrap both ways.
		Emulator.press(KeyCodes.RIGHT);
		assertEquals(0, game.rankingTab);
		Emulator.press(KeyCodes.LEFT);
		assertEquals(2, game.rankingTab);
		Emulator.press(KeyCodes.BACK);
		assertEquals(2, game.state);
	}

	@Test
	public void quittingSavesTheProfileAndTheNextStartReadsItBack() throws Throwable {
		GameState2 game = create("abc");
		game.money = 7654;
		game.clock = 3000;
		game.currentPlace = 4;
		game.rating = 5;
		game.wins = 2;
		game.cardWins[12] = 1;
		game.friendliness[3] = 17;
		game.metOpponents[3] = true;
		game.actionQueue.addRecord(game.actionQueue.createKind1Record(3100, 3160, 3220, 3, new int[] { 3, 3100 }));
		game.setState(7);
		// Quit's yes saves everything. A new GameState2 then reads back money, clock, place,
		// rating, records, friendliness, the characters met and the appointment with its times and
		// payload.
		Emulator.press(KeyCodes.LEFT);
		Emulator.press(KeyCodes.FIRE);
		GameState2 again = new GameState2(null);
		assertEquals("abc", again.playerName);
		assertEquals(game.playerCharacter, again.playerCharacter);
		assertEquals(7654, again.money);
		assertEquals(3000, again.clock);
		assertEquals(4, again.currentPlace);
		assertEquals(5, again.rating);
		assertEquals(2, again.wins);
		assertEquals(1, again.cardWins[12]);
		assertEquals(17, again.friendliness[3]);
		assertTrue(again.metOpponents[3]);
		// Characters never met stay unmet after loading.
		assertFalse(again.metOpponents[2]);
		assertArrayEquals(new int[] { 0 }, again.actionQueue.getKind1Indices());
		assertEquals(3160, again.actionQueue.getSecondTime(0));
		assertArrayEquals(new int[] { 3, 3100 }, again.actionQueue.getPayload(0));
	}
}
