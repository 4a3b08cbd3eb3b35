/*
 * Keeps a list of int-array records and turns them into queued {action, id} events that callers
 * drain with pollEvent. Each record holds kind, two times, a max time, an id and a state in slots
 * 0 to 5, followed by attribute values. Adding a kind 0 or 1 record queues action 0 or 1.
 * processRecords then checks each unfired kind 1 record against a clock and an attribute vector,
 * using comparator codes set beforehand, and queues action 3, 4 or 2. Records can be written to
 * and read back from a comma and period delimited string.
 */
package unnamed;

import java.util.Vector;

public final class EventScheduler {
	public Vector records           = new Vector();
	public Vector pendingEvents     = new Vector();
	/**
	 * Per-attribute comparison code used by processRecords: 0 means the input must be at most the
	 * record value, 1 equal, 2 at least, and -1 ignores the attribute.
	 */
	private int[] comparators       = null;
	/**
	 * -1 while unset. In that state createKind1Record returns null for any attrs, and
	 * processRecords never fires a record, since zero matches never equals -1.
	 */
	private int comparatorCount     = -1;

	public EventScheduler() {
		reset();
	}
	public EventScheduler(int[] co) {
		reset();
		setComparators(co);
	}

	private void reset() {
		records.removeAllElements();
		pendingEvents.removeAllElements();
		comparatorCount = -1;
		comparators = null;
	}

	public final void setComparators(int[] co) {
		this.comparators = co;
		comparatorCount = co.length;
	}
	/**
	 * Queues the creation event before storing the record and returns the new count, so the
	 * record's index is the result minus one.
	 */
	public final int addRecord(int[] record) {
		if(record[0] == 0) {
			queueEvent(0, record[4]);
		} else if(record[0] == 1) {
			queueEvent(1, record[4]);
		}
		records.addElement(record);
		return records.size();
	}

	private int[] getRecord(int i) {
		return (int[])records.elementAt(i);
	}
	/**
	 * Returns null rather than an empty array when no record has the kind.
	 */
	private int[] findIndicesByKind(int kind) {
		int[] tmpIxs = null;
		int ixcount = 0;
		int[] tmpIxArray = new int[records.size()];
		for(int i=0; i<tmpIxArray.length; i++) {
			if(getKind(i) == kind) {
				tmpIxArray[ixcount] = i;
				ixcount++;
			}
		}
		if(ixcount > 0) {
			tmpIxs = new int[ixcount];
			System.arraycopy(tmpIxArray, 0, tmpIxs, 0, ixcount);
		}
		return tmpIxs;
	}
	public final int[] getKind0Indices() {
		return findIndicesByKind(0);
	}
	public final int[] getKind1Indices() {
		return findIndicesByKind(1);
	}
	public final int getKind(int ix) {
		int[] tmp = getRecord(ix);
		return tmp[0];
	}
	public final int getFirstTime(int ix) {
		int[] tmp = getRecord(ix);
		return tmp[1];
	}
	public final int getSecondTime(int ix) {
		int[] tmp = getRecord(ix);
		return tmp[2];
	}
	public final int getState(int ix) {
		int[] tmp = getRecord(ix);
		return tmp[5];
	}
	public final int getId(int ix) {
		int[] tmp = getRecord(ix);
		return tmp[4];
	}
	/**
	 * Returns a fresh copy of slots 6 onward, so changes to it do not reach the stored record.
	 */
	public final int[] getPayload(int ix) {
		int[] tmp = getRecord(ix);
		int[] payload = new int[tmp.length - 6];
		System.arraycopy(tmp, 6, payload, 0, payload.length);
		return payload;
	}
	/**
	 * Only kind 1 records still in state 0 are examined, and each leaves state 0 at most once, so
	 * later calls skip it.
	 */
	public final void processRecords(int clock, int[] attrValue) {
		int[] tmp = null;
		int[] tmpAttr = null;
		int size = records.size();
		int matchCount = 0;
		int skipCount = 0;
		for(int i=0; i<size; i++) {
			tmp = getRecord(i);
			tmpAttr = getPayload(i);
			if(tmp[0] == 1 && tmp[5] == 0) {
				// A max time of -1 means no deadline. A deadline earlier than clock marks the
				// record errored without any matching.
				if(tmp[3] < clock && tmp[3] != -1) {	//Check for max time diff wrt now
					tmp[5] = 2;    //ERRORED
					queueEvent(3, tmp[4]);
				} else {
					matchCount = 0;
					skipCount = 0;
					// An attribute is skipped if either side is -1. A code other than 0, 1, 2 or
					// -1 neither matches nor skips, so such a record cannot fire.
					for(int j=0; j<comparatorCount; j++) {
						if(tmpAttr[j] != -1 && comparators[j] != -1) {
							switch(comparators[j]) {
								case 0:
									if(attrValue[j] <= tmpAttr[j]) {
										matchCount++;
									}
									break;
								case 1:
									if(attrValue[j] == tmpAttr[j]) {
										matchCount++;
									}
									break;
								case 2:
									if(attrValue[j] >= tmpAttr[j]) {
										matchCount++;
									}
									break;
							}
						} else {
							skipCount++;
						}
					}
					// For example, comparators {0, -1}, payload {5, 9} and input {3, 7}: attribute
					// 1 is skipped and 3 <= 5 matches, so 1 == 2 - 1 and the record fires.
					if(matchCount == (comparatorCount - skipCount)) {
						// Slot 2 is the window end and -1 means no end. A match after an expired
						// window queues action 4 instead of 2, but the record is marked fired
						// either way.
						if(tmp[2] < clock && tmp[2] != -1) {	//Check for valid window wrt now
							queueEvent(4, tmp[4]);  //Miss opportunity
						} else {
							queueEvent(2, tmp[4]);  //One Fired and All Subscribers Fired
						}
						tmp[5] = 1; //Fired
					}
				}
			}
		}
	}
	private void queueEvent(int action, int id) {
		int[] tmp = {action, id};
		pendingEvents.addElement(tmp);
	}
	/**
	 * Removes and returns the oldest event, or null when the queue is empty.
	 */
	public final int[] pollEvent() {
		int[] pollevent = null;
		int size = 0;
		if((size = pendingEvents.size()) > 0) {
			pollevent = (int[])pendingEvents.elementAt(0);
			pendingEvents.removeElementAt(0);
		}
		return pollevent;
	}

