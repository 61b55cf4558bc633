/*
 * Reads a public field by reflection. The first argument is the target object and the second the
 * field name; the value is returned, or null once an error is reported.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.lang.reflect.Field;
import java.util.Vector;

public class getField extends JerminalCommand {
	public getField( JerminalSession theJerminal )
	{
		super( theJerminal );
		commandString = "getField";
		helpString =
			"This command takes a java.lang.Object and a field name (java.lang.String). "+
			"This command returns the field of the Object that was given as an argument.\n"+
			"\n"+
			"Synopsis:\n"+
			"  getField [Object] [field name]\n"+
			"The field [field name] of the object [Object] is returned. "+
			"It will be the same type (the same"+
			"Class) as the field.\n"+
			"\n";
	}

	public Object evaluate( Vector parameters )
	{
		Object retVal = null;

		if( help( parameters ) )
			return helpString + "\n";

		try
		{
			Object target = parameters.elementAt( 0 );
			String fieldName = (String)parameters.elementAt( 1 );

			// Class.getField sees only public fields, inherited ones included. A static field is
			// read the same way, since Field.get ignores the target for statics.
			Field curField = target.getClass().getField( fieldName );

			retVal = curField.get( target );
		} catch( Exception e )
		{ error( "Error in evaluate" , e ); }

		return retVal;
	}
}
