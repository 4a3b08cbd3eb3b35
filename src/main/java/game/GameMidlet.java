/*
 * Builds the game once, links the state, canvas and frame thread to each other, shows the canvas
 * and starts the thread. Quitting only raises the state's exiting flag and notifies the platform.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameState2;
import unnamed.GameThread;

/**
 * The start: makes the one state, the canvas and the frame thread, joins them, shows the canvas
 * on the sound prompt (state 19) and starts the thread.
 */
public class GameMidlet extends MIDlet {
	public static GameMidlet instance = null;
	public GameState2 game = null;
	public GameCanvas canvas = null;
	public GameThread thread = null;

	protected void startApp() {
		// startApp runs again when the MIDlet resumes from a pause, so a game that is already
		// built returns here instead of being made a second time.
		if (game != null) {
			return;
		}
		instance = this;
		game = new GameState2(this);
		canvas = new GameCanvas();
		thread = new GameThread();
		// All links are set before setState, because setState calls canvas.loadScreen through
		// game.canvas.
		game.canvas = canvas;
		game.thread = thread;
		canvas.state = game;
		canvas.board = thread;
		thread.game = game;
		thread.canvas = canvas;
		game.setState(19);
		Display.getDisplay(this).setCurrent(canvas);
		thread.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (game != null) {
			game.exiting = true;
		}
	}

	/** Ends the MIDlet; the frame thread stops at its next frame. */
	public static void quitApp() {
		if (instance != null) {
			GameMidlet midlet = instance;
			// instance is cleared first, so a second call does nothing; Emulator also waits on it
			// becoming null or set.
			instance = null;
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		}
	}
}
