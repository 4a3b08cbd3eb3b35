/*
 * Checks EventScheduler's record log and event queue. Adding a kind-0 or kind-1 record queues an
 * event of type 0 or 1. processRecords compares a time and slot values with each kind-1 record: it
 * queues type 2 for a match inside the window, 4 for a match after the second time, and 3 once the
 * third time passes unmatched. Events come out as int pairs of type and target. Text written by
 * serialize and read by deserialize keeps the records with their states.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The call log and schedule rules: events, matching, deadlines, windows and saving. */
public class EventSchedulerTest {
	@Test
	public void eventsComeOutInTheOrderTheyWereQueued() {
		EventScheduler s = new EventScheduler(new int[] { 1, 2 });
		assertNull(s.pollEvent());
		// addRecord returns 1, then 2, as the log grows, while records are read back by zero-based
		// index, as getKind0Indices shows.
		assertEquals(1, s.addRecord(s.createKind0Record(10, 4, new int[] { 100, 0 })));
		assertEquals(2, s.addRecord(s.createKind1Record(100, 160, 220, 4, new int[] { 4, 100 })));
		// Events come out first in, first out.
		assertArrayEquals(new int[] { 0, 4 }, s.pollEvent());
		assertArrayEquals(new int[] { 1, 4 }, s.pollEvent());
		assertNull(s.pollEvent());
		assertArrayEquals(new int[] { 0 }, s.getKind0Indices());
		assertArrayEquals(new int[] { 1 }, s.getKind1Indices());
	}

	@Test
	public void anAppointmentFiresOnceWhenEverySlotMatchesInsideItsWindow() {
		EventScheduler s = new EventScheduler(new int[] { 1, 2 });
		s.addRecord(s.createKind1Record(100, 160, 220, 4, new int[] { 4, 100 }));
		s.pollEvent();
		s.processRecords(120, new int[] { 3, 120 });
		// Time 90 is before the window's first time of 100, so nothing is queued even though slot
		// 0 matches.
		s.processRecords(90, new int[] { 4, 90 });
		assertNull(s.pollEvent());
		s.processRecords(130, new int[] { 4, 130 });
		// At 130, inside 100 to 160, both slots hold, so event 2 is queued for target 4 and the
		// record's state becomes 1.
		assertArrayEquals(new int[] { 2, 4 }, s.pollEvent());
		assertEquals(1, s.getState(0));
		s.processRecords(140, new int[] { 4, 140 });
		assertNull(s.pollEvent());
	}

	@Test
	public void lateArrivalMissesTheWindowAndNoArrivalPassesTheDeadline() {
		EventScheduler s = new EventScheduler(new int[] { 1, 2 });
		s.addRecord(s.createKind1Record(100, 160, 220, 4, new int[] { 4, 100 }));
		s.addRecord(s.createKind1Record(100, 160, 220, 5, new int[] { 5, 100 }));
		s.pollEvent();
		s.pollEvent();
		// At 200 the target-4 record matches after its second time of 160 but before its third of
		// 220, so it is late (event 4). The target-5 record wants 5 in slot 0 and is skipped.
		s.processRecords(200, new int[] { 4, 200 });
		assertArrayEquals(new int[] { 4, 4 }, s.pollEvent());
		assertNull(s.pollEvent());
		// At 221 the target-5 record has passed its third time of 220 unmatched, which gives event
		// 3 and state 2. The late record queues nothing more.
		s.processRecords(221, new int[] { 4, 221 });
		assertArrayEquals(new int[] { 3, 5 }, s.pollEvent());
		assertEquals(2, s.getState(1));
		assertNull(s.pollEvent());
	}

	@Test
	public void comparatorTypesAndMinusOneSlots() {
		int[] comparators = { 0, 2, -1 };
		EventScheduler s = new EventScheduler(comparators);
		// A payload with one slot against three comparators is refused with null.
		assertNull(s.createKind1Record(0, -1, -1, 1, new int[] { 5 }));
		s.addRecord(s.createKind1Record(0, -1, -1, 1, new int[] { 5, 5, 9 }));
		s.addRecord(s.createKind1Record(0, -1, -1, 2, new int[] { -1, 5, 9 }));
		s.pollEvent();
		s.pollEvent();
		// Slot 0 holds 6 against record 1's 5, so only record 2, whose slot 0 is -1, matches. Slot
		// 2 passes with 0 against 9 under comparator -1.
		s.processRecords(0, new int[] { 6, 6, 0 });
		assertArrayEquals(new int[] { 2, 2 }, s.pollEvent());
		assertNull(s.pollEvent());
		s.processRecords(0, new int[] { 5, 6, 0 });
		assertArrayEquals(new int[] { 2, 1 }, s.pollEvent());
	}

	@Test
	public void serializeAndDeserializeKeepEveryRecordAndItsState() {
		EventScheduler s = new EventScheduler(new int[] { 1, 2 });
		s.addRecord(s.createKind0Record(10, 4, new int[] { 100, 1 }));
		s.addRecord(s.createKind1Record(100, 160, 220, 4, new int[] { 4, 100 }));
		s.processRecords(130, new int[] { 4, 130 });
		String text = s.serialize();
		// Each record is written as kind, three times (-1 where a kind-0 record has none), target,
		// state and payload, closed by a period. The match at 130 shows as state 1 on the kind-1
		// record, while the kind-0 record stays at 0.
		assertEquals("0,10,-1,-1,4,0,100,1,.1,100,160,220,4,1,4,100,.", text);
		EventScheduler back = new EventScheduler(new int[] { 1, 2 });
		back.deserialize(text);
		assertEquals(text, back.serialize());
		// Loading restores records and states but queues no events.
		assertNull(back.pollEvent());
		assertEquals(1, back.getState(1));
		EventScheduler none = new EventScheduler(new int[] { 1, 2 });
		none.deserialize(new EventScheduler(new int[] { 1, 2 }).serialize());
		assertEquals("", none.serialize());
	}

	@Test
	public void splitDropsATrailingDelimiterButKeepsAnEmptyInput() {
		assertArrayEquals(new String[] { "1", "2" }, EventScheduler.split("1,2,", ","));
		assertArrayEquals(new String[] { "1", "", "2" }, EventScheduler.split("1,,2", ","));
		assertArrayEquals(new String[] { "" }, EventScheduler.split("", "."));
		assertArrayEquals(new String[] { "ab", "cd" }, EventScheduler.split("ab&&cd", "&&"));
	}
}
