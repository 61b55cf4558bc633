/*
 * Replacement written for this project: a small stand-in for the kinetoscope utility library's
 * StringTools, holding only the members that Jerminal calls.
 */
package kinetoscope.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class StringTools {

	/**
	 * Returns the Pairs ordered by the text of their first elements, upper case before lower case.
	 */
	public static Vector pairCaseSensitiveSort(Vector pairs) {
		Vector sorted = new Vector(pairs);
		Collections.sort(sorted, new Comparator() {
			public int compare(Object a, Object b) {
				return ((Pair)a).first().toString().compareTo(((Pair)b).first().toString());
			}
		});
		return sorted;
	}
}
