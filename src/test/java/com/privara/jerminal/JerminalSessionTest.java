/*
 * Drives JerminalSession through its main method, its read loop run() and its evaluate method, and
 * checks both the text it writes and the values it returns. All tests share one Props table and
 * one ByteArrayOutputStream. Before each test, home_directory is pointed at a new temporary
 * folder, so prompts, cd and file commands stay inside it. Typed input usually comes from a
 * ByteArrayInputStream, so run() stops when those bytes are used up. A PipedInputStream is used
 * where lines must arrive over time. Listener calls are collected by a Recorder that writes each
 * notification into a Vector.
 */
package com.privara.jerminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privara.jerminal.commands.JerminalCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Pattern;

import kinetoscope.util.Props;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JerminalSessionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every session a test makes reads this table, so a property set before session() is called is
     * seen by that session.
     */
    Props props = new Props();
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void home() {
	// The temporary folder is new for each test, so a cd or a file made in one test never reaches
	// another.
	props.setProperty("home_directory", tmp.getRoot().getPath());
    }

    /**
     * The two booleans become the session's file access and binary access flags. Tests that only
     * call evaluate need no typed input and pass "".
     */
    JerminalSession session(String typed, boolean fileAccess, boolean binaryAccess) {
	return new JerminalSession(new ByteArrayInputStream(typed.getBytes()), out, props, fileAccess, binaryAccess);
    }

    // Types the lines into the session's own read loop and returns all that it wrote
    String type(String lines) {
	// run() goes on reading until the input ends, so the text returned holds every prompt and
	// every line's output in order.
	session(lines, true, true).run();
	return out.toString();
    }

    @Test
    public void mainAppliesThePropsFileAndSourcesTheStartupScript() throws Exception {
	File propsFile = tmp.newFile("my.props");
	// The props file sets prompt to "test@c> ", where @c becomes the line counter. The script sets
	// the variable greeting, which the typed echo line then reads.
	Files.write(propsFile.toPath(), ("home_directory=" + tmp.getRoot() + "\nprompt=test@c> \n").getBytes());
	File script = tmp.newFile("start.jsh");
	Files.write(script.toPath(), "setenv greeting hello\n".getBytes());
	InputStream stdin = System.in;
	PrintStream stdout = System.out;
	// main reads and writes the process-wide streams, so they are swapped here and put back in the
	// finally block, which keeps later tests from reading or writing them.
	System.setIn(new ByteArrayInputStream("echo $greeting\nexit\n".getBytes()));
	System.setOut(new PrintStream(out, true));
	try {
	    JerminalSession.main(new String[] { propsFile.getPath(), script.getPath() });
	    // Polls up to 100 times, 100 ms apart, about 10 s in all, for the exit message rather than
	    // relying on main having finished when it returns.
	    for (int i = 0; i < 100 && !out.toString().contains("Jerminal Exiting."); i++) {
		Thread.sleep(100);
	    }
	} finally {
	    System.setIn(stdin);
	    System.setOut(stdout);
	}
	String console = out.toString();
	assertTrue(console, console.contains("Welcome to Jerminal v0.2\n"));
	// echo writes each argument followed by a space, hence "hello \n". The counter goes from test0
	// to test1 after one line.
	assertTrue(console, console.contains("test0> hello \ntest1> Jerminal Exiting."));
    }

    @Test
    public void promptExpandsCounterDirectoryAndTime() throws Exception {
	// The second prompt in the output must match 1|home/sub|~/sub|digits:digits|digits:two digits
	// with am or pm.
	props.setProperty("prompt", "@c|@D|@d|@T|@t> ");
	tmp.newFolder("sub");
	String root = tmp.getRoot().getPath();
	String typed = type("cd sub\n");
	// The first prompt is printed in the home directory, where @d shows just "~".
	assertTrue(typed, typed.contains("\n0|" + root + "|~|"));
	Pattern second = Pattern.compile("1\\|" + Pattern.quote(root + "/sub") + "\\|~/sub\\|\\d+:\\d+\\|\\d+:\\d\\d[ap]m> ");
	assertTrue(typed, second.matcher(typed).find());
    }

    @Test
    public void historyRecallsListsClearsAndIsCapped() {
	// history_size is 3. In the output, "!" alone repeats the newest entry, echo two. "!echo o"
	// repeats echo one, the newest entry that starts with that text. "!zzz" matches nothing and
	// gives "Command not found".
	props.setProperty("history_size", "3");
	String typed = type("nop\necho one\necho two\n!\n!echo o\n!zzz\nhistory\nclearHistory\nhistory\n");
	assertTrue(typed, typed.contains("! -> echo two\ntwo \n"));
	assertTrue(typed, typed.contains("! -> echo one\none \n"));
	assertTrue(typed, typed.contains("Command not found\n"));
	// The first history listing puts the newest entry first, numbered from 0.
	assertTrue(typed, typed.contains("> 0: history\n1: echo two\n2: echo one\n"));
	// After clearHistory, the listing holds only the history line itself. After nine lines the
	// default prompt shows 9, and nothing follows it because the input has ended.
	assertTrue(typed, typed.endsWith("> 0: history\nJerminal(9)> "));
    }

    @Test
    public void argumentsTakeQuotesEscapesVariablesAndCommands() {
	JerminalSession js = session("", true, true);
	js.evaluate("setenv name value");
	js.evaluate("setenv stored \"echo from variable\"");
	// A quoted "a  b" keeps both spaces. \" gives a quote, \t gives a tab and \$ gives a literal
	// $name, while the plain $name is replaced by its value.
	assertEquals("a  b c\"d x\ty $name value \n", js.evaluate("echo \"a  b\" c\\\"d x\\ty \\$name $name"));
	// %"..." runs the quoted line and uses its result "hi \n" as one argument, so echo adds its
	// own space and newline after it.
	assertEquals("hi \n \n", js.evaluate("echo %\"echo hi\""));
	// nop returns null, and echo shows that null as the text "null".
	assertEquals("null \n", js.evaluate("echo %nop"));
	// $%stored first reads the variable, then runs its value as a line.
	assertEquals("from variable \n \n", js.evaluate("echo $%stored"));
	// A line that starts with # runs nothing and returns null.
	assertNull(js.evaluate("# echo skipped"));
    }

    @Test
    public void nativeProgramsRunOnlyWithBinaryAccess() throws Exception {
	// expr is no Jerminal command, so it runs as a native program only when binary access is on.
	// Without binary access the line is refused with the message checked here.
	assertTrue(session("", true, true).evaluate("expr 2 + 3").toString().startsWith("5\n"));
	assertEquals("Command expr not found\n", session("", true, false).evaluate("expr 2 + 3"));

	// With the extra true flag, the program's output goes straight to out, and head reads the line
	// typed into the session.
	JerminalSession streamed = new JerminalSession(new ByteArrayInputStream("typed in\n".getBytes()), out, props, true, true, true);
	streamed.evaluate("head -1");
	assertEquals("typed in\n", out.toString());

	// both ways, the program runs in the session's directory with this program's environment,
	// and a quoted argument stays one argument
	String sub = tmp.newFolder("sub").getCanonicalPath() + "\n";
	// Newlines on both sides make the match cover one whole PATH line of env's output.
	String path = "\nPATH=" + System.getenv("PATH") + "\n";
	JerminalSession js = session("", true, true);
	js.evaluate("cd sub");
	String ran = js.evaluate("sh -c \"pwd; env\"").toString();
	assertTrue(ran, ran.startsWith(sub) && ran.contains(path));

	// streamed, copying goes on while the lines keep coming, and the program is ended after
	PipedOutputStream typing = new PipedOutputStream();
	streamed = new JerminalSession(new PipedInputStream(typing), out, props, true, true, true);
	streamed.evaluate("cd sub");
	out.reset();
	new Thread(() -> {
	    try {
		for (String line : new String[] { "one\n", "two\n", "three\n" }) {
		    typing.write(line.getBytes());
		    Thread.sleep(800);
		}
	    } catch (Exception e) { }
	}).start();
	streamed.evaluate("sh -c \"pwd; env; cat\"");
	String copied = out.toString();
	assertTrue(copied, copied.startsWith(sub) && copied.contains(path) && copied.endsWith("one\ntwo\nthree\n"));
	// Polls up to 50 times, 100 ms apart, for every child process of this JVM to have ended.
	for (int i = 0; i < 50 && ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive); i++) {
	    Thread.sleep(100);
	}
	assertFalse(ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive));
    }

    /**
     * Records each notification as text in the order it arrived, so a whole run can be checked
     * with a single toString comparison.
     */
    static class Recorder implements JerminalListenerInterface {
	Vector events = new Vector();
	public void notifyExecutingCommand(String command) { events.add("start " + command); }
	public void notifyFinishedExecutingCommand(String command) { events.add("end " + command); }
	public void notifyRunningBinary() { events.add("binary"); }
	public void notifyFinishedRunningBinary() { events.add("binary done"); }
	public void notifyInvalidCommand() { events.add("invalid"); }
	public void notifyJerminalExiting() { events.add("exiting"); }
    }

    @Test
    public void listenersHearOfCommandsBinariesInvalidLinesAndExit() {
	Recorder recorder = new Recorder();
	// Binary access is off, so "nosuch" is reported as invalid and never run. Each Jerminal
	// command gets a start event and an end event carrying its command string.
	JerminalSession js = session("echo x\nnosuch\nexit\n", true, false);
	js.addListener(recorder);
	js.run();
	assertEquals("[start echo, end echo, invalid, start exit, end exit, exiting]", recorder.events.toString());
	// the end of the input ends the session too
	js = session("", true, false);
	js.addListener(recorder);
	recorder.events.clear();
	js.run();
	assertEquals("[exiting]", recorder.events.toString());

	// Running the native program gives one event before and one after. After removeListener, the
	// echo line adds nothing.
	JerminalSession binary = session("", true, true);
	binary.addListener(recorder);
	recorder.events.clear();
	binary.evaluate("expr 1 + 1");
	binary.removeListener(recorder);
	binary.evaluate("echo y");
	assertEquals("[binary, binary done]", recorder.events.toString());
    }

    // Found through the first entry of command_prefix_list, ahead of the standard echo
    public static class echo extends JerminalCommand {
	/**
	 * commandString is set to "echo" so that this class answers to the same name as the standard
	 * command.
	 */
	public echo(JerminalSession js) { super(js); commandString = "echo"; }
	public Object evaluate(Vector parameters) { return "prefixed echo\n"; }
    }

    @Test
    public void commandsAreLookedUpInPrefixOrderAndCachedUntilRehash() {
	// The nested class's binary name is the first prefix followed by "echo". Because that prefix
	// comes first, this class is found ahead of the one under the commands. prefix.
	props.setProperty("command_prefix_list", "com.privara.jerminal.JerminalSessionTest$, com.privara.jerminal.commands.");
	JerminalSession js = session("", true, true);
	assertEquals("prefixed echo\n", js.evaluate("echo x"));
	assertEquals("prefixed echo\n", js.evaluate("eval echo x"));
	// A command is kept in cachedCommands under its name once it has been looked up.
	assertTrue(js.cachedCommands.containsKey("echo"));

	// With no arguments, rehash empties the whole cache.
	js.evaluate("rehash");
	assertTrue(js.cachedCommands.isEmpty());
	props.setProperty("standard", new com.privara.jerminal.commands.echo(js));
	// "rehash echo $standard" files the given command object under the name echo. A later "rehash
	// echo" with no object sends lookup back through the prefix list.
	js.evaluate("rehash echo $standard");
	assertEquals("x \n", js.evaluate("echo x"));
	js.evaluate("rehash echo");
	assertEquals("prefixed echo\n", js.evaluate("echo x"));
    }

    @Test
    public void withoutFileAccessTheFileCommandsRefuse() throws Exception {
	File file = tmp.newFile("kept.txt");
	JerminalSession js = session("", false, false);
	// Each of these lines must come back as "Invalid command: " plus the line. The file must still
	// exist, no directory may have been made, and echo must keep working.
	String[] refused = { "cat kept.txt", "cd ..", "ls", "mkdir made", "mkdirs made/deep", "rm kept.txt",
			     "source kept.txt", "loadClass kept.txt", "javac kept.txt" };
	for (int i = 0; i < refused.length; i++) {
	    assertEquals("Invalid command: " + refused[i] + "\n", js.evaluate(refused[i]));
	}
	assertTrue(file.exists());
	assertFalse(new File(tmp.getRoot(), "made").exists());
	assertEquals("still here \n", js.evaluate("echo still here"));
    }
}
