package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages the session's cache of command objects that are reused between invocations.
 */
public class rehash extends JerminalCommand {

	/**
	 * constructor rehash
	 */
	public rehash(JerminalSession jerminal) {
		super(jerminal);

		commandString = "rehash";
		helpString = 
		   "This command clears the list of cached commands. " 
		 + "Since jerminal commands are Objects and need to be instantiated in order to use them, the jerminal "
		 + "keeps a cache of the command Objects. The 'rehash' command will clear that cache and the command Objects "
		 + "are recached when they are issued to the jerminal."
		 + "\n\n"
		 + "Synopsis:<br>\n"
		 + "  rehash\n"
		 + "This clears the entire cache.\n"
		 + "\n"
		 + "  rehash [command name]\n"
		 + "This clears the cached command [command name] from the cache.\n"
		 + "\n"
		 + "  rehash [command name] [command Object]\n"
		 + "This clears the cached command [command name] and recaches it using the command Object [command Object]. "
		 + "This command assumes that you are passing a JerminalCommand of the appropriate class, otherwise, problems may result."
		 + "\n\n";
	}
	
	
	/**
	 * method evaluate
	 * @see com.privara.jerminal.commands.JerminalCommand#evaluate(java.util.Vector)
	 */
	public Object evaluate(Vector arguments) {
		
		if (help(arguments)) {
			return helpString + "\n";
		}

		if (arguments.size() == 0) {
			// Swaps in a new table rather than clearing the shared one, so any holder of the old
			// table keeps its entries.
			jerminal.cachedCommands = new Hashtable();
		}
		// if there is a single argument, then it's the commandname, use it to remove
		// the entry
		else if (arguments.size() == 1) {
			// An absent name is ignored by Hashtable.remove.
			jerminal.cachedCommands.remove((String)arguments.elementAt(0));	
		}
		// the command name is the first argument and the command Object is the second.
		// Use them to put the new item in
		else if (arguments.size() == 2) {
			// The object is stored without any type check; three or more arguments do nothing.
			jerminal.cachedCommands.put((String)arguments.elementAt(0), arguments.elementAt(1));
		}
		
		return null;
	}

}
