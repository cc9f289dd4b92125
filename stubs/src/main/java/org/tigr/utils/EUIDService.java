package org.tigr.utils;

/**
 * Stand-in for the TIGR EUID id server. Ids are made from the clock: the current time in
 * milliseconds times 4096 plus a count, never less than the last id given in this JVM, so ids
 * from runs that follow one another are unique as long as fewer than 4096 are drawn per
 * millisecond on average.
 */
public final class EUIDService {

	private static long last = 0;

	private EUIDService() {
	}

	public static synchronized long getEUID() {
		last = Math.max(last + 1, System.currentTimeMillis() << 12);
		return last;
	}
}
