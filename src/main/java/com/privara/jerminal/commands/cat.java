/*
 * Joins file contents for display. evaluate resolves each argument against the session's working
 * directory and catFile reads it. Read errors are reported through error, and the text read so far
 * is still returned.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;
import com.privara.jerminal.UnauthorizedAccessException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class cat extends UnixFileCommand {
	public cat( JerminalSession theJerminal )
		throws UnauthorizedAccessException
	{
		super( theJerminal );
		commandString = "cat";
		helpString = "Outputs the contents of a file or files\n\n"+
			"Synopsis:\n"+
			"  cat [files]\n";
	}

	/**
	 * Reads in 1024-char chunks with the platform default charset until read returns -1. If the
	 * stream never opened, in stays null and the failing close is swallowed.
	 */
	protected String catFile( File curFile )
	{
		StringBuffer fileData = new StringBuffer();
		FileInputStream in = null;
		try
		{
			in = new FileInputStream( curFile );
			InputStreamReader reader = new InputStreamReader( in );
			char[] buffer = new char[1024];
			int numRead = reader.read( buffer );
			while( numRead > 0 )
			{
				fileData.append( buffer , 0 , numRead );
				numRead = reader.read( buffer );
			}
		} catch( Exception e )
		{ error( "Could not read from file: " + curFile , e ); }
		try { in.close(); }
		catch( Exception e ) {}
		return fileData.toString();
	}

	public Object evaluate( Vector parameters )
	{
		String retVal = "";
		
		if( help( parameters ) )
			return helpString + "\n";

		try
		{
			// With several files, each one is headed by a newline and its resolved path, e.g.
			// "\n/pwd/a\n" before a's text. A single file gives only its contents. With no
			// arguments elementAt throws inside this try, so an error is reported and "" is
			// returned.
			if( parameters.size() > 1 )
			{
				for( int index = 0; index < parameters.size(); index++ )
				{
					File curFile = resolve( (String)parameters.elementAt( index ) );
					retVal += "\n" + curFile + "\n" + catFile( curFile );
				}
			} else
				retVal = catFile( resolve( (String)parameters.elementAt( 0 ) ) );
		} catch( Exception e )
		{ error( "Error when catting files" , e ); }

		return retVal;
	}
}
