/*
 * Replacement written for this project: a small stand-in for the kinetoscope utility library's
 * Pair, holding only the members that Jerminal calls.
 */
package kinetoscope.util;

public class Pair {

	Object first;
	Object second;

	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public Object first() {
		return first;
	}

	public Object second() {
		return second;
	}
}
