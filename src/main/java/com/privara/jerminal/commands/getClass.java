/*
 * Returns the text of the first argument's runtime class as a String, e.g. "class
 * java.lang.String" for a string argument.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Vector;

public class getClass extends JerminalCommand {
	public getClass( JerminalSession theJerminal )
	{
		super( theJerminal );
		commandString = "getClass";
		helpString =
			"* This command takes a java.lang.Object as its only parameter. This command returns a java.lang.Class"+
			"object which represents the Class of the argument.\n"+
			"\n"+
			"Synopsis: \n"+
			"  getClass [classname]\n"+
			"\n";
	}

	public Object evaluate( Vector parameters )
	{
		Object retVal = null;

		if( help( parameters ) )
			return helpString + "\n";
		
		// Nothing here catches the ArrayIndexOutOfBoundsException thrown when no argument is
		// given.
		retVal = parameters.elementAt( 0 ).getClass().toString();

		return retVal;
	}
}
