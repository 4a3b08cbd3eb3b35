/*
 * Gathers as plain constants the key values every screen compares against. The negative ones are
 * the handset's special keys. The ALT ones are the character codes of '2', '8', '4', '6' and '5',
 * which translateKey passes through unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key codes after Config.translateKey: the directional and select keys of the handset, with the
 * number pad as the ALT set (2, 8, 4, 6 and 5). The left soft key selects and the right one goes
 * back. Declared here, they stand in for Canvas's game action numbers of the same names.
 */
public abstract class KeyCodes extends Canvas {
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	public static final int SELECT = -6;
	public static final int BACK = -7;
	public static final int UP_ALT = 50;
	public static final int DOWN_ALT = 56;
	public static final int LEFT_ALT = 52;
	public static final int RIGHT_ALT = 54;
	public static final int FIRE_ALT = 53;
	public static final int SELECT_ALT = -21;
}
