/*
 * Changes the session's working directory, a File stored under the "pwd" property that resolve
 * reads. Success returns null; a path that is not a directory returns a message string instead.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;
import com.privara.jerminal.UnauthorizedAccessException;

import java.io.File;
import java.util.Vector;

import kinetoscope.util.Props;

public class cd extends UnixFileCommand {
	public cd( JerminalSession theJerminal )
		throws UnauthorizedAccessException
	{
		super( theJerminal );
		commandString = "cd";
		helpString = "This command allows you to change your current working directory.\n\n"+
			"Synopsis:\n\n"+
			"  cd\n"+
			"This will change to your home directory, or what your 'home_directory' variable is set to.\n"+
			"\n"+
			"  cd [pathname]\n"+
			"This will change your current working directory to the one specified by [pathname].\n"+
			"\n";
	}

	public Object evaluate( Vector parameters )
	{
		Object retVal = null;

		if( help( parameters ) )
			return helpString + "\n";

		Props props = jerminal.getProps();
		try
		{
			// With no argument it goes to home_directory without checking that the directory
			// exists.
			if( parameters.size() == 0 )
				props.setProperty( "pwd" , new File( props.getString( "home_directory" ) ) );
			else
				if( parameters.elementAt( 0 ).equals( "." ) )
					; // Do nothing
				else if( parameters.elementAt( 0 ).equals( ".." ) )
				{
					// ".." takes the parent of pwd. At the root getParent is null, the File
					// constructor throws, and the catch reports the error with pwd unchanged.
					File pwd = (File)props.getProperty( "pwd" );
					props.setProperty( "pwd" , new File( pwd.getParent() ) );
				} else
				{
					// Other paths go through resolve, so "~" and relative forms work, and pwd
					// changes only when the result is an existing directory.
					File nextDir = resolve( (String)parameters.elementAt( 0 ) );
					if( nextDir.isDirectory() )
						props.setProperty( "pwd" , nextDir );
					else
						retVal =  new String( "cd: " + nextDir + " directory not found\n" );
				}
		} catch( Exception e )
		{ error( "Could not change directory from " + props.getString( "pwd" ) , e ); }

		return retVal;
	}
}
