/*
 * Drives the travel map (state 8) by keys on a newly created character. It covers moving the
 * cursor, paying money and minutes to travel, and answering calls. It also covers keeping or
 * missing appointments held in actionQueue as EventScheduler records, the function menu (state 9)
 * and sleeping at home (state 16). Calls and deadlines reach the screen through updateEvents,
 * which raises a popup that BACK opens into a mapMode page. Clock values count minutes, so a new
 * character starts at 8 * 60.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.GameMidlet;

import org.junit.Test;

/** The travel map, its clock, calls, appointments, the function menu and sleeping. */
public class MapTest {
	/** A new character (face 0, whose home is place 0) standing at the station, clock paused. */
	static GameState2 onMap() throws Exception {
		GameState2 game = ProfileTest.create("abc");
		GameMidlet.instance.thread.frameCounter = 0;
		return game;
	}

	static void travelTo(GameState2 game, int row, int col) throws Exception {
		game.mapRow = row;
		game.mapCol = col;
		// The first FIRE opens the travel confirmation (mapMode 2) for the chosen cell, and the
		// second accepts its default yes.
		Emulator.press(KeyCodes.FIRE);
		Emulator.press(KeyCodes.FIRE);
	}

	@Test
	public void cursorSkipsEmptyCellsAndWrapsWhileTheClockRuns() throws Throwable {
		GameState2 game = onMap();
		assertEquals(8, game.state);
		// The asserted cells only hold because moves pass over empty cells and wrap at the grid's
		// edges, as LEFT from column 0 landing on column 2 shows.
		Emulator.press(KeyCodes.UP);
		Emulator.press(KeyCodes.RIGHT, 2);
		assertEquals(0, game.mapRow);
		assertEquals(0, game.mapCol);
		Emulator.press(KeyCodes.LEFT);
		assertEquals(2, game.mapCol);
		Emulator.press(KeyCodes.DOWN);
		Emulator.press(KeyCodes.RIGHT);
		Emulator.press(KeyCodes.UP);
		assertEquals(2, game.mapRow);
		assertEquals(3, game.mapCol);
		Emulator.paint();
		int clock = game.clock;
		// The clock runs in real time and steps one minute at a time, so the first change seen is
		// exactly one.
		Emulator.waitFor(() -> game.clock > clock, 7000);
		assertEquals(clock + 1, game.clock);
	}

	@Test
	public void travelChargesTheMapDistanceAndShowsWhoIsThere() throws Throwable {
		GameState2 game = onMap();
		game.mapCol = 2;
		// The cell at column 2 is place 4, which costs 10 money and 30 minutes to reach.
		Emulator.press(KeyCodes.FIRE);
		assertEquals(2, game.mapMode);
		assertEquals(4, game.destination);
		assertEquals(10, game.travelCost);
		assertEquals(30, game.travelTime);
		Emulator.paint();
		Emulator.press(KeyCodes.RIGHT);
		assertFalse(game.travelConfirm);
		Emulator.press(KeyCodes.LEFT);
		Emulator.press(KeyCodes.FIRE);
		// Arrival spends the fare, adds the travel time (480 + 30) and opens the talk screen
		// (state 14) for the character at place 4.
		assertEquals(4, game.currentPlace);
		assertEquals(990, game.money);
		assertEquals(8 * 60 + 30, game.clock);
		assertEquals(14, game.state);
		assertEquals(4, game.talkTarget);
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE);
		assertEquals(8, game.state);

		// Picking the cell of the current place gives a zero-cost confirmation, which BACK
		// dismisses.
		Emulator.press(KeyCodes.FIRE);
		assertEquals(game.currentPlace, game.destination);
		assertEquals(0, game.travelCost);
		Emulator.paint();
		Emulator.press(KeyCodes.BACK);

