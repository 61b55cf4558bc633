/*
 * Does nothing; apart from the help text it always returns null. According to the help, the
 * interpreter still processes $ and % tokens before this is called.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Vector;

/**
 * The "do nothing" command.
 */
public class nop extends JerminalCommand {

	/**
	 * constructor nop
	 */
	public nop(JerminalSession jerminal) {
		super(jerminal);
		
		commandString = "nop";
		helpString = 
		   "This command will do nothing. "
		 + "The interpreter will, however, process any $ or % tokens it finds."
		 + "\n\n"
		 ;
	}


	/**
	 * method evaluate
	 * @see com.privara.jerminal.commands.JerminalCommand#evaluate(java.util.Vector)
	 */
	public Object evaluate(Vector arguments) {
		if (help(arguments)) {
			return helpString + "\n";
		}

		return null;
	}

}
