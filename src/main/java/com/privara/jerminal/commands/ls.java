/*
 * Lists directory contents, either of the session's current working directory (the File stored in
 * the props under "pwd") or of each pathname given. One pass over the arguments sets the
 * long-listing and hidden-file flags and turns every other argument into a resolved File target,
 * expanding a '*' in the last path component through WildCardFilenameFilter. A second stage
 * renders either pwd or every target into one newline-separated string. Long lines carry a
 * three-character d/r/w mode, the length, the modification date and the name. Any exception is
 * reported through error(), and null is returned.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;
import com.privara.jerminal.UnauthorizedAccessException;

import java.io.File;
import java.util.Date;
import java.util.Vector;

import kinetoscope.io.WildCardFilenameFilter;
import kinetoscope.util.Props;

public class ls extends UnixFileCommand {

	/**
	 * constructor ls
	 */
	public ls(JerminalSession jerminal) throws UnauthorizedAccessException {
		super(jerminal);

		commandString = "ls";
		helpString = 
		   "This command lists files and directories. There are two flags which you can use: the 'l' and the 'a' flags (flags are preceded by a '-' character). "
		 + "The 'l; flag will cause this command to give to a long (detailed) listing of the files and directories. "
		 + "The 'a' flag will display hidden files as well (files starting with the '.' character). "
		 + "Synopsis:\n"
		 + "  ls (flags)\n"
		 + "Displays the contents of your current working directory.\n"
		 + "\n"
		 + "  ls (flags) [pathname1] (pathname2) (pathname3) ...\n"
		 + "Displays the contents of [pathname1], and if they exist, the contents of (pathname2) and (pathname3). "
		 + "All the arguments given to the ls command will be interpreted as pathnames."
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
		// Fetched before the try so that the catch block can still use it for its message.
		Props props = jerminal.getProps();
		
		try {
			// no arguments, simple list of pwd
			if (arguments.size() == 0) {

				// Reached only when no arguments at all are given, so no flag can be set here.
				// Names starting with '.' are always skipped, and only plain names are printed.
				String[] list = ((File)props.getProperty("pwd")).list();
				StringBuffer sb = new StringBuffer();
				for (int index = 0; index < list.length; index++) {
					if (!list[index].startsWith(".")) {
						sb.append(list[index]);
						sb.append("\n");
					}
				}	
				return sb.toString();
			}
			
			// figure out if there are any targets on the command line
			boolean longlisting = false;
			boolean hiddenfiles = false;
			Vector targets = new Vector();
			// Flags are matched only by these four exact spellings and may appear anywhere on the
			// line. Any other dash form, such as "-lz", falls through and is resolved as a
			// pathname.
			for (int index = 0; index < arguments.size(); index++) {
				String currentArg = (String)arguments.elementAt(index);
				if (currentArg.equals("-l")) {
					longlisting = true;
				}
				else if (currentArg.equals("-a")) {
					hiddenfiles = true;
				}
				else if ((currentArg.equals("-al")) || 
				         (currentArg.equals("-la"))) {
					longlisting = true;
					hiddenfiles = true;					
				}
				else {
					
					if (filename(currentArg).indexOf("*") != -1) {
						File resolved = resolve(basename(currentArg));
						if (resolved.exists()) {
							String[] filelist = resolved.list(new WildCardFilenameFilter(filename(currentArg)));
							for (int fileIndex = 0; fileIndex < filelist.length; fileIndex++) {
								// add the filename to the current arg's basename (which is the current dir)
								targets.addElement(resolve(basename(currentArg) + jerminal.getProps().getString("path_separator") + filelist[fileIndex]));
							}
							
						}
						else {
							// A wildcard whose directory part does not exist is reported, but
							// scanning goes on with the remaining arguments.
							error("Could not resolve: " + currentArg, null);
						}
					}
					
					else {
						targets.addElement(resolve(currentArg));
					}
				}
			}

			// for each target, list what's in it unless it's a file then list only that file.
			File pwd = (File)props.getProperty("pwd");
			// Arguments that were all flags leave no targets, so pwd is listed with those flags
			// applied.
			if (targets.size() == 0) {
				StringBuffer sb = new StringBuffer();
				String[] list = pwd.list();
				if (longlisting) {
					for (int index = 0; index < list.length; index++) {
						// This reduces to showing a name when -a was given or when it does not
						// start with '.'.
						if ((hiddenfiles) || (!hiddenfiles && !list[index].startsWith("."))) {
							File current = new File(pwd, list[index]);
							// The mode column is built one character at a time. For example, a
							// readable but read-only plain file yields "-r-", followed by tab,
							// length, tab, date, tab and name.
							if (current.isDirectory()) {
								sb.append("d");
							}
							else {
								sb.append("-");
							}
							if (current.canRead()) {
								sb.append("r");
							}
							else {
								sb.append("-");
							}
							if (current.canWrite()) {
								sb.append("w");
							}
							else {
								sb.append("-");
							}
							sb.append("\t");
							sb.append(current.length());
							sb.append("\t");
							// Date.toString() formats the timestamp in the JVM's default time
							// zone.
							sb.append(new Date(current.lastModified()).toString());
							sb.append("\t");
							sb.append(list[index]);
							sb.append("\n");
						}
					}
				}
				else {
					for (int index = 0; index < list.length; index++) {
						if ((hiddenfiles) || (!hiddenfiles && !list[index].startsWith("."))) {
							sb.append(list[index]);
							sb.append("\n");
						}
					}	
					
				}
				
				return sb.toString();
			}
		
				
			// Output for all targets goes into one buffer with no header or blank line between
			// directories, so the listings of several directories run together.
			StringBuffer sb = new StringBuffer();
			// go through each target
			for (int index = 0; index < targets.size(); index++) {
				File target = (File)targets.elementAt(index);
			
				// list a directory
				if (target.isDirectory()) {
				
					// Entries of a directory target are printed by name only, relative to that
					// directory, in the same format as the pwd branch.
					String[] list = target.list();
					if (longlisting) {
						for (int listIndex = 0; listIndex < list.length; listIndex++) {
							if ((hiddenfiles) || (!hiddenfiles && !list[listIndex].startsWith("."))) {
								File current = new File(target, list[listIndex]);
								if (current.isDirectory()) {
									sb.append("d");
								}
								else {
									sb.append("-");
								}
								if (current.canRead()) {
									sb.append("r");
								}
								else {
									sb.append("-");
								}
								if (current.canWrite()) {
									sb.append("w");
								}
								else {
									sb.append("-");
								}
								sb.append("\t");
								sb.append(current.length());
								sb.append("\t");
								sb.append(new Date(current.lastModified()).toString());
								sb.append("\t");
								sb.append(list[listIndex]);
								sb.append("\n");
							}
						}
					}
					else {
						for (int listIndex = 0; listIndex < list.length; listIndex++) {
							if ((hiddenfiles) || (!hiddenfiles && !list[listIndex].startsWith("."))) {
								sb.append(list[listIndex]);
								sb.append("\n");
							}
						}	
					}
				}
			
				// list a file
				else {
					// A non-directory target prints itself rather than its contents.
					if (longlisting) {
						if (target.isDirectory()) {
							sb.append("d");
						}
						else {
							sb.append("-");
						}
						if (target.canRead()) {
							sb.append("r");
						}
						else {
							sb.append("-");
						}
						if (target.canWrite()) {
							sb.append("w");
						}
						else {
							sb.append("-");
						}
						sb.append("\t");
						sb.append(target.length());
						sb.append("\t");
						sb.append(new Date(target.lastModified()).toString());
						sb.append("\t");
						// The long form shows the canonical path rather than the text typed. For
						// example, "a/../b.txt" prints as its absolute canonical path.
						sb.append(target.getCanonicalPath());
						sb.append("\n");
					}
					else {
						// The short form prints File.toString(), which is the path exactly as
						// resolve() built it.
						sb.append(target.toString());
						sb.append("\n");					
					}
				}
			}
			
			return sb.toString();
			
		}
		catch (Exception e) {
			// The message uses the pwd property even when the failing listing was a named target.
			error("Could not list directory " + props.getString("pwd"), e);
		}
		
		return result;
		
	}	
}
