/*
 * Reads back what the app logged through Robolectric's ShadowLog, so tests can check native calls
 * and lifecycle order. calls filters the IKE tag by call name. await polls calls for lines that
 * other threads write. assertInOrder scans every tag for a sequence of lines.
 */
package com.zalterex.ike;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * What the native side sees: the lines that the stand-in library logs under the tag IKE.
 */
public final class NativeLog {

	/** The lines logged under tag, in order. */
	public static List<String> lines(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** The native calls of that name, such as "nativeInit", as the stand-in logged them. */
	public static List<String> calls(String name) {
		List<String> calls = new ArrayList<String>();
		for (String line : lines("IKE")) {
			// Matching the name plus "(" stops a name from also matching longer names that start
			// with it.
			if (line.startsWith(name + "(")) {
				calls.add(line);
			}
		}
		return calls;
	}

	/** Waits up to 10 s for count calls of that name, which other threads make, and answers them. */
	public static List<String> await(String name, int count) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// The loop polls every 10 ms. After the deadline it answers whatever has arrived, so the
		// caller's assertion shows the shortfall.
		while (calls(name).size() < count && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		return calls(name);
	}

	/** Asserts that each expected line was logged, under any tag, in this order. */
	public static void assertInOrder(String... expected) {
		int next = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Each log line can advance past at most one expected line, and lines that don't match
			// are skipped.
			if (next < expected.length && item.msg.equals(expected[next])) {
				next++;
			}
		}
		// The message names the first expected line that was not found in order.
		assertTrue("not logged in order from: " + expected[Math.min(next, expected.length - 1)],
				next == expected.length);
	}
}
