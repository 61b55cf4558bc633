/*
 * Turns an AWT frame into a text terminal that keeps a fixed array of logical lines, where the
 * last element is the bottom line of the screen, and draws them in a fixed-width grid. The editing
 * and cursor methods change text, cursorX and cursorY, and then a refresh repaints the window.
 * paint draws upward from the last line, or downward from scrollIndex while scrolling is set.
 * initProps must run before init, because init reads those keys. main wires a JerminalSession
 * through pipes and applies each byte the session writes.
 */
package com.privara.jerminal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import kinetoscope.util.Props;

/**
 * Registers itself as its own window and resize listener, so closing and resizing are handled
 * here.
 */
public class JerminalWindow 
    extends Frame
    implements ComponentListener, WindowListener {

    /**
     * Parsed in init from nine-digit strings; visualBeep swaps the two briefly.
     */
    public Color bgColor;
    public Color fgColor;
    
    /**
     * Window size in pixels, updated on every resize and used to work out how many columns and
     * rows fit.
     */
    public int width, height;
    /**
     * The offsets place the text area's origin; the char offsets are margins counted twice in the
     * size formulas.
     */
    public int xoffset, yoffset, xCharOffset, yCharOffset;
    public Font font;

    /**
     * cursorX is a character index into text[cursorY], not a pixel position.
     */
    public int cursorX, cursorY;
    /**
     * Pixels per column and per row; when configured as 0, init measures them from the font.
     */
    public int fixedFontWidth;
    public int fixedFontHeight;

    /**
     * Left unset by the constructor; main assigns the session and both pipe ends.
     */
    public JerminalSession jerminal;
    public InputStream jerminalIn;
    public OutputStream jerminalOut;
    
    public boolean drawCursor;

    public JerminalKeyListener keyListener;

    public Props props;

    /**
     * When true, closing the window ends the process.
     */
    public boolean exitOnClose = true;

    public int tabWidth;
    /**
     * While scrolling is true, paint draws from scrollIndex downward; otherwise paint sets
     * scrollIndex itself.
     */
    public boolean scrolling;
    public int scrollIndex;
    /**
     * One logical line per element; a line longer than the column count wraps over several screen
     * rows.
     */
    public String[] text;

    public JerminalWindow(Props props) {
	this.props = props;
	initProps();

	init();
	show();
	repaint();

	setTitle("Jerminal Window");
	setName("Jerminal Window");
	setCursor(Frame.TEXT_CURSOR);
	repaint();
    }

    /**
     * Registers defaults for every key that init, scrolling and resizing read; the colors use the
     * three-digit component format parsed in init.
     */
    public void initProps() {
	props.setDefault("font", "DialogInput");
	props.setDefault("font_size", "9");
	props.setDefault("bg", "000000000");
	props.setDefault("fg", "255000000");
	props.setDefault("xoffset", "6");
	props.setDefault("yoffset", "23");
	props.setDefault("xCharOffset", "3");
	props.setDefault("yCharOffset", "4");
	props.setDefault("xFrame", "10");
	props.setDefault("yFrame", "30");
	props.setDefault("initial_width", "80");
	props.setDefault("initial_height", "45");
	props.setDefault("scroll_back_size", "250");
	props.setDefault("scroll_lines", "25");
	props.setDefault("tab_length", "10");

	props.setDefault("commands_directory",
			 "../java/com/privara/jerminal/commands");
    }

    public void init() {
	font = new Font(props.getString("font"), Font.PLAIN, 
			props.getInteger("font_size"));
	setFont(font);
	
	//=====> Set colors <=====//
	String bg_str = props.getString("bg");
	// Each color string holds three zero-padded decimal components, e.g. "255000000" gives r=255,
	// g=0, b=0; a string shorter than nine characters throws.
	int bg_r = Integer.parseInt(bg_str.substring(0, 3));
	int bg_g = Integer.parseInt(bg_str.substring(3, 6));
	int bg_b = Integer.parseInt(bg_str.substring(6, 9));
	bgColor = new Color(bg_r, bg_g, bg_b);

	String fg_str = props.getString("fg");
	int fg_r = Integer.parseInt(fg_str.substring(0, 3));
	int fg_g = Integer.parseInt(fg_str.substring(3, 6));
	int fg_b = Integer.parseInt(fg_str.substring(6, 9));
	fgColor = new Color(fg_r, fg_g, fg_b);
	
	//=====> Offset values <=====//
	xoffset = props.getInteger("xoffset");
	yoffset = props.getInteger("yoffset");
	xCharOffset = props.getInteger("xCharOffset");
	yCharOffset = props.getInteger("yCharOffset");
	
	//=====> Size <=====//
	fixedFontWidth = props.getInteger("fixed_font_width");
	fixedFontHeight = props.getInteger("fixed_font_height");
	
	//=====> Tab length <=====//
	tabWidth = props.getInteger("tab_length");
	
	//=====> Init scroll back space <=====//
	text = new String[ props.getInteger("scroll_back_size") ];
	
	//=====> Clear screen <=====//
	for (int i = 0; i < text.length; i++) {
	    text[i] = "";
	}
	
	//=====> Always show <=====//
	setBackground(bgColor);
	// The frame has to be displayable here, or getGraphics below would return null.
	show();
	
	//=====> Scrolling off to begin <=====//
	scrolling = false;
	
	//=====> Add listeners <=====//
	addWindowListener(this);
	
	//=====> Set initial size <=====//
	Graphics g = getGraphics();
	g.setFont(font);
	FontMetrics fm = g.getFontMetrics();
	
        // The widest advance is used so that every glyph fits its column.
        if (fixedFontWidth == 0) {
	    fixedFontWidth = fm.getMaxAdvance();
	}
	
	// For example, 80 columns of 7 pixels, xCharOffset 3 and xFrame 10 give 560 + 6 + 10 = 576.
	width = 
	    (props.getInteger("initial_width") * fixedFontWidth) +
	    (2 * xCharOffset) +
	    props.getInteger("xFrame");
	
	if (fixedFontHeight == 0) {
	    fixedFontHeight = fm.getHeight();
	}
	g.dispose();
	
	// For example, 45 rows of 12 pixels, yCharOffset 4 and yFrame 30 give 540 + 8 + 30 = 578.
	height = 
	    (props.getInteger("initial_height") * fixedFontHeight) +
	    (2 * yCharOffset) +
	    props.getInteger("yFrame");

	// Resizing needs the font measured above
	addComponentListener(this);
	setSize(width, height);
	
	//=====> Cursor <=====//
	cursorX = 0;
	// Starts on the last line, which paint draws at the bottom of the window.
	cursorY = text.length - 1;
	drawCursor = true;
    }

    //==========================================================//
    //===== Editing Methods =====//
    //==========================================================//

    public void insertTab() {
	// A null line is first replaced by an empty string.
	if (text[cursorY] == null) {
	    text[cursorY] = new String();
	}

	String padding ="";
	// Padding depends on the line length, not on cursorX: a length of 13 with a tab width of 10
	// gives 7 spaces, and a length that is an exact multiple gives a full 10.
	int padSpaces = tabWidth - (text[cursorY].length() % tabWidth);

	for (int i = 0; i < padSpaces; i++) {
	    padding = padding + " ";
	}

	text[cursorY] = 
	    text[cursorY].substring(0, cursorX) + 
	    padding +
	    text[cursorY].substring(cursorX);
	cursorX += padSpaces;

	scrolling = false;
    }

    /**
     * Unlike the char overload, this one neither moves the cursor nor clears scrolling.
     */
    public void insertAtCursor(String ins) {
	if (text[cursorY] == null) {
	    text[cursorY] = new String();
	}

	text[cursorY] = 
	    text[cursorY].substring(0, cursorX) + 
	    ins +
	    text[cursorY].substring(cursorX);
    }

    public void insertAtCursor(char ins) {
	if (text[cursorY] == null) {
	    text[cursorY] = new String();
	}

	text[cursorY] = 
	    text[cursorY].substring(0, cursorX) +
	    ins +
	    text[cursorY].substring(cursorX);
	
	scrolling = false;
    }
    
    /**
     * Replaces ins.length() characters starting at the cursor: "abcdef", cursor 2 and "XY" give
     * "abXYef". If ins runs past the end, the old tail is dropped.
     */
    public void overwriteAtCursor(String ins) {
	if (text[cursorY] == null) {
	    text[cursorY] = new String();
	}

	if ((cursorX + ins.length()) > text[cursorY].length()) {
	    text[cursorY] = 
		text[cursorY].substring(0, cursorX) + 
		ins;
	    return;
	}

	text[cursorY] = 
	    text[cursorY].substring(0, cursorX) +
	    ins +
	    text[cursorY].substring(cursorX + ins.length());
    }

    /**
     * At the end of the line the character is appended; otherwise it replaces exactly one
     * character.
     */
    public void overwriteAtCursor(char ins) {
	if (text[cursorY] == null) {
	    text[cursorY] = new String();
	}

	if (text[cursorY].length() == cursorX) {
	    text[cursorY] = 
		text[cursorY].substring(0, cursorX) +
		ins;
	} else {
	    text[cursorY] = 
		text[cursorY].substring(0, cursorX) +
		ins +
		text[cursorY].substring(cursorX + 1);
	}

	scrolling = false;
    }

    //==========================================================//
    //===== Cursor Movement Methods =====//
    //==========================================================//
    
    public void moveCursor(int x, int y) {
	// y is capped at the last line and x at the line's length; any exception while reading the
	// line, such as a null entry, sets x to 0.
	if (y >= text.length) {
	    y = text.length - 1;
	}

	try {
	    if (x >= text[y].length()) {
		x = text[y].length();
	    } 
	} catch (Exception e) {
	    x = 0;
	}
	cursorX = x;
	cursorY = y;
	scrolling = false;
    }

    /**
     * Clamps the new column to the range 0 through the line length, so the cursor can sit just
     * past the last character.
     */
    public void moveCursorX(int move) {
	int newX = cursorX + move;
	try {
	    if (newX >= text[cursorY].length()) {
		newX = text[cursorY].length();
	    } else if (newX < 0) {
		newX = 0;
	    }
	} catch (Exception e) {
	    newX = 0; // Null text member, most likely
	}
	
	cursorX = newX;
	scrolling = false;
    }

    /**
     * Clamps to the array bounds and leaves cursorX unchanged, even if the new line is shorter.
     */
    public void moveCursorY(int move) {
	int newY = cursorY + move;
	if (newY >= text.length) {
	    newY = text.length - 1;
	} else if (newY < 0) {
	    newY = 0;
	}
	cursorY = newY;
	scrolling = false;
    }

    /**
     * On the last line, every line shifts up by one, the oldest line text[0] is dropped and the
     * bottom is cleared; on any other line the cursor just moves down.
     */
    public void makeNewLine() {
	if (cursorY == (text.length - 1)) {
	    for (int i = 0; i < cursorY; i++) {
		text[i] = text[i + 1];
	    }
	    text[cursorY] = new String();
	} else {
	    cursorY++;
	}

	cursorX = 0;
	scrolling = false;
    }

    //==========================================================//
    //===== Misc Methods =====//
    //==========================================================//

    // Blink the screen to get the users attention
    public void visualBeep() {
	// Flashes by swapping the colors and XOR-filling the whole window plus a 25-pixel margin. It
	// then blocks the calling thread for 100 ms, swaps back, fills with the background and
	// repaints.
	try {
	    Color temp = bgColor;
	    bgColor = fgColor;
	    fgColor = temp;
	
	    Graphics g = getGraphics();
	    g.setColor(bgColor);
	    g.setXORMode(fgColor);
	    g.fillRect(0, 0, width + 25, height + 25);
	    g.dispose();
	    
	    Thread.sleep(100);
	    
	    temp = bgColor;
	    bgColor = fgColor;
	    fgColor = temp;
	    
	    g = getGraphics();
	    g.setColor(bgColor);
	    g.fillRect(0, 0, width + 25, height + 25);
	    g.dispose();
	    
	    refresh(true);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    //==========================================================//
    //===== Formating Methods =====//
    //==========================================================//

    public int getMaxCharWidth(int charWidth) {
	// Columns that fit: (576 - (6 + 10)) / 7 = 80 for the sizes computed in init.
	return (width - ((xCharOffset * 2) + props.getInteger("xFrame"))) / charWidth;
    }

    /**
     * Rows that fit: (578 - (8 + 30)) / 12 = 45.
     */
    public int getMaxCharHeight(int charHeight) {
	return (height - ((yCharOffset * 2) + props.getInteger("yFrame"))) / charHeight;
    }

    //==========================================================//
    //===== Scrolling Methods =====//
    //==========================================================//

    public void scrollDown() {
	// Acts only in scroll mode; reaching the end of the buffer leaves scroll mode, so paint goes
	// back to drawing from the bottom.
	if (scrolling) {
	    scrollIndex += props.getInteger("scroll_lines");
	    if (scrollIndex >= text.length) {
		scrollIndex = text.length;
		scrolling = false;
	    }
	    refresh(true);
	}
    }
    
    /**
     * Enters scroll mode and moves up from the top line that paint last recorded, stopping at 0.
     */
    public void scrollUp() {
	scrolling = true;
	scrollIndex -= props.getInteger("scroll_lines");

	if (scrollIndex < 0) {
	    scrollIndex = 0;
	}
	refresh(true);
    }

    //==========================================================//
    //===== Listener Methods =====//
    //==========================================================//

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * main also calls this directly, with a null event that is never read.
     */
    public void windowClosing(WindowEvent e) {
	hide();
	if (exitOnClose) {
	    System.exit(1);
	}
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    /**
     * scroll_lines becomes two thirds of the visible rows: 45 rows give 30.
     */
    public void componentResized(ComponentEvent e) {
	if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
	    Dimension newSize = getSize();
	    width = newSize.width;
	    height = newSize.height;

	    props.setProperty("scroll_lines", 
			      String.valueOf(((getMaxCharHeight(fixedFontHeight) * 2) / 3)));
	}
    }

    //==========================================================//
    //===== Class Methods =====//
    //==========================================================//
    
    public void dispose() {
	// Drops the session, streams, listener and props once the frame's resources are released.
	super.dispose();
	jerminal = null;
	jerminalIn = null;
	jerminalOut = null;

	keyListener = null;
	props = null;
    }

    // Forces a repaint
    public void refresh(boolean all) {
	// With all false, only the band holding the cursor's line is repainted.
	if (all) {
	    repaint();
	    return;
	}

	Graphics g = getGraphics();
	g.getFontMetrics();
	g.dispose();
	
	int maxCharWidth = getMaxCharWidth(fixedFontWidth);
	
	// Top of the cursor line's band: the rows remaining after the lines below cursorY are placed
	// from the bottom.
	int min_y = yoffset + yCharOffset + (fixedFontHeight * 
 	       (getMaxCharHeight(fixedFontHeight) - (text.length - cursorY)));

	if (text[cursorY] != null && text[cursorY].length() > maxCharWidth) {
	    // A wrapped line adds extra rows above: 160 characters at 80 columns give 2, and the exact
	    // multiple reduces this to 1.
	    int numlines = (text[cursorY].length() / maxCharWidth);
	    if ((text[cursorY].length() % maxCharWidth) == 0) {
		numlines--;
	    }
	    
	    min_y -= (numlines * fixedFontHeight);
	    repaint(xCharOffset + xoffset, min_y, width + 10, ((numlines + 1) * fixedFontHeight) + yCharOffset);
	} else {
	    repaint(xCharOffset + xoffset, min_y, width + 25, fixedFontHeight + yCharOffset + 25);
	}
    }

    // Paint the window
    public void paint(Graphics g) {
	g.setFont(font);
	g.getFontMetrics();
	
	g.setColor(fgColor);
	
	int maxCharWidth = getMaxCharWidth(fixedFontWidth);
	int maxHeight = fixedFontHeight * getMaxCharHeight(fixedFontHeight);
	// Draws from scrollIndex down; a null entry takes no row, and drawing stops once y passes the
	// bottom of the text area.
	if (scrolling) {
	    int y = yoffset + yCharOffset;
	    
	    if (text == null) {
		return;
	    }
	    
	    for (int i = scrollIndex; i < text.length; i++) {
		if (text[i] != null) {
		    if (text[i].length() > maxCharWidth) {
			int numLines = (text[i].length() / maxCharWidth);
			if ((text[i].length() % maxCharWidth) > 0) {
			    numLines++;
			}
			String[] strs = null;
			String str = text[i];
			
			// The last chunk shorter than the width makes substring throw, and the catch draws the
			// remainder; an exact multiple splits evenly with an empty tail.
			for (int j = 0; j < numLines; j++) {
			    try {
				strs = new String[] { 
				    str.substring(0, maxCharWidth),
				    str.substring(maxCharWidth)};
				str = strs[1];
			    } catch (StringIndexOutOfBoundsException e) {
				strs = new String[] {
				    str };
			    }
			    g.drawString(strs[0], xoffset + xCharOffset, y);
			    
			    y += fixedFontHeight;
			    if (y > (maxHeight + yoffset + yCharOffset)) {
				break;
			    }
			}
		    } else {
			g.drawString(text[i], xoffset + xCharOffset, y);
			y += fixedFontHeight;
			if (y > (maxHeight + yoffset + yCharOffset)) {
			    break;
			}
		    }
		}
	    }
	    
	    // The end of the buffer fit before the bottom, so there is nothing left to scroll; the
	    // window returns to bottom-anchored drawing.
	    if (y <= (maxHeight + yoffset + yCharOffset)) {
		scrolling = false;
		refresh(true);
	    }
	} else {
	    // Walks from the last line upward from the bottom row. Wrapped chunks are drawn last chunk
	    // first, so the line still reads top to bottom, and the line that reaches the top margin
	    // becomes scrollIndex.
	    int y = yoffset + yCharOffset + maxHeight;
	    
	    if (text == null) {
		return;
	    }
	    
	    for (int i = text.length - 1; i >= 0; i--) {
		if (text[i] != null) {
		    if (text[i].length() > maxCharWidth) {
			int numLines = (text[i].length() / maxCharWidth);
			if ((text[i].length() % maxCharWidth) > 0) {
			    numLines++;
			}
			String[] strs = new String[numLines];
			String str = text[i];
			
			for (int j = 0; j < strs.length; j++) {
			    try {
				strs[j] = str.substring(0, maxCharWidth);
				str = str.substring(maxCharWidth);
			    } catch (StringIndexOutOfBoundsException e) {
				strs[j] = str;
			    }
			}
			
			for (int j = strs.length - 1; j >= 0; j--) {
			    g.drawString(strs[j], xoffset + xCharOffset, y);
			    y -= fixedFontHeight;
			    if (y <= (yoffset + yCharOffset)) {
				break;
			    }
			}
		    } else {
			g.drawString(text[i], xoffset + xCharOffset, y);
			y -= fixedFontHeight;
		    }
		    if (y <= (yoffset + yCharOffset)) {
			scrollIndex = i;
			break;
		    }
		}
	    }
	    
	    // y is still below the top margin after drawing, so the whole buffer fit; scrollIndex then
	    // points one page of scroll lines above the end.
	    if (y > (yoffset + yCharOffset)) {
		scrollIndex = 
		    text.length - props.getInteger("scroll_lines");
	    }

	    // Draw cursor on the bottom line of the window
	    int min_y = yoffset + yCharOffset + (fixedFontHeight * 
		    (getMaxCharHeight(fixedFontHeight) - 1));

	    // XOR against the background makes the fill invert the cell: background pixels become the
	    // foreground color and glyph pixels become the background.
	    if (drawCursor) {
		g.setXORMode(bgColor);
		if (text[cursorY] != null && text[cursorY].length() > maxCharWidth) {
		    int numLines = (text[cursorY].length() / maxCharWidth);
		    if ((text[cursorY].length() % maxCharWidth) > 0) {
			numLines++;
		    }
		    
		    // cursorRow is the wrapped row of the cursor counted from 1; the cursor row is then drawn
		    // numLines - cursorRow rows above the bottom.
		    int cursorRow = cursorX / maxCharWidth;
		    if (cursorRow != numLines) {
			cursorRow++;
		    }
		    
		    int cursorColumn = cursorX % maxCharWidth;
		    // A cursor just past a line that exactly fills its last row: 160 characters at 80
		    // columns with cursorX 160 give numLines 2, cursorRow 2 and column 0. A half-width bar
		    // is drawn after column 79 instead of on a new row.
		    if (cursorX == text[cursorY].length() && cursorColumn == 0 && cursorX != 0) {
			g.fillRect((cursorColumn + (maxCharWidth - 1)) * fixedFontWidth + xCharOffset + xoffset + 1,
				   min_y - (numLines - cursorRow) * fixedFontHeight,
				   fixedFontWidth / 2,
				   fixedFontHeight);
			return;
		    } else {
			// For example, 100 characters with cursorX 30 give numLines 2 and cursorRow 1, so the
			// block is at column 30, one row above the bottom.
			g.fillRect(cursorColumn * fixedFontWidth + xCharOffset + xoffset, 
				   min_y - (numLines - cursorRow) * fixedFontHeight + 2,
				   fixedFontWidth, 
				   fixedFontHeight);
			return;
		    }
		}
		
		g.fillRect(cursorX * fixedFontWidth + xCharOffset + xoffset, min_y + 2, fixedFontWidth, fixedFontHeight);
	    }
	}
    }

    /**
     * An optional first argument names a props file. The main thread then reads the session's
     * output byte by byte until the stream ends or fails, and repaints after each byte.
     */
    public static void main(String[] args) {
	Props props = new Props();
	if (args.length > 0) {
	    props = Props.loadProps(args[0]);
	}
	JerminalWindow window = new JerminalWindow(props);
	try {
	    // What the window writes is the session's input; what the session writes, the window reads
	    PipedOutputStream windowOut = new PipedOutputStream();
	    PipedOutputStream sessionOut = new PipedOutputStream();
	    window.jerminalOut = windowOut;
	    window.jerminalIn = new PipedInputStream(sessionOut);
	    window.jerminal = new JerminalSession(new PipedInputStream(windowOut), sessionOut, props, true, true);
	    window.keyListener = new JerminalKeyListener(window);
	    window.addKeyListener(window.keyListener);
	    // The session starts before the read loop, which blocks until the session writes.
	    window.jerminal.start();

	    int c;
	    while ((c = window.jerminalIn.read()) != -1) {
		if (c == '\n') {
		    window.makeNewLine();
		} else if (c == '\t') {
		    window.insertTab();
		} else if (c == 7) {
		    window.visualBeep();
		} else {
		    // Printable bytes overwrite the cell at the cursor and advance one column.
		    window.overwriteAtCursor((char)c);
		    window.moveCursorX(1);
		}
		window.refresh(true);
	    }
	} catch (Exception e) {
	    // The pipe breaks once the session's thread has ended
	}
	// Closing also ends the process when exitOnClose is true.
	window.windowClosing(null);
    }

    /**
     * Both print and error write to standard output; only the bracket style of the prefix tells
     * them apart.
     */
    public void print(String s) {
	System.out.println("[JerminalWindow] " + s);
    }

    public void error(String s) {
	System.out.println("{JerminalWindow} " + s);
    }

    public void error(String s, Exception e) {
	System.out.println("{JerminalWindow} " + s + " : " + e);
	e.printStackTrace();
    }
}
