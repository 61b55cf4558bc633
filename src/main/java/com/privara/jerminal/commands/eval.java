/*
 * Rebuilds an expression from the arguments, each followed by a space, and passes it back to the
 * session's evaluate. It returns that result, or null after reporting an exception.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Vector;

public class eval extends JerminalCommand {
	public eval( JerminalSession theJerminal )
	{
		super( theJerminal );
		commandString = "eval";
	}

	public Object evaluate( Vector parameters )
	{
		String expression = "";
		for( int index = 0; index < parameters.size(); index++ )
			expression += parameters.elementAt( index ) + " ";

		Object retVal = null;
		try
		{ retVal = jerminal.evaluate( expression ); }
		catch( Exception e )
		{ error( "Could not evaluate expression: " + expression , e ); }

		return retVal;
	}
}
