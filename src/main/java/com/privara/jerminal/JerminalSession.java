/*
 * A line-based command shell that runs over any input/output stream pair. run prints a prompt,
 * reads one line, stores it in a history or expands a "!" recall, and passes it to evaluate.
 * evaluate takes the first word as a command name and tokenizes the rest with parseArgs. It then
 * either builds a command class found through an ordered list of package prefixes, caching the
 * instance, or, when binary access is on, runs the line as a native process. All settings live in
 * the shared props object, which initProps and prompt fill with defaults and prompt reads to
 * expand its tokens. Registered listeners are notified around each command, binary run and session
 * exit.
 */
package com.privara.jerminal;

import com.privara.jerminal.commands.JerminalCommand;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import kinetoscope.util.ExecuteCommand;
import kinetoscope.util.Props;

public class JerminalSession implements Runnable {

	/**
	 * You can set stopRunning to true while JerminalSession
	 * is running to get it to gracefully exit.
	 */
	public boolean stopRunning;

	int sessionCounter;

  /**
   * The PrintStream that all content that should be sent to the user should go through
   */
  PrintStream localPrintStream;
  
	/**
	 * Command instances keyed by the exact name typed; once cached, the same object serves every
	 * later call with that name, so a command's fields persist between calls.
	 */
	public Hashtable        cachedCommands;

	/**
	 * Read only through allowFileAccess; nothing in this class tests it.
	 */
	boolean fileAccess;
	
  /**
   * Maps short names to fully qualified class names.
   */
  public Hashtable classAliases;

	/**
	 * true if commands that are not Jerminal commands may be run as native processes
	 */
	boolean binaryAccess;

  /**
   * true if we're hooking up exec streams to the EXEC command
   */
  boolean streamAccess;

	/**
	 * Set by start and cleared when run leaves its loop.
	 */
	Thread  runThread;
	
	// Here's the stuff that was passed in
	InputStream  in;
	OutputStream out;
	/**
	 * Shared with commands; prompt stores this session in it under "jerminal" so anything holding
	 * the props can reach the session.
	 */
	Props        props;

  /**
   * Package prefixes that are tried in order when looking up a command class
   */
  Vector commandPrefix;

	/**
	 * Leaves streamAccess false, so native commands have their output captured rather than piped
	 * live. initProps must run after props is assigned because it writes defaults into it.
	 */
	public JerminalSession (InputStream in, OutputStream out, Props props, boolean fileAccess, boolean binaryAccess) {
		this.in = in;
		this.out = out;
    this.localPrintStream = new PrintStream(out);
		this.props = props;
		this.fileAccess = fileAccess;
		this.binaryAccess = binaryAccess;
		stopRunning = false;
    listeners = new Vector();
		initProps();
	}

	/**
	 * Same as the other constructor, but streamAccess chooses between captured output and live
	 * piping for native commands.
	 */
	public JerminalSession (InputStream in, OutputStream out, Props props, boolean fileAccess, boolean binaryAccess, boolean streamAccess) {
		this.in = in;
		this.out = out;
    this.localPrintStream = new PrintStream(out);
		this.props = props;
		this.fileAccess = fileAccess;
		this.binaryAccess = binaryAccess;
    this.streamAccess = streamAccess;
		stopRunning = false;
    listeners = new Vector();
		initProps();
	}

  /**
   * Add a listener to be notified of commands starting/finishing execution,
   * binaries being run, etc.
   */
  public void addListener(JerminalListenerInterface jli) {
    // Vector.contains compares with equals, so an equal listener is not added twice and hears each
    // event once.
    if (listeners.contains(jli)) return;
    listeners.addElement(jli);
  }
  
  /**
   * Remove a listener
   */
  public void removeListener(JerminalListenerInterface jli) {
    listeners.removeElement(jli);
  }
  
  /**
   * A list of anything that's interested in events from this JerminalSession
   * These classes are notified by way of the methods included in 
   * JerminalListenerInterface.
   */
  public Vector listeners;
  
	public Props getProps () {
		return props;
	}



