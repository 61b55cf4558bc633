/*
 * Assigns a public field on an object by reflection. The arguments are the target object, the
 * field name, the value and an optional primitive type name. getField looks only at public fields,
 * inherited ones included, of the target's runtime class. When a primitive type is named, the
 * value's string form is parsed and stored with the matching typed setter; otherwise the value is
 * passed to Field.set unchanged. The method returns null in every case, and failures are reported
 * through error().
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.lang.reflect.Field;
import java.util.Vector;

public class setField extends JerminalCommand {

	public setField(JerminalSession jerminal) {
		super(jerminal);

		commandString = "setField";
		helpString = 
		   "This command sets a field of a java.lang.Object." 
		 + "\n\n"
		 + "Synopsis:\n"
		 + "  setField [Target Object] [field name] [Field Value Object] (field type)\n"
		 + "The Object [Target Object]'s field, [field name] will be set to [Field Value Object]. In the "
		 + "case that the field is a primitive, "
		 + "the (field type) is used to indicate which primitive to set the field to."
		 + "\n\n"
		 ;

	}

	/* (non-Javadoc)
	 * @see com.privara.jerminal.commands.JerminalCommand#evaluate(java.util.Vector)
	 */
	public Object evaluate(Vector arguments) {
		Object result = null;

		if (help(arguments)) {
			return helpString + "\n";
		}

		try {
			Object target = arguments.elementAt(0);
			String fieldName = (String)arguments.elementAt(1);
			Object value = arguments.elementAt(2);
			String type = "";
			// With no fourth argument the type stays "", which matches no primitive name and falls
			// through to Field.set.
			if (arguments.size() > 3) {
				type = (String)arguments.elementAt(3);
			}
			
			Field field = target.getClass().getField(fieldName);
			
			// primitives!
			if (type.equals("int")) {
				int input = 0;
				// A leading minus is stripped and reapplied. For example, "-42" parses "42", which
				// is multiplied by -1 to give -42. The non-negative path casts the value to String
				// directly.
				if (value.toString().trim().startsWith("-")) {
					input = -1 * Integer.parseInt(value.toString().trim().substring(1));
				}
				else {
					input = Integer.parseInt((String)value);
				}
				field.setInt(target, input);
			}
			else if (type.equals("float")) {
				field.setFloat(target, new Float(value.toString()).floatValue());
			}
			else if (type.equals("boolean")) {
				// Only the text "true", in any letter case, gives true; every other value sets
				// false.
				field.setBoolean(target, new Boolean(value.toString()).booleanValue());
			}
			else if (type.equals("byte")) {
				field.setByte(target, new Byte(value.toString()).byteValue());
			}
			else if (type.equals("char")){
				// Only the first character is stored, so "abc" sets 'a'. An empty string throws,
				// and the exception is reported by the catch.
				field.setChar(target, value.toString().charAt(0));
			}
			else if (type.equals("double")) {
				field.setDouble(target, new Double(value.toString()).doubleValue());
			}
			else if (type.equals("long")) {
				field.setLong(target, new Long(value.toString()).longValue());
			}
			else if (type.equals("short")) {
				field.setShort(target, new Short(value.toString()).shortValue());
			}
			else {
				// Any other type text, such as "Integer", also ends up here.
				field.set(target, value);
			}
		}
		catch (Exception e) {
			error("Error in evaluate", e);
		}

		return result;
	}

}
