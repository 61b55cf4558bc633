/*
 * Removes the alias named by the single argument from the session's classAliases and returns
 * whatever remove gives back.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Vector;

public class unaliasClass extends JerminalCommand {

	public unaliasClass(JerminalSession jerminal) {
		super(jerminal);
		commandString = "unaliasClass";
		helpString =
"This command removes a classname alias\n\n"+
"Synopsis:\n"+
"  unaliasClass [alias]\n"+
"Removes the classname alias who's name is [alias].\n\n";			
	}
	
	public Object evaluate(Vector arguments) {
		Object retval = null;
		if (help(arguments))
			return helpString+"\n";
		// Exactly one argument is accepted; zero or several get an invalid-argument message.
		if (arguments.size() == 1)
			retval = jerminal.classAliases.remove(arguments.elementAt(0));
		else {
			retval = new String("Invalid argument.\n");
		}
		return retval;
	}
}
