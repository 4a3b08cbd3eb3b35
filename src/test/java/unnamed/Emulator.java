/*
 * Drives the MIDlet from tests. start launches it headless at 176 by 208 and waits for the first
 * screen; fresh quits and relaunches it; at jumps straight to a screen. press and waitFor poll the
 * shared midlet's flags, so keys arrive only once a screen is set up. paint renders the current
 * screen off screen by reflection.
 */
package unnamed;

import game.GameMidlet;

import org.microemu.app.Headless;

/** Starts game.GameMidlet once per test JVM in MicroEmulator without a window, and presses keys. */
public final class Emulator {
	private static GameMidlet midlet = null;

	public static synchronized GameMidlet start() throws Exception {
		if (midlet == null || GameMidlet.instance == null) {
			// instance is cleared so that the wait below sees only the MIDlet this launch creates,
			// which must appear and reach ready within 20 seconds.
			GameMidlet.instance = null;
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "176", "208",
					"game.GameMidlet" });
			long end = System.currentTimeMillis() + 20000;
			while (GameMidlet.instance == null || !GameMidlet.instance.game.ready) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("the MIDlet did not start");
				}
				Thread.sleep(20);
			}
			midlet = GameMidlet.instance;
		}
		return midlet;
	}

	/** Ends the running MIDlet, if any, and starts a new one with an empty record store. */
	public static synchronized GameMidlet fresh() throws Exception {
		if (midlet != null) {
			GameMidlet.quitApp();
			// The join gives the old frame thread up to 5 seconds to end before a new MIDlet is
			// launched.
			midlet.thread.join(5000);
		}
		return start();
	}

	/** A fresh start taken straight to screen n with the sound off. */
	public static GameState2 at(int n) throws Exception {
		GameState2 game = fresh().game;
		game.volume = 0;
		game.setState(n);
		return game;
	}

	/** Presses a key on the canvas once the screen takes keys. */
	public static void press(int key) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				// Waiting on handlingKey keeps a press from landing while the previous key is
				// still being handled.
				return midlet.game.ready && !midlet.game.handlingKey;
			}
		}, 5000);
		midlet.canvas.keyPressed(key);
	}

	public static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	/**
	 * Indexed by state, so entry n must be the GameCanvas method that paints screen n; the 20
	 * names cover states 0 to 19.
	 */
	private static final String[] PAINTERS = { "paintSplash", "paintPressAnyKey", "paintMainMenu",
			"paintCharacterCreate", "paintRecords", "paintSettings", "paintHelpText", "paintLeavePrompt",
			"paintTravelMap", "paintFunctionMenu", "paintSpeechBox", "paintTable", "paintRoundResult",
			"paintRanking", "paintCharacterInfo", "paintDialogBox", "paintSleepPrompt", "paintPauseMenu",
			"paintScoreBars", "paintSoundPrompt" };

	/**
	 * Paints the current screen into an image the way paintState does, but lets an exception
	 * through instead of ending the frame silently.
	 */
	public static void paint() throws Throwable {
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 208);
		javax.microedition.lcdui.Graphics g = image.getGraphics();
		g.setFont(midlet.canvas.font);
		try {
			GameCanvas.class.getMethod(PAINTERS[midlet.game.state], javax.microedition.lcdui.Graphics.class)
					.invoke(midlet.canvas, g);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// The painter's own exception is rethrown instead of the reflection wrapper.
			throw e.getCause();
		}
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	public static void waitForState(final int state, long millis) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return midlet.game.state == state && midlet.game.ready;
			}
		}, millis);
	}
}
