/*
 * Shows and edits the session's classAliases table, which the reflection commands read through
 * getAliasedClass. The number of arguments chooses between listing every alias, looking up one,
 * and adding one.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Enumeration;
import java.util.Vector;

public class aliasClass extends JerminalCommand {
	public aliasClass( JerminalSession theJerminal )
	{
		super( theJerminal );
		commandString = "aliasClass";
		helpString =
			"This command adds a classname alias to the current jerminal session\n"+
			"\n"+
			"Synopsis:\n"+
			"  aliasClass\n"+
			"Lists all the classname aliases.\n"+
			"\n"+
			"  aliasClass [alias]\n"+
			"Lists the classname alias who's name is [alias]\n"+
			"\n"+
			"  aliasClass [alias] [classname]"+
			"Adds an alias which sets the alias [alias] to the classname [classname].\n"+
			"\n";
	}

	public Object evaluate( Vector parameters )
	{
		Object retVal = null;
		
		if( help( parameters ) )
			return helpString + "\n";

		// With no arguments there is one "alias = value" line per entry, in the table's
		// enumeration order.
		if( parameters.size() == 0 )
		{
			StringBuffer temp = new StringBuffer();
			for( Enumeration e = jerminal.classAliases.keys(); e.hasMoreElements(); )
			{
				String classAlias = (String)e.nextElement();
				temp.append( classAlias + " = " + jerminal.classAliases.get( classAlias ) + "\n" );
			}
			retVal = temp.toString();
		} else if( parameters.size() == 1 )
		{
			// The lookup uses the raw first argument, not its text. With two or more arguments the
			// first argument's text becomes the key and the second argument object itself the
			// value, extra arguments are ignored, and whatever put returns is the result.
			if( jerminal.classAliases.containsKey( parameters.elementAt( 0 ) ) )
				retVal = new String( parameters.elementAt( 0 ) + " = " + jerminal.classAliases.get( parameters.elementAt( 0 ) ) + "\n" );
			else
				retVal = new String( "Class alias " + parameters.elementAt( 0 ) + " not found.\n" );
		} else
			retVal = jerminal.classAliases.put( parameters.elementAt( 0 ).toString() , parameters.elementAt( 1 ) );
		
		return retVal;
	}
}
