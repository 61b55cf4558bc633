/*
 * Lists the session's command history one entry per line, each prefixed with its zero-based
 * position, e.g. "0: ls".
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Vector;

public class history extends JerminalCommand {
	public history( JerminalSession theJerminal )
	{
		super( theJerminal );
		commandString = "history";
		helpString = "This command displays what is in the current history.\n"+
			"\n"+
			"Synopsis:\n"+
			"  history\n"+
			"\n";
	}

	public Object evaluate( Vector parameters )
	{
		if( help( parameters ) )
			return helpString + "\n";

		StringBuffer output = new StringBuffer();
		for( int index = 0; index < jerminal.commandHistory.size(); index++ )
		{
			// Each entry is cast to String, so a non-string entry makes the cast throw out of
			// evaluate.
			String command = (String)jerminal.commandHistory.elementAt( index );
			output.append( index + ": " + command );
			output.append( "\n" );
		}

		return output.toString();
	}
}
