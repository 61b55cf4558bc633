/*
 * Prints a javap-like summary for each class named, found through getAliasedClass and
 * Class.forName: a declaration line, then public constructors, fields and methods, with a blank
 * line between classes. Any failure discards the whole output, reports the error and returns null.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

public class javap extends JerminalCommand {
	public javap( JerminalSession theJerminal )
	{
		super( theJerminal );
		commandString = "javap";
		helpString = "This command is the java class viewer\n\n";
	}

	public Object evaluate( Vector parameters )
	{
		Object retVal = null;
		
		if( help( parameters ) )
			return helpString + "\n";

		try
		{
			StringBuffer output = new StringBuffer();

			for( int index1 = 0; index1 < parameters.size(); index1++ )
			{
				Class curClass = Class.forName( jerminal.getAliasedClass( (String)parameters.elementAt( index1 ) ) );
				String classPrefix = curClass.getName();

				// Class Declaration
				if( curClass.isInterface() )
				{
					output.append( "interface " );
					output.append( curClass.getName() );
				} else
				{
					output.append( "class " );
					output.append( curClass.getName() );
					// java.lang.Object has a null superclass and so gets no extends clause.
					if( curClass.getSuperclass() != null )
					{
						output.append( " extends " );
						output.append( curClass.getSuperclass().getName() );
					}
				}

				// Interfaces
				Class interfaces[] = curClass.getInterfaces();
				// For an interface, getInterfaces returns its superinterfaces, so these too appear
				// after "implements", comma-separated.
				if( interfaces.length > 0 )
				{
					output.append( " implements " );
					output.append( interfaces[ 0 ].getName() );
					for( int index2 = 1; index2 < interfaces.length; index2++ )
					{
						output.append( ", " );
						output.append( interfaces[ index2 ].getName() );
					}
				}

				output.append( "\n" );

				// Constructors
				Constructor curConstructor[] = curClass.getConstructors();
				for( int index2 = 0; index2 < curConstructor.length; index2++ )
				{
					// Constructors are printed in full, their qualified name included, because no
					// stripping is applied to them.
					output.append( curConstructor[ index2 ].toString() );
					output.append( "\n" );
				}

				// Fields
				Field curField[] = curClass.getFields();
				for( int index2 = 0; index2 < curField.length; index2++ )
				{
					String field = curField[ index2 ].toString();
					// The owner prefix is removed from each member's text, so "public int
					// java.awt.Point.x" becomes "public int x". Members whose text lacks
					// "ClassName." are skipped, which drops inherited fields declared elsewhere
					// unless their text happens to contain that prefix.
					int index = field.indexOf( classPrefix+"." );
					if( index != -1 )
					{
						output.append( field.substring( 0 , index ) );
						output.append( field.substring( index + classPrefix.length() + 1 ) );
						output.append( "\n" );
					}
				}

				// Methods
				Method curMethod[] = curClass.getMethods();
				for( int index2 = 0; index2 < curMethod.length; index2++ )
				{
					String method = curMethod[ index2 ].toString();
					// Methods are stripped the same way, so inherited public methods from
					// getMethods, such as those declared in java.lang.Object, are left out when
					// their text does not mention this class.
					int index = method.indexOf( classPrefix+"." );
					if( index != -1 )
					{
						output.append( method.substring( 0 , index ) );
						output.append( method.substring( index + classPrefix.length() + 1 ) );
						output.append( "\n" );
					}
				}

				output.append( "\n" );
			}

			retVal = output.toString();
		} catch( Exception e )
		{ error( "Error in evaluate()" , e ); }

		return retVal;
	}
}
