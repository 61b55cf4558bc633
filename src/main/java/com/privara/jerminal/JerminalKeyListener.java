package com.privara.jerminal;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Edits the line being typed into a JerminalWindow, and hands it to the window's session when
 * Enter is pressed; Page Up and Page Down scroll the window.
 */
public class JerminalKeyListener implements KeyListener {

    public JerminalWindow window;

    // The line typed so far
    public StringBuffer line = new StringBuffer();

    public JerminalKeyListener(JerminalWindow window) {
	this.window = window;
    }

    public void keyTyped(KeyEvent e) {
	char c = e.getKeyChar();
	// Enter, Backspace and other control characters are handled in keyPressed
	if (c < ' ' || c == KeyEvent.VK_DELETE || c == KeyEvent.CHAR_UNDEFINED) {
	    return;
	}
	line.append(c);
	window.insertAtCursor(c);
	window.moveCursorX(1);
	window.refresh(true);
    }

    public void keyPressed(KeyEvent e) {
	switch (e.getKeyCode()) {
	case KeyEvent.VK_ENTER:
	    window.makeNewLine();
	    try {
		// The newline ends the line for the session, and flushing hands it over at once.
		window.jerminalOut.write((line + "\n").getBytes());
		window.jerminalOut.flush();
	    } catch (Exception ex) {
		window.error("Could not send the line to the session", ex);
	    }
	    // This is reset even when sending failed, so the next line always starts empty.
	    line = new StringBuffer();
	    break;
	case KeyEvent.VK_BACK_SPACE:
	    // Nothing is typed on this line yet, so Backspace must not erase the prompt.
	    if (line.length() == 0) {
		return;
	    }
	    line.setLength(line.length() - 1);
	    window.moveCursorX(-1);
	    String text = window.text[window.cursorY];
	    // Cuts the character at the moved-back cursor out of the row that is shown.
	    window.text[window.cursorY] = text.substring(0, window.cursorX) + text.substring(window.cursorX + 1);
	    break;
	// the scroll methods refresh the window themselves
	case KeyEvent.VK_PAGE_UP:
	    window.scrollUp();
	    return;
	case KeyEvent.VK_PAGE_DOWN:
	    window.scrollDown();
	    return;
	default:
	    return;
	}
	window.refresh(true);
    }

    public void keyReleased(KeyEvent e) {
    }
}
