/*
 * Base class for session commands. A subclass sets commandString and helpString in its constructor
 * and implements evaluate over the parsed argument Vector, usually calling help first. print and
 * error put the command name in front of each message before passing it to the shared session.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Vector;

public abstract class JerminalCommand {
	public String	helpString;
	public String	commandString;

	public JerminalSession	jerminal;

	public JerminalCommand( JerminalSession theJerminal )
	{ jerminal = theJerminal; }
	
	/**
	 * Checks every argument by its toString. A null element throws, the empty catch ends the scan,
	 * and the flag keeps whatever value it had reached.
	 */
	public boolean help( Vector args )
	{
		boolean retVal = false;
		try
		{
			for( int index = 0; index < args.size(); index++ )
				if( args.elementAt( index ).toString().equals( "--help" ) )
					retVal = true;
		} catch( Exception e ) {}
		return retVal;
	}

	public abstract Object evaluate( Vector parameters );

	public void print( String text )
	{ jerminal.print( commandString + ": " + text ); }

	public void error( String text, Exception exception )
	{ jerminal.error( commandString + ": " + text, exception ); }

	public String toString()
	{ return commandString; }
}
