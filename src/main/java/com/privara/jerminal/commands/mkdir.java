/*
 * Creates one directory at the resolved path of the first argument; any further arguments are
 * ignored. It returns null on success, or a message when the path already exists or creation
 * fails.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;
import com.privara.jerminal.UnauthorizedAccessException;

import java.io.File;
import java.util.Vector;

public class mkdir extends UnixFileCommand {

	/**
	 * constructor mkdir
	 */
	public mkdir(JerminalSession jerminal) throws UnauthorizedAccessException {
		super(jerminal);

		commandString = "mkdir";
		helpString =
		   "This command will create a directory on the local file system."
		 + "\n\n"
		 + "Synopsis:\n"
		 + "  mkdir [directory name]"
		 + "\n\n"
		;		
	}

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
				if (dir.exists()) {
					result = new String("Directory " + dir + " already exists.");
				}
				else {
					// File.mkdir() creates only the last path component. It returns false, without
					// throwing, when the parent is missing or the directory cannot be created.
					if (!dir.mkdir()) {
						result = new String("Could not make directory: " + dir);
					}
				}
			}
			
		}
		catch (Exception e) {
			error("Could not create directory", e);
		}
		
		return result;
	}}