		game.money = 20;
		game.mapRow = 2;
		game.mapCol = 0;
		// With only 20 money the fare of 30 is refused: the confirmation stays open and place,
		// money and clock are unchanged.
		Emulator.press(KeyCodes.FIRE);
		assertEquals(30, game.travelCost);
		Emulator.press(KeyCodes.FIRE);
		assertEquals(2, game.mapMode);
		assertEquals(4, game.currentPlace);
		assertEquals(20, game.money);
		assertEquals(8 * 60 + 30, game.clock);
	}

	@Test
	public void aCallRingsOpensWithItsWordsAndYesMakesAnAppointment() throws Throwable {
		GameState2 game = onMap();
		// Ticks the clock until the scheduler holds a call. The bound stops the loop if no call
		// ever comes.
		for (int i = 0; i < 100000 && game.callIndex < 0; i++) {
			game.onClockTick();
		}
		// updateEvents turns the queued call into popup 1. The call's payload[0] is the proposed
		// meeting time.
		game.updateEvents();
		assertEquals(1, game.popup);
		int caller = game.talkTarget;
		int time = game.actionQueue.getPayload(game.callIndex)[0];
		assertTrue(caller != game.playerCharacter);
		Emulator.paint();
		// BACK opens the call (mapMode 3), whose text names the caller's place and the proposed
		// time.
		Emulator.press(KeyCodes.BACK);
		assertEquals(3, game.mapMode);
		assertTrue(game.infoText.indexOf(game.placeNames[caller]) >= 0);
		assertTrue(game.infoText.indexOf(GameState2.timeText(time)) >= 0);
		Emulator.paint();
		Emulator.press(KeyCodes.RIGHT);
		assertEquals(0, game.infoChoice);
		Emulator.press(KeyCodes.LEFT);
		// Yes adds one kind-1 appointment with payload caller and time and a second time an hour
		// later. It also sets the call's payload[1] to 1.
		Emulator.press(KeyCodes.FIRE);
		assertEquals(4, game.mapMode);
		int[] appointments = game.actionQueue.getKind1Indices();
		assertEquals(1, appointments.length);
		assertArrayEquals(new int[] { caller, time }, game.actionQueue.getPayload(appointments[0]));
		assertEquals(time + 60, game.actionQueue.getSecondTime(appointments[0]));
		assertEquals(1, game.actionQueue.getPayload(game.callIndex)[1]);
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE);
		assertEquals(0, game.mapMode);
	}

	@Test
	public void keptAppointmentStartsTheMatchAndALateOneLeavesANotice() throws Throwable {
		GameState2 game = onMap();
		// Travel takes 30 minutes, so the character arrives exactly at t, the window's start, and
		// the match screen (state 10) opens with character 4.
		int t = game.clock + 30;
		game.actionQueue.addRecord(game.actionQueue.createKind1Record(t, t + 60, t + 120, 4, new int[] { 4, t }));
		travelTo(game, 1, 2);
		assertEquals(10, game.state);
		assertEquals(4, game.talkTarget);
		Emulator.paint();

		game = onMap();
		// This time arrival is at t + 70, past the second time t + 60 but before t + 120. So the
		// late notice (state 15) opens and friendliness for 4 ends at 45.
		t = game.clock - 40;
		game.actionQueue.addRecord(game.actionQueue.createKind1Record(t, t + 60, t + 120, 4, new int[] { 4, t }));
		travelTo(game, 1, 2);
		assertEquals(15, game.state);
		assertEquals(45, game.friendliness[4]);
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE);
		assertEquals(8, game.state);
	}

	@Test
	public void anAppointmentNeverKeptCostsFriendlinessAndShowsANotice() throws Throwable {
		GameState2 game = onMap();
		// The third time, t + 120, is already 80 minutes past, so a single updateEvents gives the
		// missed event. Friendliness for 6 falls to 40 and popup 2 waits to open the notice.
		int t = game.clock - 200;
		game.actionQueue.addRecord(game.actionQueue.createKind1Record(t, t + 60, t + 120, 6, new int[] { 6, t }));
		game.updateEvents();
		assertEquals(40, game.friendliness[6]);
		assertEquals(2, game.popup);
		Emulator.press(KeyCodes.BACK);
		assertEquals(5, game.mapMode);
		assertEquals(6, game.talkTarget);
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE);
		assertEquals(0, game.mapMode);
	}

	@Test
	public void functionMenuListsCallsAndPagesTheSchedule() throws Throwable {
		GameState2 game = onMap();
		Emulator.press(KeyCodes.BACK);
		assertEquals(9, game.state);
		Emulator.press(KeyCodes.UP);
		assertEquals(3, game.infoIndex);
		Emulator.press(KeyCodes.DOWN);
		Emulator.press(KeyCodes.FIRE);
		assertEquals(1, game.infoMode);
		// The call list is rebuilt each time it opens, so calls added while it was closed show on
		// the next FIRE.
		assertEquals(0, game.callIndices.length);
		Emulator.paint();
		Emulator.press(KeyCodes.BACK);
		EventScheduler q = game.actionQueue;
		q.addRecord(q.createKind0Record(500, 2, new int[] { 600, 0 }));
		q.addRecord(q.createKind0Record(505, 3, new int[] { 620, 1 }));
		Emulator.press(KeyCodes.FIRE);
		assertEquals(2, game.callIndices.length);
		Emulator.press(KeyCodes.DOWN);
		Emulator.paint();
		Emulator.press(KeyCodes.FIRE);
		assertEquals(2, game.infoMode);
		Emulator.paint();
		Emulator.press(KeyCodes.BACK);
		Emulator.press(KeyCodes.BACK);
		assertEquals(0, game.infoMode);

		Emulator.press(KeyCodes.DOWN);
		Emulator.press(KeyCodes.FIRE);
		assertEquals(3, game.infoMode);
		// With no appointments the schedule list is null rather than an empty array.
		assertNull(game.scheduleIndices);
		Emulator.paint();
		Emulator.press(KeyCodes.BACK);
		for (int i = 0; i < 3; i++) {
			q.addRecord(q.createKind1Record(600 + i, 660 + i, 720 + i, i + 1, new int[] { i + 1, 600 + i }));
		}
		Emulator.press(KeyCodes.FIRE);
		assertEquals(3, game.scheduleIndices.length);
		Emulator.press(KeyCodes.RIGHT, 2);
		assertEquals(1, game.schedulePage);
		Emulator.paint();
		Emulator.press(KeyCodes.LEFT, 2);
		assertEquals(0, game.schedulePage);
		Emulator.paint();
		Emulator.press(KeyCodes.BACK);

		Emulator.press(KeyCodes.DOWN);
		Emulator.press(KeyCodes.FIRE);
		// Entry 2 opens settings and BACK from there returns to this menu. Entry 3 leads to the
		// main menu.
		assertEquals(5, game.state);
		Emulator.press(KeyCodes.BACK);
		assertEquals(9, game.state);
		Emulator.press(KeyCodes.BACK);
		assertEquals(8, game.state);
		game.setState(9);
		game.infoIndex = 3;
		Emulator.press(KeyCodes.FIRE);
		assertEquals(2, game.state);
	}

	@Test
	public void goingHomeOffersSleepThatMovesTheClock() throws Throwable {
		GameState2 game = onMap();
		// Cell 0,0 is the character's home, where arriving offers sleep (state 16) instead of the
		// talk screen.
		travelTo(game, 0, 0);
		assertEquals(16, game.state);
		int clock = game.clock;
		Emulator.press(KeyCodes.UP);
		assertEquals(8, game.waitHours);
		Emulator.press(KeyCodes.DOWN, 4);
		assertEquals(3, game.waitHours);
		Emulator.paint();
		Emulator.press(KeyCodes.RIGHT);
		assertEquals(0, game.waitConfirm);
		Emulator.press(KeyCodes.LEFT);
		// Confirming three hours moves the clock by 180 minutes.
		Emulator.press(KeyCodes.FIRE);
		assertEquals(8, game.state);
		assertEquals(clock + 180, game.clock);
	}
}
