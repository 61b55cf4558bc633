/*
 * Builds an object by reflection from a flat argument list: the class name, then one type name per
 * constructor parameter, then one value per parameter. Type and class names go through the
 * session's getAliasedClass before Class.forName. String values may carry a "(Type)" prefix that
 * turns them into a boxed value, and the matching public constructor is called with the collected
 * values.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Vector;

public class instantiate extends JerminalCommand {
	public instantiate( JerminalSession theJerminal )
	{
		super( theJerminal );
		commandString = "instantiate";
		helpString =
			"This command instantiates a Class and returns the new instance of that class.\n"+
			"\n"+
			"Synopsis:\n"+
			"  instantiate [classname] [constructor param1 type] (constructor param2 type)... "+
			"[constructor param1 value] (constructor param2 value)...\n"+
			"The class [classname] is to be instantiated. The constructor to use will have as its first argument an Object of type [constructor param1 type] and "+
			"if exists, the second argument will be of type (constructor param2 type) and so on. There can be as many types as "+
			"required to describe the constructor. The returned object will be of type "+
			"[classname] and be instantiated with the arguments: [constructor param1 value] and "+
			"if exists, (constructor param2 value) and so on. The number of constructor values "+
			"must equal the number of constructor types. The constructor values can be casted into the primitive Object representations. "+
			"For example [constructor param1 value] could be '(Integer)57'.\n"+
			"\n";
	}

	public Object evaluate( Vector parameters )
	{
		Object retVal = null;
		
		if( help( parameters ) )
			return helpString + "\n";

		try
		{
			// Ex: parameters = ( ClassName , bool1 , bool2 , True , True )
			// This instantiates ClassName , with 'ClassName( bool1 , bool2 )', and '= ClassName( True , True )' 
			int numConsParams = ( parameters.size() - 1 ) / 2;
			// The count is (size - 1) / 2 with integer division. Five arguments give types at
			// positions 1–2 and values at 3–4; four arguments give one pair and ignore the last;
			// one argument selects the no-argument constructor.
			Class[] constructorParamTypes = new Class[ numConsParams ];
			Object[] constructorParams = new Object[ numConsParams ];
			for( int index1 = 0; index1 < constructorParamTypes.length; index1++ )
			{
				// Get Class Paramter
				constructorParamTypes[ index1 ] = Class.forName( jerminal.getAliasedClass( (String)parameters.elementAt( index1 + 1 ) ) );
	
				// Get Object Paramter
				Object result = parameters.elementAt( index1 + numConsParams + 1 );
				// Non-String values pass through unchanged, as do strings without a "(...)"
				// prefix.
				if( result instanceof String )
				{
					String evalString = (String)result;
					if( evalString.startsWith( "(" ) && evalString.indexOf( ")" ) != -1 )
					{
						// Casting
						String className = evalString.substring( 1 , evalString.indexOf( ")" ) );
						// For "(Integer)57" the class name is "Integer" and the argument "57",
						// giving an Integer 57. An unlisted name such as "(Foo)x" keeps the whole
						// string, "Character" takes only the first character, and a parse failure
						// lands in the outer catch.
						String argument = evalString.substring( evalString.indexOf( ")" ) + 1 );
						if( className.equals( "String" ) )
							constructorParams[ index1 ] = argument;
						else if( className.equals( "Integer" ) )
							constructorParams[ index1 ] = new Integer( argument );
						else if( className.equals( "Float" ) )
							constructorParams[ index1 ] = new Float( argument );
						else if( className.equals( "Boolean" ) )
							constructorParams[ index1 ] = new Boolean( argument );
						else if( className.equals( "Byte" ) )
							constructorParams[ index1 ] = new Byte( argument );
						else if( className.equals( "Character" ) )
							constructorParams[ index1 ] = new Character( argument.charAt( 0 ) );
						else if( className.equals( "Double" ) )
							constructorParams[ index1 ] = new Double( argument );
						else if( className.equals( "Long" ) )
							constructorParams[ index1 ] = new Long( argument );
						else if( className.equals( "Short" ) )
							constructorParams[ index1 ] = new Short( argument );
						else if( className.equals( "StringBuffer" ) )
							constructorParams[ index1 ] = new StringBuffer( argument );
						else
							constructorParams[ index1 ] = evalString;
					} else
						constructorParams[ index1 ] = parameters.elementAt( index1 + numConsParams + 1 );
				} else
					constructorParams[ index1 ] = parameters.elementAt( index1 + numConsParams + 1 );
			}

			// The target class is looked up only after every parameter type has resolved.
			// getConstructor needs a public constructor whose parameter types match exactly, and
			// any failure is reported with null returned.
			Class targetClass = Class.forName( jerminal.getAliasedClass( (String)parameters.elementAt( 0 ) ) );

			retVal = targetClass.getConstructor( constructorParamTypes ).newInstance( constructorParams );
			print( "Created new instance of " + targetClass.getName() );
		} catch( Exception e )
		{ error( "Could not instantiate class" , e ); }

		return retVal;
	}
}
