/*
 * Deletes the files and directories named as arguments. evaluate collects the flags -r, -i, -ri
 * and -ir from any position, expands '*' wildcards into resolved File targets, and hands each
 * target to removeDir. removeDir deletes depth-first; in interactive mode it writes a prompt to
 * the session output and reads the answer from the session input. Each failure is reported through
 * error() and processing continues with the next file. Null is returned unless no arguments were
 * given.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;
import com.privara.jerminal.UnauthorizedAccessException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Vector;

import kinetoscope.io.WildCardFilenameFilter;

public class rm extends UnixFileCommand {

	/**
	 * constructor rm
	 */
	public rm(JerminalSession jerminal) throws UnauthorizedAccessException {
		super(jerminal);

		commandString = "rm";
		helpString = 
		   "This command removes files and directories from the local file system. "
		 + "There are two flags which the rm command will accept: the <i>r</i> flag and the <i>i</i> flag. "
		 + "The 'r' flag tells the rm command to recurse through directories and subdirectories when removing "
		 + "(this could be dangerous!). The 'i' flag will make the rm command ask for a confirmation before deleting "
		 + "anything."
		 + "\n\n"
		 + "Synopsis:\n"
		 + "  rm (flags) [pathname1] (pathname2) (pathname3) ...\n"
		 + "This removes [pathname1] and if they exist, (pathname2) and (pathname3). The rm command will assume all the "
		 + "arguments are pathnames and are to be removed. "
		 + "\n\n"
		 ;

	}
	
	
	/**
	 * Children are removed before their parent because File.delete() only removes empty
	 * directories. A path that is not a real directory goes to the single-delete branch at the
	 * end.
	 */
	protected void removeDir(File dir, boolean interrogate) {
		
		OutputStream os = jerminal.getOutputStream();
		InputStream is = jerminal.getInputStream();

		// A symbolic link to a directory fails this test. It is therefore deleted as a link, and
		// the tree it points to is left alone.
		if (dir.isDirectory() && !Files.isSymbolicLink(dir.toPath())) {
			// first get the list of files and remove them
			String[] list = dir.list();
			
			// this directory isn't an empty directory. Clear out its contents
			if (list != null && list.length > 0) {
				
				// remove all the files in this directory
				for (int index = 0; index < list.length; index++) {
					File child = new File(dir, list[index]);
					if (child.isDirectory()) {
						// Recursion goes into child directories; a link to one is removed as a
						// link, without following it.
						removeDir(child, interrogate);
					}
					else {
						if (interrogate) {
							try {
								os.write(("remove " + child + "? (y/n) ").getBytes());
								os.flush();
								// The first byte read is the answer and the second consumes the
								// line end. For example, typing "y" then Enter deletes the file,
								// and any other first character leaves it in place.
								char answer = (char)is.read();
								is.read();				
								if (answer == 'y') {
									// delete() reports failure through its return value, not by throwing
									if (!child.delete()) {
										error("Could not delete file " + child, null);
									}
								}
							}
							catch (Exception e) {
								error("Could not delete file " + child, null);
							}
						}
						else {
							try {
								if (!child.delete()) {
									error("Could not delete file " + child, null);
								}
							}
							catch (Exception e) {
								error("Could not delete file " + child, null);
							}
						}
					}
				}
			}
				
			// then remove this directory
			if (interrogate) {
				try {
					os.write(("remove " + dir + "? (y/n) ").getBytes());
					os.flush();
					char answer = (char)is.read();
					is.read();				
					if (answer == 'y') {
						if (!dir.delete()) {
							error("Could not delete directory " + dir, null);
						}
					}
				}
				catch (Exception e) {
					error("Could not delete directory " + dir, null);
				}
			}
			else {
				try {
					if (!dir.delete()) {
						error("Could not delete directory " + dir, null);
					}
				}
				catch (Exception e) {
					error("Could not delete directory " + dir, null);
				}
			}
		}
		
		// this is a file
		else {
			// This handles plain files, symbolic links, and paths that do not exist. A missing
			// path makes delete() return false, which is reported as an error.
			if (interrogate) {
				try {
					os.write(("remove " + dir + "? (y/n) ").getBytes());
					os.flush();
					char answer = (char)is.read();
					is.read();				
					if (answer == 'y') {
						if (!dir.delete()) {
							error("Could not delete file " + dir, null);
						}
					}
				}
				catch (Exception e) {
					error("Could not delete file " + dir, null);
				}
			}
			else {
				try {
					if (!dir.delete()) {
						error("Could not delete file " + dir, null);
					}
				}
				catch (Exception e) {
					error("Could not delete file " + dir, null);
				}
			}
		}
		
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
			// An empty command line returns this message instead of deleting anything.
			if (arguments.size() == 0) {
				result = new String("Invalid argument\n");
			}
			else {
			
				boolean recursive = false;
				boolean interrogate = false;
				
				Vector targets = new Vector();
				for (int index = 0; index < arguments.size(); index++) {
					String currentArg = (String)arguments.elementAt(index);
					if (currentArg.equals("-r")) {
						recursive = true;
					}
					
					else if (currentArg.equals("-i")) {
						interrogate = true;
					}

					else if (currentArg.equals("-ri")) {
						recursive = true;
						interrogate = true;
					}
					else if (currentArg.equals("-ir")) {
						recursive = true;
						interrogate = true;
					}
					else {
					
						// This wildcard expansion matches ls: matches in the directory part are
						// added as separate resolved targets.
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
								error("Could not resolve: " + currentArg, null);
							}
						}
					
						else {
							targets.addElement(resolve(currentArg));
						}
					}
				}
				
				for (int index = 0; index < targets.size(); index++) {
					File dir = (File)targets.elementAt(index);
					// isDirectory() follows links. Without -r, a directory, or a link to one, is
					// refused, and neither it nor its contents are touched.
					if (dir.isDirectory() && recursive) {
						removeDir(dir, interrogate);						
					}
					else if (dir.isDirectory()) {
						error(dir + " is a directory. It will not be deleted nor will the files in it.", null);
					}
					else {
						removeDir(dir, interrogate);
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