	/**
	 * The loop in run blocks on input, so it gets its own minimum-priority thread.
	 */
	public void start () {
		runThread = new Thread(this);
		runThread.setPriority(Thread.MIN_PRIORITY);
		runThread.setName("Jerminal");
		runThread.start();
	}

	/**
	 * Resets the prefix list, history and command cache on every call; classAliases is kept if it
	 * already exists.
	 */
	public void initProps () {
    commandPrefix = new Vector();
    commandPrefix.addElement("com.privara.jerminal.commands.");
		props.setDefault("home_directory", "/usr/tmp");
		props.setDefault("prompt", "Jerminal(@c)> ");
    props.setDefault("ignore_string", "#");
		props.setDefault("pwd", new File(props.getString("home_directory")));
    props.setDefault("path_separator_char", "/");
    props.setDefault("TERM", "vt100");
    
    // The configured list replaces the default prefix entirely, so the default commands package
    // must be listed again if it is still wanted.
    if (props.hasProperty("command_prefix_list")) {
      commandPrefix = commaToVector(props.getString("command_prefix_list"));
    }
    
		commandHistory = new Vector();
		cachedCommands = new Hashtable();
    if (classAliases == null) {
      classAliases = new Hashtable();
    }
    
    // Only the presence of the key matters, not its value.
    if (props.hasProperty("use_default_aliases")) {
      classAliases.put("String",         "java.lang.String");
      classAliases.put("Object",         "java.lang.Object");
      classAliases.put("StringBuffer",   "java.lang.StringBuffer");
      classAliases.put("Date",           "java.util.Date");
      classAliases.put("Vector",         "java.util.Vector");
      classAliases.put("Hashtable",      "java.util.Hashtable");
      classAliases.put("Props",          "kinetoscope.util.Props");
      classAliases.put("Pair",           "kinetoscope.util.Pair");
      classAliases.put("StringTools",    "kinetoscope.util.StringTools");
      classAliases.put("DebugTools",     "kinetoscope.util.DebugTools");
      classAliases.put("HTTPLoader",     "kinetoscope.net.HTTPLoader");
      classAliases.put("JAK",            "com.privara.jak.JAK");
      classAliases.put("JerminalSession","com.privara.jerminal.JerminalSession");
    }
	}

	public void run () {
		int read;

		try {
			localPrintStream.println("Welcome to Jerminal v0.2\n");
		} catch (Exception ioe) {
			error("Could not write to OutputStream: ", ioe);
		}

		// stopRunning is only checked between lines, so setting it takes effect once the current
		// blocking read returns.
		while (!stopRunning) {
			try {
				prompt();

				// Bytes are read one at a time and each is cast to char, so a multi-byte character
				// arrives as several chars; a trailing carriage return stays in the line until
				// evaluate trims it.
				String line = "";
				read = in.read();
				char c = (char)read;
				while (c != '\n' && read != -1) {
          if (props.hasProperty("local_echo"))
            localPrintStream.print(c);
					line += c;
					read = in.read();
					c = (char)read;
				}
				// At end of input, any partial line without a newline is discarded and the streams
				// are dropped before leaving the loop.
				if (read == -1) {
					in = null;
					out = null;
          localPrintStream = null;
					break;
				}
        if (props.hasProperty("local_echo"))
          localPrintStream.println();
				// A "!" line is replaced by the recalled command and is not itself recorded, so
				// repeated recalls don't fill the history.
				if (line.trim().startsWith("!")) {
					line = getHistoryCommand(line.trim().substring(1));
					if (line == null) {
						localPrintStream.println("Command not found");
						continue;
					}
					else {
						localPrintStream.println("! -> " + line);
					}
				}
				else if (line.trim().length() > 0) {
					// Newest entry sits at index 0. prompt has already set history_size before the
					// first read, to "50" by default; inserting the 51st line makes the size 51,
					// so index 50, the oldest, is removed.
					commandHistory.insertElementAt(line, 0);
					if (commandHistory.size() > props.getInteger("history_size")) {
						commandHistory.removeElementAt(props.getInteger("history_size"));
					}
				}
				// evaluate returns null for blank and ignored lines, so nothing is printed for
				// them.
				Object evalReturn = evaluate(line);
				if (evalReturn != null) {
					localPrintStream.print(evalReturn.toString());
          localPrintStream.flush();
				}
			} catch (Exception ioe) {
				// Any failure while handling a line is reported and the loop goes on to the next
				// prompt.
				error("Exception in run, ", ioe);
			}
		}

    // Each listener's exception is swallowed so one failing listener cannot stop the others being
    // told.
    runThread = null;
    // notify listeners that we've killed ourselves
    for (int i = 0; i < listeners.size(); ++i) {
      try {
        ((JerminalListenerInterface)listeners.elementAt(i)).notifyJerminalExiting();
      } catch (Exception e) { }
    }
	}

