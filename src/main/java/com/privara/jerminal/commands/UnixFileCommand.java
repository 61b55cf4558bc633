/*
 * Shared base for commands that touch the file system. Construction fails with
 * UnauthorizedAccessException unless the session allows file access. Subclasses then turn user
 * paths into Files through resolve, which reads the session's "pwd" and "home_directory"
 * properties.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;
import com.privara.jerminal.UnauthorizedAccessException;

import java.io.File;

public abstract class UnixFileCommand extends JerminalCommand {
	public char	pathSeparator;

	public UnixFileCommand( JerminalSession theJerminal )
		throws UnauthorizedAccessException
	{
		super( theJerminal );
		if( !theJerminal.allowFileAccess() )
			throw new UnauthorizedAccessException( "Access to the file system is not granted" );

		pathSeparator = theJerminal.getProps().getString( "path_separator_char" ).charAt( 0 );
	}

	/**
	 * Returns the directory part including the trailing separator, so "/a/b.txt" gives "/a/"; with
	 * no separator it returns "".
	 */
	public String basename( String filename )
	{
		if( filename.lastIndexOf( pathSeparator ) != -1 )
			return filename.substring( 0 , filename.lastIndexOf( pathSeparator ) + 1 );
		else
			return "";
	}

	public String filename( String fullPath )
	{
		if( fullPath.lastIndexOf( pathSeparator ) != -1 )
			return fullPath.substring( fullPath.lastIndexOf( pathSeparator ) + 1 );
		else
			return fullPath;
	}

	/**
	 * Absolute paths (a literal leading "/") are used as given. "~" paths are rebuilt from
	 * home_directory, and other paths are joined to pwd; these two kinds are canonicalised, so
	 * with pwd /home/u the path "../x" becomes /home/x. If anything throws, the File reached so
	 * far is returned.
	 */
	public File resolve( String path )
	{
		File retVal = (File)jerminal.getProps().getProperty( "pwd" );

		try
		{
			if( path.startsWith( "/" ) )
				retVal = new File( path );
			else if( path.indexOf( "~" ) == 0 )
			{
				String pathname = jerminal.getProps().getString( "home_directory" ) + path.substring( 1 );
				retVal = new File( pathname );
				retVal = new File( retVal.getCanonicalPath() );
			} else
			{
				retVal = new File( retVal , path );
				retVal = new File( retVal.getCanonicalPath() );
			}
		} catch( Exception e ) {}

		return retVal;
	}
}
