/*
 * Calls a method by reflection from a flat argument list: the target, the method name, one type
 * name per parameter, then one value per parameter. Types resolve through getAliasedClass and
 * Class.forName, and values may carry the same "(Type)" prefixes that instantiate accepts. The
 * target decides between a static call on a named class and an instance call on the object itself.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.lang.reflect.Method;
import java.util.Vector;

public class invoke extends JerminalCommand {
	public invoke( JerminalSession theJerminal )
	{
		super( theJerminal );
		commandString = "invoke";
		helpString =
			"This command invokes a method on an existing Object.\n"+
			"\n"+
			"Synopsis:\n"+
			"  invoke [Target Object] [method name] [method param1 type] (method param2 type)... "+
			"[method param1 value] (method param2 value)...\n"+
			"The Object [Target Object] will have the method [method name] invoked. "+
			"The Method will require as its arguments the types [method param1 type] and "+
			"if exists, (method param2 type) and so on. There can be as many types as "+
			"needed to describe the method. The command returns the Object returned by "+
			"the method invocation when given the arguments [method param1 value] "+
			"and if exists (method param2 type) and so on. The number of method values "+
			"must equal to the number of method types. The method values can be "+
			"casted into primitive Object representations. For example, "+
			"[method param1 value] could be '(Character)c'. If the [Target Object]"+
			" is a classname, the method invoked is assumed to be a static method.\n"+
			"\n";
	}

	public Object evaluate( Vector parameters )
	{
		Object retVal = null;
		
		if( help( parameters ) )
			return helpString + "\n";

		try
		{
			Object targetObject = parameters.elementAt( 0 );
			// A target whose text is "null" is replaced by null before the lookup below.
			if( targetObject.toString().equals( "null" ) )
				targetObject = null;

			String methodName = (String)parameters.elementAt( 1 );

			// Ex: parameters = ( Object , Add , Int , Int , 8 , 7 )
			// This invokes Object.Add( Int , Int ) with '= Object.Add( 8 , 7 )'
			int numMethodParams = ( parameters.size() - 2 ) / 2;

			// The count is (size - 2) / 2. For ( obj , add , java.lang.Integer , java.lang.Integer
			// , (Integer)8 , (Integer)7 ) it is 2, with types at positions 2–3 and values at 4–5;
			// an odd leftover argument is ignored.
			Class[] targetParamTypes = new Class[ numMethodParams ];
			Object[] methodParams = new Object[ numMethodParams ];

			for( int index1 = 0; index1 < methodParams.length; index1++ )
			{
				// Get Class Paramter
				targetParamTypes[ index1 ] = Class.forName( jerminal.getAliasedClass( (String)parameters.elementAt( index1 + 2 ) ) );

				// Get Object Paramter
				if( parameters.elementAt( index1 + numMethodParams + 2 ) instanceof String )
				{
					String evalString = (String)parameters.elementAt( index1 + numMethodParams + 2 );
					// Only a leading "(" with some ")" triggers conversion. "(Short)5" becomes a
					// Short and an unlisted name keeps the full string; strings without the prefix
					// and non-String values go through unchanged.
					if( evalString.startsWith( "(" ) && evalString.indexOf( ")" ) != -1 )
					{
						// Casting
						String className = evalString.substring( 1 , evalString.indexOf( ")" ) );
						String argument = evalString.substring( evalString.indexOf( ")" ) + 1 );
						if( className.equals( "String" ) )
							methodParams[ index1 ] = argument;
						else if( className.equals( "Integer" ) )
							methodParams[ index1 ] = new Integer( argument );
						else if( className.equals( "Float" ) )
							methodParams[ index1 ] = new Float( argument );
						else if( className.equals( "Boolean" ) )
							methodParams[ index1 ] = new Boolean( argument );
						else if( className.equals( "Byte" ) )
							methodParams[ index1 ] = new Byte( argument );
						else if( className.equals( "Character" ) )
							methodParams[ index1 ] = new Character( argument.charAt( 0 ) );
						else if( className.equals( "Double" ) )
							methodParams[ index1 ] = new Double( argument );
						else if( className.equals( "Long" ) )
							methodParams[ index1 ] = new Long( argument );
						else if( className.equals( "Short" ) )
							methodParams[ index1 ] = new Short( argument );
						else if( className.equals( "StringBuffer" ) )
							methodParams[ index1 ] = new StringBuffer( argument );
						else
							methodParams[ index1 ] = evalString;
					} else
						methodParams[ index1 ] = parameters.elementAt( index1 + numMethodParams + 2 );
				} else
					methodParams[ index1 ] = parameters.elementAt( index1 + numMethodParams + 2 );
			}

			Method curMethod = null;
			Class targetClass = null;

			try
			{
				// If the target's text names a loadable class, possibly through an alias, the call
				// is static with a null receiver. So a String target that spells a class name is
				// never used as an instance; otherwise the target's own class supplies the method.
				targetClass = Class.forName( jerminal.getAliasedClass( targetObject.toString() ) );
				targetObject = null;
			} catch( Exception e )
			{ targetClass = targetObject.getClass(); }
			
			// getMethod finds public methods, inherited ones included, with exactly these
			// parameter types. A void method yields null, and any failure is reported with null
			// returned.
			curMethod = targetClass.getMethod( methodName , targetParamTypes );
			retVal = curMethod.invoke( targetObject , methodParams );
		} catch( Exception e )
		{ error( "Could not invoke method" , e ); }

		return retVal;
	}
}
