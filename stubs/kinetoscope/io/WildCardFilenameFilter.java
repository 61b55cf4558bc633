/*
 * Replacement written for this project: a small stand-in for the kinetoscope utility library's
 * WildCardFilenameFilter, holding only the members that Jerminal calls.
 */
package kinetoscope.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the names that match a pattern in which '*' stands for any run of characters.
 */
public class WildCardFilenameFilter implements FilenameFilter {

	Pattern pattern;

	public WildCardFilenameFilter(String wildCard) {
		String regex = "";
		String[] parts = wildCard.split("\\*", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				regex += ".*";
			regex += Pattern.quote(parts[i]);
		}
		pattern = Pattern.compile(regex);
	}

	public boolean accept(File dir, String name) {
		return pattern.matcher(name).matches();
	}
}
