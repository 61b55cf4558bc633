/*
 * Runs the built-in commands through JerminalSession.evaluate and checks what each one returns,
 * the props table and the files in a temporary home folder. Each test gets a new session whose
 * input holds the answers y, n, n, y, which rm -i's questions read in that order. The questions
 * themselves go to out. use_default_aliases is set, and the tests use short class names such as
 * Date, StringBuffer and Object.
 */
package com.privara.jerminal.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privara.jerminal.JerminalSession;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import kinetoscope.util.Props;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Props props = new Props();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    JerminalSession js;
    File home;

    @Before
    public void session() {
	home = tmp.getRoot();
	props.setProperty("home_directory", home.getPath());
	props.setProperty("use_default_aliases", "true");
	// The answers are used up in order: "rm -ri dir" takes y for the file and n for the directory;
	// then the two "rm -i keep.txt" calls take n and then y.
	js = new JerminalSession(new ByteArrayInputStream("y\nn\nn\ny\n".getBytes()), out, props, true, true);
    }

    Object run(String line) {
	// Returns the command's raw result, which may be a String, null or any object.
	return js.evaluate(line);
    }

    File file(String name, String content) throws Exception {
	File f = new File(home, name);
	Files.write(f.toPath(), content.getBytes());
	return f;
    }

    @Test
    public void cdMovesAndRefusesMissingDirectories() throws Exception {
	tmp.newFolder("sub");
	run("cd sub");
	// pwd holds a File. After "cd ..", it equals home itself rather than a path ending in
	// "sub/..".
	assertEquals(new File(home, "sub"), props.getProperty("pwd"));
	run("cd ..");
	assertEquals(home, props.getProperty("pwd"));
	run("cd sub");
	run("cd");
	// cd with no argument goes back to the home directory.
	assertEquals(home.getPath(), props.getString("pwd"));
	// A missing directory gives a message, and pwd stays where it was.
	assertEquals("cd: " + new File(home, "missing") + " directory not found\n", run("cd missing"));
	assertEquals(home.getPath(), props.getString("pwd"));
    }

    @Test
    public void lsListsWithFlagsAndWildcards() throws Exception {
	file("a.txt", "abc");
	file("b.log", "");
	file(".hidden", "");
	String plain = (String)run("ls -l");
	// In an ls -l line, the permissions, the size in bytes and the name are separated by tabs;
	// a.txt holds 3 bytes.
	assertTrue(plain, plain.contains("-rw\t3\t") && plain.contains("\ta.txt\n"));
	assertFalse(plain, plain.contains(".hidden"));
	assertTrue(((String)run("ls -a")).contains(".hidden\n"));
	assertTrue(((String)run("ls -al")).contains("\t.hidden\n"));
	// A wildcard lists each match by its full path.
	assertEquals(new File(home, "a.txt") + "\n", run("ls *.txt"));
	String listing = (String)run("ls");
	// Plain ls gives one line for each of a.txt and b.log and skips the hidden file.
	assertEquals(listing, 2, listing.split("\n").length);
	assertFalse(listing, listing.contains(".hidden"));
    }

    @Test
    public void catShowsOneFileOrSeveralUnderTheirNames() throws Exception {
	File a = file("a.txt", "first\n");
	File b = file("b.txt", "second\n");
	assertEquals("first\n", run("cat a.txt"));
	// With several files, each one is preceded by a blank line and its full path.
	assertEquals("\n" + a + "\nfirst\n\n" + b + "\nsecond\n", run("cat a.txt b.txt"));
    }

    @Test
    public void mkdirAndMkdirsMakeDirectoriesOnce() {
	// Success gives null, and the failure messages have no trailing newline. mkdir fails when a
	// parent is missing, while mkdirs makes the parents.
	assertNull(run("mkdir one"));
	assertTrue(new File(home, "one").isDirectory());
	assertEquals("Directory " + new File(home, "one") + " already exists.", run("mkdir one"));
	assertEquals("Could not make directory: " + new File(home, "two/three"), run("mkdir two/three"));
	assertNull(run("mkdirs two/three"));
	assertTrue(new File(home, "two/three").isDirectory());
	assertEquals("Invalid argument\n", run("mkdir"));
	assertEquals("Invalid argument\n", run("mkdirs"));
    }

    @Test
    public void rmRemovesFilesWildcardsAndOnlyWithRDirectories() throws Exception {
	File a = file("a.log", "");
	File b = file("b.log", "");
	File keep = file("keep.txt", "");
	File dir = tmp.newFolder("dir");
	File inside = new File(dir, "inside");
	Files.write(inside.toPath(), new byte[0]);
	// The wildcard removes both .log files and keeps keep.txt. Without -r, the directory and its
	// file are left in place.
	run("rm *.log");
	assertFalse(a.exists() || b.exists());
	assertTrue(keep.exists());
	run("rm dir");
	assertTrue(inside.exists());
	// -i asks before each removal: "y" removes the file, "n" keeps the directory
	run("rm -ri dir");
	// The file inside is asked about before its directory.
	assertEquals("remove " + inside + "? (y/n) remove " + dir + "? (y/n) ", out.toString());
	assertFalse(inside.exists());
	assertTrue(dir.exists());
	// a link to a directory outside is removed, not followed
	File outside = tmp.newFolder("outside");
	File kept = new File(outside, "kept");
	Files.write(kept.toPath(), new byte[0]);
	// The link inside dir points outside the temporary tree. rm -r must remove the link itself and
	// leave kept where it is.
	Files.createSymbolicLink(new File(dir, "link").toPath(), outside.toPath());
	run("rm -r dir");
	assertFalse(dir.exists());
	assertTrue(kept.exists());
	// a plain file asks too: "n" keeps it, "y" removes it
	out.reset();
	run("rm -i keep.txt");
	assertEquals("remove " + keep + "? (y/n) ", out.toString());
	assertTrue(keep.exists());
	run("rm -i keep.txt");
	assertFalse(keep.exists());
	assertEquals("Invalid argument\n", run("rm"));
    }

    @Test
    public void sourceRunsEachLineOfAFile() throws Exception {
	// The blank middle line runs without error, and the last line adds a class alias.
	file("script.jsh", "setenv fromScript yes\n\naliasClass Point java.awt.Point\n");
	assertNull(run("source script.jsh"));
	assertEquals("yes", props.getProperty("fromScript"));
	assertEquals("java.awt.Point", js.getAliasedClass("Point"));
	assertEquals("Invalid argument", run("source"));
    }

    @Test
    public void sessionCommands() {
	assertEquals("a b \n", run("echo a b"));
	assertEquals("a \n", run("eval echo a"));
	// nop ignores its arguments and returns null.
	assertNull(run("nop $x"));
	assertEquals("Jerminal Exiting.\n", run("exit"));
	// exit returns its message and sets stopRunning.
	assertTrue(js.stopRunning);
    }

    @Test
    public void setenvListsSortedShowsSetsAndUnsetenvRemoves() {
	// Setting a new name returns null. Replacing a value returns the old one, as the "setenv a 3"
	// check shows.
	assertNull(run("setenv b 2"));
	run("setenv a 1");
	run("setenv Z 0");
	String listing = (String)run("setenv");
	// The listing is sorted with upper case before lower case, so Z comes ahead of a.
	assertTrue(listing, listing.indexOf("Z=0\n") < listing.indexOf("a=1\n"));
	assertTrue(listing, listing.indexOf("a=1\n") < listing.indexOf("b=2\n"));
	assertEquals("1\n", run("setenv a"));
	assertEquals("1", run("setenv a 3"));
	assertEquals("3", props.getProperty("a"));
	assertNull(run("unsetenv a"));
	// Asking for a name with no value gives "null".
	assertEquals("null\n", run("setenv a"));
	assertEquals("invalid argument", run("unsetenv"));
    }

    @Test
    public void classAliasesAreAddedShownAndRemoved() {
	// With one name, aliasClass shows that alias; with two, it adds one. unaliasClass returns the
	// class name it removed.
	assertEquals("String = java.lang.String\n", run("aliasClass String"));
	run("aliasClass Pt java.awt.Point");
	assertTrue(((String)run("aliasClass")).contains("Pt = java.awt.Point\n"));
	// instantiate with no further arguments uses the no-argument constructor.
	assertEquals(new Point(), run("instantiate Pt"));
	assertEquals("java.awt.Point", run("unaliasClass Pt"));
	assertEquals("Class alias Pt not found.\n", run("aliasClass Pt"));
	assertEquals("Invalid argument.\n", run("unaliasClass"));
    }

    @Test
    public void instantiateAndInvokeWithCastsAndStaticMethods() {
	assertTrue(run("instantiate Date") instanceof Date);
	// Arguments come as pairs of a type followed by a value. "(Double)1" passes 1 as a Double, so
	// String.valueOf gives "1.0".
	assertEquals("abc", run("instantiate StringBuffer String abc").toString());
	assertEquals(42, run("invoke java.lang.Integer parseInt String 42"));
	assertEquals("1.0", run("invoke String valueOf Object (Double)1"));
	props.setProperty("word", "abc");
	// $word supplies an object, and the method is called on that object.
	assertEquals("ABC", run("invoke $word toUpperCase"));
	// An unknown class gives null rather than an error.
	assertNull(run("instantiate no.such.Class"));
    }

    @Test
    public void fieldsAreReadAndSetPrimitivesToo() {
	props.setProperty("p", new Point());
	// getClass returns the Class's text, "class java.awt.Point".
	assertEquals("class java.awt.Point", run("getClass $p"));
	// The trailing int sets the primitive field from the text -3. getField then returns it as an
	// Integer.
	run("setField $p x -3 int");
	run("setField $p y 4 int");
	assertEquals(new Point(-3, 4), props.getProperty("p"));
	assertEquals(-3, run("getField $p x"));
    }

    @Test
    public void javapDescribesClassesAndInterfaces() {
	String object = (String)run("javap Object");
	// The output starts with the class or interface line, then lists constructors and methods in
	// their Java signature form.
	assertTrue(object, object.startsWith("class java.lang.Object\npublic java.lang.Object()\n"));
	assertTrue(object, object.contains("public boolean equals(java.lang.Object)\n"));
	String runnable = (String)run("javap java.lang.Runnable");
	assertTrue(runnable, runnable.startsWith("interface java.lang.Runnable\npublic abstract void run()\n"));
    }

    public static class Recorder {
	/**
	 * main stores its arguments here so the test can read them after the main command has run.
	 */
	static String[] seen;
	public static void main(String[] args) {
	    seen = args;
	}
    }

    @Test
    public void mainCallsAClassesStaticMain() {
	String name = Recorder.class.getName();
	// The $ in the nested class's name is escaped so the session does not read it as a variable.
	assertEquals("Executed " + name + "'s static main method", run("main " + name.replace("$", "\\$") + " x y"));
	assertEquals("[x, y]", Arrays.toString(Recorder.seen));
	assertEquals("Class java.lang.Object has no static main method", run("main java.lang.Object"));
    }

    @Test
    public void javacCompilesAndLoadClassLoadsTheResult() throws Exception {
	File source = file("Hello.java", "public class Hello { public String toString() { return \"loaded\"; } }");
	// javac returns null when it compiles. -d home puts Hello.class where loadClass looks for it,
	// and loadClass returns an instance whose toString gives "loaded".
	assertNull(run("javac -d " + home + " " + source));
	assertEquals("loaded", run("loadClass Hello.class").toString());
	// each load defines the class anew
	assertFalse(run("loadClass Hello.class").getClass() == run("loadClass Hello.class").getClass());

	File broken = file("Broken.java", "public class Broken {");
	// A source that fails to compile gives "Could not compile.", and a missing class file gives
	// null.
	assertEquals("Could not compile.", run("javac -d " + home + " " + broken));
	assertNull(run("loadClass Missing.class"));
    }

    @Test
    public void everyCommandWithHelpAnswersHelp() {
	String[] names = { "aliasClass", "cat", "cd", "clearHistory", "getClass", "getField", "history", "instantiate",
			   "invoke", "javac", "javap", "loadClass", "ls", "main", "mkdir", "mkdirs", "nop", "rehash",
			   "rm", "setField", "setenv", "source", "unaliasClass", "unsetenv" };
	for (int i = 0; i < names.length; i++) {
	    Object help = run(names[i] + " --help");
	    JerminalCommand command = (JerminalCommand)js.cachedCommands.get(names[i]);
	    assertEquals(names[i], command.toString());
	    // Each command's --help answer is its helpString plus a newline. After the call, the
	    // cached command's toString is its name.
	    assertEquals(names[i], command.helpString + "\n", help);
	}
    }
}
