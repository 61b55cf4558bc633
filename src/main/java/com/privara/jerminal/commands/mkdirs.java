/*
 * Creates a directory at the resolved path of the first argument, including any missing parent
 * directories; any further arguments are ignored. It returns null on success, or a message string
 * otherwise.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;
import com.privara.jerminal.UnauthorizedAccessException;

import java.io.File;
import java.util.Vector;

public class mkdirs extends UnixFileCommand {

	/**
	 * constructor mkdirs
	 */
	public mkdirs(JerminalSession jerminal) throws UnauthorizedAccessException {
		super(jerminal);

		commandString = "mkdirs";
		helpString = 
		   "This command will create a directory tree on the local file system."
		 + "\n\n"
		 + "Synopsis:\n"
		 + "  mkdirs [directory name]"
		 + "\n\n"
		;
	}


	/**
	 * method evaluate
	 * @see com.privara.jerminal.commands.JerminalCommand#evaluate(java.util.Vector)
	 */
	public Object evaluate(Vector arguments) {
		
		String result = null;
		
		if (help(arguments)) {
			return helpString + "\n";
		}

		try {
			if (arguments.size() == 0) {
				result = new String("Invalid argument\n");
			}
			else {
				File dir = resolve(arguments.elementAt(0).toString());
				// exists() is also true for a regular file, so an existing file at that path gets
				// the same "already exists" message.
				if (dir.exists()) {
					result = new String("Directory tree " + dir + " already exists.");
				}
				else {
					// mkdirs() can return false after creating some of the parent directories, and
					// those stay in place.
					if (!dir.mkdirs()) {
						result = new String("Could not make directory tree: " + dir);
					}
				}
			}
			
		}
		catch (Exception e) {
			error("Could not create directory", e);
		}
		
		return result;
	}
}
