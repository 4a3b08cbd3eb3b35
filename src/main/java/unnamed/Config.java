/*
 * Sits between the canvas and its key constants. translateKey maps raw handset codes onto KeyCodes
 * values. previousPage and nextPage step scrollLine within the limit drawScrollingText last set,
 * and repaint each time.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The canvas as GameThread sees it: the frame time, key translation and text paging.
 */
public abstract class Config extends KeyCodes {
	/** Milliseconds per frame of GameThread. */
	public static int frameTime = 100;

	/** First line shown by BaseCanvas.drawScrollingText. */
	public int scrollLine = 0;
	/** Largest scrollLine the last drawn text allows. */
	public int scrollLineMax = 0;

	/**
	 * Number keys, '*', '#' and the known soft keys are kept; any other code becomes the key of
	 * its game action, so handsets with other codes for the arrows still work.
	 */
	public final int translateKey(int keyCode) {
		if (keyCode >= 0 || keyCode == SELECT || keyCode == SELECT_ALT || keyCode == BACK) {
			return keyCode;
		}
		int action = 0;
		// getGameAction throws for a code the handset does not know; action then stays 0 and the
		// code is returned as it came.
		try {
			action = getGameAction(keyCode);
		} catch (Exception e) {
		}
		switch (action) {
		// The qualified Canvas names are the platform's game actions; the plain names returned are
		// the KeyCodes values.
		case Canvas.UP:
			return UP;
		case Canvas.DOWN:
			return DOWN;
		case Canvas.LEFT:
			return LEFT;
		case Canvas.RIGHT:
			return RIGHT;
		case Canvas.FIRE:
			return FIRE;
		}
		return keyCode;
	}

	public final void previousPage() {
		if (scrollLine > 0) {
			scrollLine--;
		}
		repaint();
	}

	public final void nextPage() {
		if (scrollLine < scrollLineMax) {
			scrollLine++;
		}
		repaint();
	}
}
