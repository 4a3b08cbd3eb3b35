package unnamed;

import static org.junit.Assert.assertEquals;

import game.GameMidlet;

import org.junit.Test;

public class StartTest {
	@Test
	public void soundPromptLeadsToSplashPressAnyKeyAndMenu() throws Exception {
		GameMidlet m = Emulator.start();
		assertEquals(19, m.game.state);
		Emulator.press(KeyCodes.LEFT);
		Emulator.press(KeyCodes.FIRE);
		assertEquals(0, m.game.volume);
		assertEquals(0, m.game.state);
		Emulator.waitForState(1, 5000);
		Emulator.press(KeyCodes.FIRE);
		assertEquals(2, m.game.state);
	}
}
