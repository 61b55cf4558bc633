/*
 * Sets the session's stopRunning flag and returns a farewell string. It never checks for "--help",
 * so any arguments still end the session.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Vector;

public class exit extends JerminalCommand {
	public exit( JerminalSession theJerminal )
	{
		super( theJerminal );
		commandString = "exit";
	}

	public Object evaluate( Vector parameters )
	{
		String retVal = new String( "Jerminal Exiting.\n" );
		jerminal.stopRunning = true;
		return retVal;
	}
}
