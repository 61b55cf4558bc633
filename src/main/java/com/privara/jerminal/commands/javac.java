/*
 * Runs the JDK's sun.tools.javac compiler in-process with the arguments as its command line. Like
 * the other file commands it needs file access, and it returns null on success or "Could not
 * compile." otherwise.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;
import com.privara.jerminal.UnauthorizedAccessException;

import java.util.Vector;

import sun.tools.javac.Main;

public class javac extends UnixFileCommand {
	public javac( JerminalSession theJerminal )
		throws UnauthorizedAccessException
	{
		super( theJerminal );
		commandString = "javac";
		helpString = "This command is the java compiler\n\n";
	}

	public Object evaluate( Vector parameters )
	{
		Object retVal = null;
		
		if( help( parameters ) )
			return helpString + "\n";

		try
		{
			// Compiler messages go to System.out rather than through the session's print, and the
			// arguments are not passed through resolve.
			Main javacMain = new Main( System.out , "" );
			String[] compileParams = new String[ parameters.size() ];
			for( int index1 = 0; index1 < compileParams.length; index1++ )
				compileParams[ index1 ] = (String)parameters.elementAt( index1 );

			if( !javacMain.compile( compileParams ) )
				retVal = new String( "Could not compile." );
		} catch( Exception e )
		{ error( "Error in evaluate()" , e ); }

		return retVal;
	}
}
