/*
 * Joins the arguments' text, each followed by a space, and ends with a newline: a and b give "a b
 * \n". "--help" is echoed like any other word.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Vector;

public class echo extends JerminalCommand {
	public echo( JerminalSession theJerminal )
	{
		super( theJerminal );
		commandString = "echo";
	}

	public Object evaluate( Vector parameters )
	{
		String retVal = "";

		for( int index = 0; index < parameters.size(); index++ )
			retVal += parameters.elementAt( index ) + " ";
		retVal += "\n";

		return retVal;
	}
}
