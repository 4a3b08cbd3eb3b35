/*
 * Walks the real MIDlet through Emulator from start to quit: the sound prompt (state 19), the
 * splash (0), the press-any-key screen (1), the main menu (2), help and about (6), settings (5)
 * and the quit dialog (7). Saved settings are checked by building a GameState2 with null, which
 * reads back what was stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.GameMidlet;

import org.junit.Test;

/** The start, the main menu, help and about, settings and quit, through keys on the real MIDlet. */
public class MenuTest {
	@Test
	public void soundPromptSetsVolumeThenSplashAndPressAnyKeyLeadToTheMenu() throws Throwable {
		GameState2 game = Emulator.fresh().game;
		assertEquals(19, game.state);
		Emulator.paint();
		Emulator.press(KeyCodes.LEFT);
		assertFalse(game.soundOn);
		Emulator.press(KeyCodes.RIGHT);
		assertTrue(game.soundOn);
		Emulator.press(KeyCodes.LEFT);
		// Confirming with sound off saves volume 0 and shows the splash.
		Emulator.press(KeyCodes.FIRE);
		assertEquals(0, game.volume);
		assertEquals(0, game.state);
		Emulator.paint();
		long shown = System.currentTimeMillis();
		// The splash stays for about three seconds, then moves on by itself.
		Emulator.waitForState(1, 6000);
		assertTrue(System.currentTimeMillis() - shown >= 2900);
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE_ALT);
		assertEquals(2, game.state);
		Emulator.paint();

		game = Emulator.fresh().game;
		Emulator.press(KeyCodes.FIRE);
		// Accepting the default choice turns sound on at volume 2.
		assertEquals(2, game.volume);
	}

	@Test
	public void mainMenuWrapsAndOpensEachEntry() throws Throwable {
		GameState2 game = Emulator.at(2);
		// There are six entries, so LEFT from the first wraps to index 5.
		Emulator.press(KeyCodes.LEFT);
		assertEquals(5, game.menuIndex);
		Emulator.press(KeyCodes.RIGHT_ALT);
		assertEquals(0, game.menuIndex);
		// Without a character, both of the first two entries open creation, and help and about
		// share state 6.
		int[] opens = { 3, 3, 5, 6, 6, 7 };
		for (int i = 0; i < opens.length; i++) {
			game.setState(2);
			game.menuIndex = i;
			Emulator.press(KeyCodes.FIRE);
			assertEquals("entry " + i, opens[i], game.state);
			Emulator.paint();
		}
		game.setState(2);
		Emulator.press(KeyCodes.BACK);
		assertEquals(7, game.state);
	}

	@Test
	public void helpAndAboutScrollAndReturn() throws Throwable {
		GameState2 game = Emulator.at(2);
		GameCanvas canvas = GameMidlet.instance.canvas;
		game.menuIndex = 3;
		Emulator.press(KeyCodes.FIRE);
		assertFalse(game.showingAbout);
		assertEquals(game.helpPages, game.textPages);
		Emulator.paint();
		// scrollLineMax is worked out while painting, so it is checked after paint.
		assertTrue(canvas.scrollLineMax > 0);
		Emulator.press(KeyCodes.DOWN, 2);
		assertEquals(2, canvas.scrollLine);
		// scrollPosition follows the canvas's scrollLine.
		assertEquals(2, game.scrollPosition);
		Emulator.press(KeyCodes.UP);
		assertEquals(1, canvas.scrollLine);
		Emulator.paint();
		Emulator.press(KeyCodes.BACK);
		assertEquals(2, game.state);

		game.menuIndex = 4;
		Emulator.press(KeyCodes.FIRE);
		assertTrue(game.showingAbout);
		assertEquals(0, canvas.scrollLine);
		Emulator.paint();
		Emulator.press(KeyCodes.SELECT);
		assertEquals(2, game.state);
	}

	@Test
	public void settingsMoveClampAndSaveOnLeaving() throws Throwable {
		GameState2 game = Emulator.at(2);
		game.menuIndex = 2;
		Emulator.press(KeyCodes.FIRE);
		assertEquals(5, game.state);
		// There are two options without a character. A third, which deletes the character, appears
		// once one exists.
		assertEquals(2, game.optionCount);
		Emulator.press(KeyCodes.UP);
		assertEquals(1, game.optionIndex);
		Emulator.press(KeyCodes.DOWN);
		assertEquals(0, game.optionIndex);
		// Volume is clamped to 0..4.
		Emulator.press(KeyCodes.RIGHT, 6);
		assertEquals(4, game.volume);
		Emulator.press(KeyCodes.LEFT, 6);
		assertEquals(0, game.volume);
		Emulator.press(KeyCodes.RIGHT);
		Emulator.press(KeyCodes.DOWN);
		Emulator.press(KeyCodes.RIGHT);
		assertEquals(0, game.dialogSwitch);
		Emulator.paint();
		Emulator.press(KeyCodes.BACK);
		assertEquals(2, game.state);
		// Leaving saves, so a new GameState2 reads volume 1 and dialogSwitch 0.
		GameState2 saved = new GameState2(null);
		assertEquals(1, saved.volume);
		assertEquals(0, saved.dialogSwitch);

		game.playerCharacter = 2;
		game.setState(5);
		assertEquals(3, game.optionCount);
		Emulator.press(KeyCodes.UP);
		Emulator.press(KeyCodes.LEFT);
		assertTrue(game.confirmReset);
		Emulator.paint();
		// BACK cancels the delete prompt and keeps the character.
		Emulator.press(KeyCodes.BACK);
		assertFalse(game.confirmReset);
		assertEquals(2, game.playerCharacter);
	}

	@Test
	public void quitNoReturnsAndYesSavesAndEnds() throws Throwable {
		GameState2 game = Emulator.at(2);
		Emulator.press(KeyCodes.BACK);
		assertEquals(7, game.state);
		Emulator.paint();
		Emulator.press(KeyCodes.LEFT);
		Emulator.press(KeyCodes.RIGHT);
		// RIGHT selects no, so FIRE returns to the menu.
		Emulator.press(KeyCodes.FIRE);
		assertEquals(2, game.state);

		game.setState(7);
		game.volume = 3;
		Emulator.press(KeyCodes.LEFT);
		Emulator.press(KeyCodes.FIRE);
		// Yes saves, ends the MIDlet and clears GameMidlet.instance.
		assertTrue(game.exiting);
		assertNull(GameMidlet.instance);
		assertEquals(3, new GameState2(null).volume);
	}
}