	/**
	 * the things in this vector are the things that the user has typed so far
	 */
	public Vector commandHistory;


	/**
	 * If the user typed a ! as part of their command then we should look through
	 * the vector of previous commands and dig up the most recent one that
	 * starts with the same string, so if you have typed:
	 * 
	 *   ls -l u*
	 *   ll
	 *   cd /opt/salsa
	 *   cd java
	 *   cd /java/bin
	 * 
	 * Then ! would translate to cd /java/bin, !ll would translate to ll, 
	 * !ls would be ls -l u*
	 * 
	 */
	public String getHistoryCommand (String command) {
		// Scans from index 0, the newest entry, and the first prefix match wins. With history ["cd
		// java", "cd /opt"], "cd" gives "cd java". An empty prefix gives the newest entry, or null
		// when the history is empty.
		String found = null;
		if (command == null || command.length() == 0) {
			if (commandHistory.size() == 0) {
				return null;
			}
			found = commandHistory.elementAt(0).toString();
			return found;
		}
		for (int i = 0; i < commandHistory.size(); i++) {
			String c = (String)commandHistory.elementAt(i);
			if (c.startsWith(command)) {
				found = c;
				break;
			}
		}
		return found;
	}
  
  /**
   * The class aliases hashtable takes in command-like-words and returns
   * fully qualified class names
   */
  public String getAliasedClass(String command) {
    // Names with no alias come back unchanged.
    String mappedClass = command;
    if (classAliases.containsKey(command)) {
      mappedClass = (String)classAliases.get(command);
    }
    return mappedClass;
  }
	
	public boolean allowFileAccess() {
		return fileAccess;
	}
	
	public boolean allowBinaryAccess() {
		return binaryAccess;
	}
	
	public OutputStream getOutputStream() {
		return out;
	}
	
	public InputStream getInputStream() {
		return in;
	}

