/*
 * Starts JerminalWindow.main on its own thread with a props file that sets the home folder,
 * colours and font size. It then finds the window among the AWT frames and checks its state. Tests
 * send KeyEvents straight to the window's key listener and read the window's text rows back to see
 * what it shows. Each test ends by typing exit and joining the program thread for up to 10 s.
 */
package com.privara.jerminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Needs a display: run under xvfb-run
public class JerminalWindowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    JerminalWindow window;
    Thread program;

    @Before
    public void start() throws Exception {
	File props = tmp.newFile("window.props");
	// The Color assertions show that bg and fg each take nine digits, three for each of red, green
	// and blue: 000000064 becomes (0, 0, 64).
	Files.write(props.toPath(), ("home_directory=" + tmp.getRoot() + "\nbg=000000064\nfg=255255000\nfont_size=12\n").getBytes());
	program = new Thread(() -> JerminalWindow.main(new String[] { props.getPath() }));
	program.start();
	// Polls up to 100 times, 100 ms apart. A frame is taken only once it is showing and has its
	// keyListener, since every key the tests send goes to that listener.
	for (int i = 0; i < 100 && window == null; i++) {
	    Thread.sleep(100);
	    Frame[] frames = Frame.getFrames();
	    for (int f = 0; f < frames.length; f++) {
		if (frames[f] instanceof JerminalWindow && frames[f].isShowing() && ((JerminalWindow)frames[f]).keyListener != null) {
		    window = (JerminalWindow)frames[f];
		}
	    }
	}
	window.exitOnClose = false;
    }

    String screen() {
	// The rows are joined with newlines, so a wait can match text that runs across several rows.
	return String.join("\n", window.text);
    }

    void waitFor(String shown) throws Exception {
	for (int i = 0; i < 100 && !screen().contains(shown); i++) {
	    Thread.sleep(100);
	}
	assertTrue(screen(), screen().contains(shown));
    }

    void type(String keys) {
	for (int i = 0; i < keys.length(); i++) {
	    // Typed events carry the character with key code VK_UNDEFINED, since keyTyped reads only
	    // the character.
	    window.keyListener.keyTyped(new KeyEvent(window, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, keys.charAt(i)));
	}
    }

    void press(int keyCode) {
	// Pressed events carry the key code with CHAR_UNDEFINED, since keyPressed switches on the key
	// code.
	window.keyListener.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    void exit() throws Exception {
	type("exit");
	press(KeyEvent.VK_ENTER);
	program.join(10000);
    }

    @Test
    public void typedLinesRunAndTheirOutputAppears() throws Exception {
	assertTrue(Arrays.asList(window.getKeyListeners()).contains(window.keyListener));
	assertEquals(new Color(0, 0, 64), window.bgColor);
	assertEquals(new Color(255, 255, 0), window.fgColor);
	assertEquals(12, window.font.getSize());
	waitFor("Welcome to Jerminal v0.2");
	waitFor("Jerminal(0)> ");
	// The x is removed by Backspace. The "\\t" here is typed as a backslash and a t, so it shows
	// on screen as typed until echo turns it into a tab.
	type("echo hellx");
	press(KeyEvent.VK_BACK_SPACE);
	type("o\\tthere");
	assertTrue(screen(), screen().endsWith("Jerminal(0)> echo hello\\tthere"));
	press(KeyEvent.VK_ENTER);
	// the tab in the output is expanded to the next tab stop
	waitFor("Jerminal(0)> echo hello\\tthere\nhello     there \nJerminal(1)> ");
	// BEL flashes the window instead of being shown
	type("printf x\\\\ay");
	press(KeyEvent.VK_ENTER);
	waitFor("Jerminal(1)> printf x\\\\ay\nxy\n");
	// lines longer than the window wrap onto the rows just above the next line, with no row left blank
	type("echo " + "x".repeat(window.getMaxCharWidth(window.fixedFontWidth) + 5));
	press(KeyEvent.VK_ENTER);
	waitFor("Jerminal(3)> ");
	BufferedImage image = new BufferedImage(window.width, window.height, BufferedImage.TYPE_INT_RGB);
	// The window is painted into an image so its pixels can be read without the screen.
	window.paint(image.getGraphics());
	int bottom = window.yoffset + window.yCharOffset + window.fixedFontHeight * window.getMaxCharHeight(window.fixedFontHeight);
	for (int row = 0; row < 5; row++) {
	    // Rows are stepped up from the bottom one font height at a time, and each row is sampled 2
	    // pixels above its lower edge.
	    int y = bottom - row * window.fixedFontHeight - 2;
	    boolean drawn = false;
	    for (int x = 0; x < image.getWidth(); x++) {
		drawn |= (image.getRGB(x, y) & 0xffffff) != 0;
	    }
	    assertTrue("row " + row + " from the bottom is blank", drawn);
	}
	exit();
    }

    @Test
    public void pageUpScrollsBackAndPageDownReturns() throws Exception {
	waitFor("Jerminal(0)> ");
	// resizing set scroll_lines from the window's height
	assertNotEquals("25", window.props.getString("scroll_lines"));
	press(KeyEvent.VK_PAGE_UP);
	assertTrue(window.scrolling);
	// Presses Page Down up to 10 times, 200 ms apart, until the window stops scrolling.
	for (int i = 0; i < 10 && window.scrolling; i++) {
	    press(KeyEvent.VK_PAGE_DOWN);
	    Thread.sleep(200);
	}
	assertFalse(window.scrolling);
	exit();
    }

    @Test
    public void exitClosesTheWindowAndEndsTheProgram() throws Exception {
	waitFor("Jerminal(0)> ");
	exit();
	// Once exit has run, the program thread has ended and the window is no longer showing.
	assertFalse(program.isAlive());
	assertFalse(window.isShowing());
    }
}
