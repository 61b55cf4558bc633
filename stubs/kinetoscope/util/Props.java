/*
 * Replacement written for this project: a small stand-in for the kinetoscope utility library's
 * Props, holding only the members that Jerminal calls.
 */
package kinetoscope.util;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A table of named values; a value may be any Object, and is read back as a String or an int.
 */
public class Props {

	Hashtable values = new Hashtable();

	public Props() {
	}

	/**
	 * Reads a java.util.Properties file; a file that cannot be read gives the Props read so far.
	 */
	public static Props loadProps(String filename) {
		Props props = new Props();
		Properties file = new Properties();
		try {
			FileInputStream in = new FileInputStream(filename);
			try {
				file.load(in);
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			System.err.println("Props: could not load " + filename + " : " + e);
		}
		props.values.putAll(file);
		return props;
	}

	/**
	 * Sets the value only when the name has none yet.
	 */
	public void setDefault(String name, Object value) {
		if (!hasProperty(name))
			setProperty(name, value);
	}

	public void setProperty(String name, Object value) {
		values.put(name, value);
	}

	public Object getProperty(String name) {
		return values.get(name);
	}

	/**
	 * The value as text, and "" when the name has no value.
	 */
	public String getString(String name) {
		Object value = getProperty(name);
		return value == null ? "" : value.toString();
	}

	/**
	 * The value as a whole number, and 0 when the name has no value.
	 */
	public int getInteger(String name) {
		if (!hasProperty(name))
			return 0;
		return Integer.parseInt(getString(name).trim());
	}

	public boolean hasProperty(String name) {
		return values.containsKey(name);
	}

	public Object removeProperty(String name) {
		return values.remove(name);
	}

	public Enumeration enumerateKeys() {
		return values.keys();
	}
}