	/**
	 * Called before every line, so props a command removed are restored to their defaults before
	 * the next prompt, and streams or tables set to null are rebuilt.
	 */
	protected void prompt () {
    if (localPrintStream == null)
      try { localPrintStream = new PrintStream(out); } catch (Exception e) { }
		if (cachedCommands == null)
			cachedCommands = new Hashtable();
    if (classAliases == null)
      classAliases = new Hashtable();
    if (!props.hasProperty("home_directory"))
      props.setProperty("home_directory", "/usr/tmp");
    if (!props.hasProperty("pwd")) {
			props.setProperty("pwd", new File(props.getString("home_directory")));
		}
		if (!props.hasProperty("jerminal")) {
			props.setProperty("jerminal", this);
		}
		if (!props.hasProperty("history_size")) {
			props.setProperty("history_size", "50");
		}
		// Tokens: @c counter, @T 24-hour time, @t 12-hour time, @D full working directory, @d
		// working directory with the home directory shown as "~". Each loop replaces every
		// occurrence of its token.
		String promptStatement = props.getString("prompt");
		if (promptStatement.length() == 0) {
			promptStatement = "Jerminal (@c)> ";
		}
		int pos;
		while ((pos = promptStatement.indexOf("@c")) != -1) {
			promptStatement = promptStatement.substring(0, pos) + sessionCounter + promptStatement.substring(pos + 2);
		}
		// Minutes are not padded here: 9:05 shows as "9:5".
		while ((pos = promptStatement.indexOf("@T")) != -1) {
			Calendar cal = Calendar.getInstance();
			String date = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
			promptStatement = promptStatement.substring(0, pos) + date + promptStatement.substring(pos + 2);
		}
		// Hours above 12 subtract 12 and hour 0 becomes 12: 13:07 gives "1:07pm", 0:30 gives
		// "12:30am", 12:05 gives "12:05pm", 9:45 gives "9:45am".
		while ((pos = promptStatement.indexOf("@t")) != -1) {
			Calendar cal = Calendar.getInstance();
			String timeStr = "";
			if (cal.get(Calendar.HOUR_OF_DAY) > 12) {
				if (cal.get(Calendar.MINUTE) < 10) {
					timeStr = (cal.get(Calendar.HOUR_OF_DAY) - 12) + ":0" + cal.get(Calendar.MINUTE) + "pm";
				}
				else {
					timeStr = (cal.get(Calendar.HOUR_OF_DAY) - 12) + ":" + cal.get(Calendar.MINUTE) + "pm";
				}
			}
			else if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
				if (cal.get(Calendar.MINUTE) < 10) {
					timeStr = "12" + ":0" + cal.get(Calendar.MINUTE) + "am";
				}
				else {
					timeStr = "12" + ":" + cal.get(Calendar.MINUTE) + "am";
				}
			}
			else {
				if (cal.get(Calendar.MINUTE) < 10) {
					timeStr = cal.get(Calendar.HOUR_OF_DAY) + ":0" + cal.get(Calendar.MINUTE) + (cal.get(Calendar.HOUR_OF_DAY) == 12 ? "pm" : "am");
				}
				else {
					timeStr = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + (cal.get(Calendar.HOUR_OF_DAY) == 12 ? "pm" : "am");
				}
			}
			promptStatement = promptStatement.substring(0, pos) + timeStr + promptStatement.substring(pos + 2);
		}
		while ((pos = promptStatement.indexOf("@D")) != -1) {
			promptStatement = promptStatement.substring(0, pos) + props.getString("pwd") + promptStatement.substring(pos + 2);
		}
		// A trailing separator is cut from the home directory, then its first occurrence in pwd
		// becomes "~": home "/home/u/" and pwd "/home/u/src" give "~/src".
		while ((pos = promptStatement.indexOf("@d")) != -1) {
			String cut = props.getString("pwd");
			String home_dir = props.getString("home_directory");
			String tmp;
			if (cut.indexOf(home_dir) != -1) {
				if (home_dir.charAt(home_dir.length() - 1) == '/' ||
						home_dir.charAt(home_dir.length() - 1) == '\\') {
					home_dir = home_dir.substring(0, home_dir.length() - 1);
				}
				tmp = cut.substring(0, cut.indexOf(home_dir));
				tmp += "~";
				tmp += cut.substring(cut.indexOf(home_dir) + home_dir.length());
				cut = tmp;
			}
			promptStatement = promptStatement.substring(0, pos) + cut + promptStatement.substring(pos + 2);
		}
    try {
      localPrintStream.print(promptStatement);
      localPrintStream.flush();
		} catch (Exception ioe) {
			error("Could not write prompt ", ioe);
    }
  
