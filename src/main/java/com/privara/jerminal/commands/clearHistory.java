/*
 * Empties the session's command history by swapping in a fresh Vector and returns null.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Vector;

public class clearHistory extends JerminalCommand {

	public clearHistory( JerminalSession theJerminal )
	{
		super( theJerminal );
		commandString = "clearHistory";
		helpString =
			"This command clears the command history in the current jerminal session. The history"+
			"will start anew after the interpreter has evaluated the clearHistory command.\n"+
			"\n"+
			"Synopsis:\n"+
			"  clearHistory\n"+
			"\n";
	}

	public Object evaluate( Vector parameters )
	{
		if( help( parameters ) )
			return helpString + "\n";
		// The list is replaced rather than cleared, so any holder of the old Vector still sees its
		// entries.
		jerminal.commandHistory = new Vector();
		return null;
	}
}
