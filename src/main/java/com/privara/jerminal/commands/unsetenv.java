/*
 * Deletes the variable named by the first argument from the session's Props and returns null. With
 * no arguments it returns an invalid-argument message instead.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Vector;

public class unsetenv extends JerminalCommand {

	public unsetenv(JerminalSession jerminal) {
		super(jerminal);
		commandString = "unsetenv";
		helpString = 
"This command removes an environment variable. The only parameter "+
"that this command accepts is the variable name which to remove. \n\n"+
"Synopsis:\n"+
"unsetenv [variable name]\n\n";			
	}

	public Object evaluate(Vector arguments) {
		String retval = null;
		if (help(arguments))
			return helpString+"\n";
		if (arguments.size() < 1) {
			retval = new String("invalid argument");
		}
		else {
			// Any arguments after the first are ignored without a warning.
			jerminal.getProps().removeProperty((String) arguments.elementAt(0));
		}
		return retval;
	}
}