		// Incremented after printing, so @c shows the number of prompts shown before this one.
		sessionCounter++;
	}
	
  /**
   * Parses a line into a command name and its arguments, then runs it.
   */
	public Object evaluate (String command) {
		command = command.trim();
		// Returned when an exception occurs before any branch assigns result.
		Object result = new String("Invalid command: " + command + "\n");

    // Lines starting with the ignore string, "#" by default, are treated as comments.
    if (props.hasProperty("ignore_string"))
      if (command.startsWith(props.getString("ignore_string")))
        return null;

    if (command.length() == 0)
      return null;
      
		String className = null;

		// The line is trimmed and non-empty here, so charAt(0) exists and is not whitespace; the
		// scan stops at the first whitespace or the end of the line.
		int spaceIndex = 0;
    char c = command.charAt(spaceIndex);
		while (!Character.isWhitespace(c)) {
			spaceIndex++;
			if (spaceIndex >= command.length()) {
				spaceIndex = command.length();
				break;
      }
    	c = command.charAt(spaceIndex);
		}
		className = command.substring(0, spaceIndex);
		// Arguments are parsed before the command is looked up, so %...% substitutions in them run
		// even when the command turns out not to exist.
		Vector args = parseArgs(command.substring(spaceIndex).trim());
		if (className != null && className.trim().length() != 0) {
      try {
        JerminalCommand jermCommand = null;
        if (!cachedCommands.containsKey(className)) {
          Class  commandClass = null;
          int searchIndex = 0;
          // Prefixes are tried in order and the first class that loads wins; a failed load moves
          // on to the next prefix. With prefixes "a." and "b." and the name "ls", "a.ls" is tried
          // before "b.ls". The name is case-sensitive as typed.
          while (searchIndex < commandPrefix.size()) {
            try {
              String searchPrefix = (String)commandPrefix.elementAt(searchIndex);
              commandClass = Class.forName(searchPrefix + className);
            } catch (Exception e) {
              ++searchIndex;
              continue;
            }
            break;
          }
          if (commandClass != null) {
            // The class needs a public constructor taking a JerminalSession. If construction or
            // the cast fails, the outer catch handles it, nothing is cached and the "Invalid
            // command" text is returned.
            jermCommand = (JerminalCommand)commandClass.getConstructor(JerminalSession.class).newInstance(this);
          }
          if (jermCommand != null) {
            // Only successful instances are cached, so an unknown name is searched again on each
            // use.
            cachedCommands.put(className, jermCommand);
          }
        }
        else {
          jermCommand = (JerminalCommand)cachedCommands.get(className);
        }
        // found one, let's go
        if (jermCommand != null) {
          for (int i = 0; i < listeners.size(); ++i) {
            try {
              ((JerminalListenerInterface)listeners.elementAt(i)).notifyExecutingCommand(jermCommand.toString());
            } catch (Exception e) { }
          }
          // Whatever the command returns becomes the result; null prints nothing.
          result = jermCommand.evaluate(args);
          for (int i = 0; i < listeners.size(); ++i) {
            try {
              ((JerminalListenerInterface)listeners.elementAt(i)).notifyFinishedExecutingCommand(jermCommand.toString());
            } catch (Exception e) { }
          }
        }
        // otherwise, if binaries are allowed, run the line as a native process
        else if (binaryAccess) {
          String otherCommand = className;
          // The argv array is the name followed by each argument through String.valueOf, so a null
          // argument, such as an unset $name$, becomes "null".
          String[] commandArgs = new String[args.size() + 1];
          commandArgs[0] = className;
          for (int i = 0; i < args.size(); ++i) {
            otherCommand += " " + args.elementAt(i);
            commandArgs[i + 1] = String.valueOf(args.elementAt(i));
          }
          // tell any listeners that we're running a binary
          for (int i = 0; i < listeners.size(); ++i) {
            try {
              ((JerminalListenerInterface)listeners.elementAt(i)).notifyRunningBinary();
            } catch (Exception e) { }
          }
          
          // This message stays the result in streaming mode, where output goes straight to out.
          result = new String("Attempted to execute command: " + otherCommand + "\n");
          // just run it, no checks!!
          if (!streamAccess) {
            // TERM, PWD and HOME from props are laid over this program's environment, and pwd also
            // becomes the process's working directory.
            String[] envSettings = new String[3];
            envSettings[0] = "TERM=" + props.getString("TERM");
            envSettings[1] = "PWD=" + props.getString("pwd");
            envSettings[2] = "HOME=" + props.getString("home_directory");
            ExecuteCommand exec = new ExecuteCommand(commandArgs);
            exec.environment = processEnvironment(envSettings);
            exec.directory = new File(props.getString("pwd"));
            StringBuffer processOut = new StringBuffer();
            StringBuffer processErr = new StringBuffer();
            exec.processOut = processOut;
            exec.processErr = processErr;
            exec.waitForProcess = true;
            exec.finishedWaitTime = 1500;
            try {
              exec.run();
              // Standard output, then two newlines, then standard error.
              result = (processOut.toString() + "\n\n" + processErr.toString());
            } catch (Exception e) {
              error("Could not execute command: " + otherCommand, e);
              result = new String("Could not execute command: " + otherCommand + "\n");
            }
          }
          else {
            // copy our input to the process and the process output to our output
            String[] envSettings = new String[3];
            envSettings[0] = "TERM=" + props.getString("TERM");
            envSettings[1] = "PWD=" + props.getString("pwd");
            envSettings[2] = "HOME=" + props.getString("home_directory");
            try {
              Process p = Runtime.getRuntime().exec(commandArgs, processEnvironment(envSettings), new File(props.getString("pwd")));
              Object waitObject = new Object();
              // r1 copies session input to the process's stdin, r2 copies the process's stdout to
              // out, and r3 copies stderr to out. r3 has its own sync object that nothing waits
              // on, so only r1 or r2 ending wakes this thread.
              StreamReader r1 = new StreamReader(this, in, p.getOutputStream(), waitObject);
              StreamReader r2 = new StreamReader(this, p.getInputStream(), out, waitObject);
              StreamReader r3 = new StreamReader(this, p.getErrorStream(), out, new Object());
              p.getOutputStream().flush();
              r1.printStuff = true;
              r1.start();
              r2.start();
              r3.start();
              try {
                synchronized(waitObject) {
                  // Blocks until r1 or r2 exits, whether stopped, idle for more than ten polls, or
                  // failing; an idle stdin copier alone ends the wait.
                  waitObject.wait();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              // Once woken, all three copiers are told to stop and the process is destroyed, even
              // if it is still running.
              r1.stopRunning = true;
              r2.stopRunning = true;
              r3.stopRunning = true;
              p.destroy();
            } catch (Exception e) {
              error("Error attempting to execute command: " + otherCommand, e);
            }
          }
          for (int i = 0; i < listeners.size(); ++i) {
            try {
              ((JerminalListenerInterface)listeners.elementAt(i)).notifyFinishedRunningBinary();
            } catch (Exception e) { }
          }
        }
        // return a message that the command wasn't found
        else {
          // Reached when no command class was found and native processes are not allowed.
          result = new String("Command " + className + " not found\n");
          for (int i = 0; i < listeners.size(); ++i) {
            try {
              ((JerminalListenerInterface)listeners.elementAt(i)).notifyInvalidCommand();
            } catch (Exception e) { }
          }
        }
      } catch (Exception e) {
        error("Error in evaluate ", e);
      }
    }
    return result;
	}

	/**
	 * Splits on whitespace outside double quotes and handles backslash escapes. $name$ becomes the
	 * prop value, %cmd% becomes the result of evaluating cmd, and $%name%$ evaluates the prop's
	 * value as a command. The same four-way substitution appears at each place a token ends, so a
	 * change must be made in all four.
	 */
	protected Vector parseArgs (String command) {
		Vector result = new Vector();
		
		boolean quoted = false;
		String curString = "";
		char c;
		boolean escapeNext = false;
		boolean isUDF = false;
		boolean isENV = false;

		for (int i = 0; i < command.length(); i++) {
			c = command.charAt(i);
			
			// Each unescaped '$' toggles the flag wherever it appears in a token: "a$b$c" toggles
			// twice and yields the literal "abc", while "$home_directory$" yields the prop object
			// itself.
			if (c == '$') {
				if (escapeNext) {
					curString += "$";
					escapeNext = false;
				}
				else {
					isENV = !isENV;
				}
			}
			else if (c == '%') {
				if (escapeNext) {
					curString += "%";
					escapeNext = false;
				}
				else {
					isUDF = !isUDF;
				}
			}
			else if (c == '(') {
				if (escapeNext) {
					curString += "(";
					escapeNext = false;
				}
				else {
					curString += "(";
				}
			}
			else if (c == ')') {
				if (escapeNext) {
					curString += ")";
					escapeNext = false;
				}
				else {
					curString += ")";
				}
			}
			else if (c == '\"') {
				// A closing quote ends the token even if it is empty, so "" adds an empty string.
				if (quoted && !escapeNext) {
					if (isENV && !isUDF) {
						result.addElement(props.getProperty(curString));
						isENV = false;
					}
					else if (isUDF && isENV) {
						String evalCommand = props.getString(curString);
						result.addElement(evaluate(evalCommand));
						isUDF = false;
						isENV = false;
					}
					else if (isUDF && !isENV) {
						result.addElement(evaluate(curString));
						isUDF = false;
					}
					else {
 						result.addElement(curString);
					}
					curString = "";
					quoted = false;
				}
				else if (escapeNext) {
					curString += "\"";
				}
				else if (!quoted) {
					if (!curString.equals("")) {
						if (isENV && !isUDF) {
							result.addElement(props.getProperty(curString));
							isENV = false;
						}
						else if (isUDF && isENV) {
							String evalCommand = props.getString(curString);
							result.addElement(evaluate(evalCommand));
							isUDF = false;
							isENV = false;
						}
						else if (isUDF && !isENV) {
							result.addElement(evaluate(curString));
							isUDF = false;
						}
						else {
							result.addElement(curString);
						}
						curString = "";
					}
					quoted = true;
				}
				escapeNext = false;
			}
			else if (Character.isWhitespace(c)) {
				if (quoted) {
					curString += c;
				}
				else {
					if (!curString.equals("")) {
						if (isENV && !isUDF) {
							result.addElement(props.getProperty(curString));
							isENV = false;
						}
						else if (isUDF && isENV) {
							String evalCommand = props.getString(curString);
							result.addElement(evaluate(evalCommand));
							isUDF = false;
							isENV = false;
						}
						else if (isUDF && !isENV) {
							result.addElement(evaluate(curString));
							isUDF = false;
						}
						else {
							result.addElement(curString);
						}
						curString = "";
					}
				}
				escapeNext = false;
			}
			else if (c == '\\') {
				if (escapeNext) {
					curString += "\\";
					escapeNext = false;
				}
				else {
					escapeNext = true;
				}
			}
			else if (escapeNext) {
				if (c == 'n') 
					curString += "\n";
				else if (c == 't') 
					curString += "\t";
				else if (c == 'b') 
					curString += "\b";
				else if (c == 'f') 
					curString += "\f";
				escapeNext = false;
			}
			else {
				curString += c;
				escapeNext = false;
			}			
		}
		
		// An unclosed quote still emits what it collected, with the same substitution.
		if (!curString.equals("")) {
			if (isENV && !isUDF) {
				result.addElement(props.getProperty(curString));
				isENV = false;
			}
			else if (isUDF && isENV) {
				String evalCommand = props.getString(curString);
				result.addElement(evaluate(evalCommand));
				isUDF = false;
				isENV = false;
			}
			else if (isUDF && !isENV) {
				result.addElement(evaluate(curString));
				isUDF = false;
			}
			else {
				result.addElement(curString);
			}
		}
		return result;
	}
	
	/**
	 * Always goes to System.out; it also goes to the session only when "verbose" is set.
	 */
	public void print (String s) {
		if (props.hasProperty("verbose")) {
			try {
				localPrintStream.println("JerminalSession: " + s);
				localPrintStream.flush();
			} catch (Exception e) {
			}
		}
		System.out.println("JerminalSession: " + s);
	}

	/**
	 * Always logs to System.err. It echoes to the session only when "print_errors" is set, with
	 * the stack trace when showStackTracesOnJerm is true.
	 */
	public void error (String s, Exception e) {
    if (props.hasProperty("print_errors")) {
      try {
        if (e != null) {
          localPrintStream.println("JerminalSession Error: " + s + " : " + e);
          if (showStackTracesOnJerm) {
            e.printStackTrace(localPrintStream);
          }
          localPrintStream.flush();
        }
        else {
          localPrintStream.println("JerminalSession Error: " + s);
          localPrintStream.flush();
        }
      } catch (Exception e2) { }
    }
		if (e != null) {
			System.err.println("JerminalSession Error: " + s + " : " + e);
			e.printStackTrace(System.err);
		}
		else {
			System.err.println("JerminalSession Error: " + s);
		}
	}
  boolean showStackTracesOnJerm = true;
  
  /**
   * This program's environment with the given name=value pairs set over it, for native processes
   */
  String[] processEnvironment (String[] set) {
    // Each entry must contain '=' and is split at the first one, so "PWD=/a=b" sets PWD to "/a=b".
    // Entries come out in Hashtable enumeration order.
    Hashtable env = new Hashtable(System.getenv());
    for (int i = 0; i < set.length; ++i) {
      env.put(set[i].substring(0, set[i].indexOf('=')), set[i].substring(set[i].indexOf('=') + 1));
    }
    String[] result = new String[env.size()];
    int i = 0;
    for (Enumeration e = env.keys(); e.hasMoreElements(); ++i) {
      Object name = e.nextElement();
      result[i] = name + "=" + env.get(name);
    }
    return result;
  }

  /**
   * Splits on commas, trimming each piece; empty middle pieces stay and an empty last piece is
   * dropped. "a, b,,c," gives ["a", "b", "", "c"]. Null gives an empty vector.
   */
  public static Vector commaToVector (String p) {
    Vector v = new Vector();
    if (p != null) {
      try {
        int ndx;
  			while ((ndx = p.indexOf(",")) != -1) {
  		  	v.addElement(p.substring(0, ndx).trim());
  				p = p.substring(ndx + 1);
  			}
        if (p.trim().length() > 0)
  				v.addElement(p.trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return v;
  }
  
  /**
   * Starts a session on standard in/out, optionally loading props and
   * sourcing a startup script first.
   */
	public static void main (String argv[]) {
		Props props = new Props();
    if (argv.length > 0) {
      props = Props.loadProps(argv[0]);
    }
		JerminalSession js = new JerminalSession(System.in, System.out, props, true, true);
    // optionally source a startup script
    if (argv.length > 1) {
      js.evaluate("source " + argv[1]);
    }
    
		js.start();
	}
  
  /**
   * Copies bytes from one stream to another until stopped or idle for too
   * long, then wakes up anything waiting on the sync object.
   */
  static class StreamReader extends Thread {
    private JerminalSession session;
    public boolean stopRunning;
    public boolean printStuff;
    OutputStream out;
    InputStream  in;
    Object       sync;
    public StreamReader (JerminalSession session, InputStream in, OutputStream out, Object sync) {
      this.session = session;
      this.out = out;
      this.in  = in;
      this.sync = sync;
      stopRunning = false;
    }

    /**
     * Polls available() every 100 ms, copying up to 5000 bytes per read. More than ten idle polls
     * in a row, about 1.1 seconds, end the loop, and any data resets the count.
     */
    public void run () {
      int numberOfTimesWaited = 0;
      try {
        while (!stopRunning) {
          if (in.available() > 0) {
            byte[] b = new byte[5000];
            int count = in.read(b);
            out.write(b, 0, count);
            out.flush();
            numberOfTimesWaited = 0;
          }
          else {
            ++numberOfTimesWaited;
            Thread.sleep(100);
            // give up after more than ten idle waits in a row
            if (numberOfTimesWaited > 10) {
              break;
            }
          }
        }
      } catch (Exception e) {
        // Only the copier with printStuff set, the stdin one in evaluate, prints its failures.
        if (printStuff)
          e.printStackTrace();
      }
  
      // Runs on every exit path, so a waiter on sync is woken whether the copier stopped, went
      // idle or failed.
      try {
        synchronized (sync) {
          sync.notifyAll();
        }
      } catch (Exception e) { }
    }
  }
  
}
