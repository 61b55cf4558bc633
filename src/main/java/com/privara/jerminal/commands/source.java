/*
 * Runs a file of session commands. The first argument is resolved to a File, and each non-blank
 * line is echoed with print and then handed to the session's evaluate, in file order. It returns
 * an error string when no file is named and null otherwise. Read failures go to error.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;
import com.privara.jerminal.UnauthorizedAccessException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class source extends UnixFileCommand {

	public source(JerminalSession jerminal) throws UnauthorizedAccessException {
		super(jerminal);
		commandString = "source";
		helpString =
"This command reads a file from the local file system and evaluates it line "+
"by line. The evaluated command is printed out by the source command before "+
"it is evaluated.\n\n"+
"Synopsis:\n"+

"  source [source file]\n\n";
	}
	
	public Object evaluate(Vector arguments) {
		String retval = null;
		if (help(arguments))
			return helpString+"\n";
		if (arguments.size() == 0) {
			retval = new String("Invalid argument");
		}
		else {
			File infile = resolve((String) arguments.elementAt(0));
			//Open the file
			BufferedReader buf = null;
			try {
				buf = new BufferedReader( new FileReader( infile ) );
				String line = buf.readLine();
				while ( line != null ) {
					// Whitespace-only lines are skipped, so they are neither echoed nor evaluated.
					if (line.trim().length() > 0) {
						print(line);
						// Each line is evaluated before the next one is read, so a later line sees
						// the effects of earlier ones.
						jerminal.evaluate(line);
					}
					line = buf.readLine();
				}
			}
			catch(Exception e) {
				// An exception ends the loop at that point, and lines already evaluated are not
				// undone.
				error("Could not source file "+arguments.elementAt(0), e);
			}
			try {
				// If opening failed, buf is still null here, and the empty catch absorbs the
				// resulting exception.
				buf.close();
			}
			catch (Exception e) {
			}
		}
		return retval;
	}	
}