	/**
	 * Every field is followed by a comma and every record by a period, so {1, 5} becomes "1,5,.".
	 */
	public final String serialize() {
		StringBuffer sb = new StringBuffer();
		String delim = ","; //field delimiter
		String dend = "."; //end-of-data delimiter
		int[] tmp = null;
		for(int i=0; i<records.size(); i++) {
			tmp = (int[])records.elementAt(i);
			for(int j=0; j<tmp.length; j++) {
				sb.append(tmp[j] + delim);
			}
			sb.append(dend);
		}
		return sb.toString();
	}
	/**
	 * Appends to the existing records without clearing them and without queuing events. The
	 * empty-string guard matters because split would return one empty fragment, and parseInt would
	 * throw on it.
	 */
	public final void deserialize(String s) {
		String delim = ","; //field delimiter
		String dend = "."; //end-of-data delimiter
		String[] tmpRecs = s.length() == 0 ? new String[0] : split(s, dend);
		int[] tmp = null;
		String[] tmpV = null;
		for(int i=0; i<tmpRecs.length; i++) {
			tmpV = split(tmpRecs[i], delim);
			tmp = new int[tmpV.length];
			for(int j=0; j<tmpV.length; j++) {
				tmp[j] = Integer.parseInt(tmpV[j]);
			}
			records.addElement(tmp);
		}
	}
	/**
	 * A delimiter at the very end yields no trailing empty fragment, but leading or doubled
	 * delimiters yield empty ones. For example, "1,5," splits into "1" and "5".
	 */
	public static final String[] split(String s, String d) {
		Vector sx = new Vector();
		int si = 0;
		int se = 0;
		boolean end = false;
		int si1 = s.indexOf(d, 0);

		while(se >= 0 && !end) {   // while more delimiters
			if(si1 == -1) {  // if there aren't anymore
				si1 = s.length(); // set to beyond end of String
				end = true;
			}
			sx.addElement(s.substring(si, si1)); // store fragment
			se = si1 + d.length(); // begin next search after end of current delimiter
			si1 = s.indexOf(d, se); // search for next delimiter
			si = se;    // start of next fragment to store
			if(si == s.length()) {
				end = true;
			}
		}
		int sa = sx.size();
		String[] p = new String[sa];
		sx.copyInto(p);
		return p;
	}






	/**
	 * State starts at 0. A null attrs prints an error and returns null.
	 */
	private static int[] createRecord(int kind, int t1, int t2, int maxtime, int sid, int[] attrs) {
		int[] rec = null;
		if(attrs != null) {
			rec = new int[6 + attrs.length];
			rec[0] = kind;
			rec[1] = t1;
			rec[2] = t2;
			rec[3] = maxtime;
			rec[5] = 0;     //CREATED
			rec[4] = sid;
			System.arraycopy(attrs, 0, rec, 6, attrs.length);
		} else {
			System.err.println("attrs[] cannot be null.");
		}
		return rec;
	}

	public final int[] createKind0Record(int t1, int sid, int[] attrs) {
		return createRecord(0, t1, -1, -1, sid, attrs);
	}

	/**
	 * Returns null when the attrs length differs from the comparator count, which keeps the
	 * payload and comparators aligned in processRecords.
	 */
	public final int[] createKind1Record(int t1, int t2, int maxtime, int sid, int[] attrs) {
		int[] rec = null;
		if(attrs.length == comparatorCount) {
			rec = createRecord(1, t1, t2, maxtime, sid, attrs);
		}
		return rec;
	}
}
